/*
 * Drives the DataManagerImpl singleton against the Health service that
 * HealthKitClientsTest.register installs, binding to it before each test. It checks that real-time
 * and goal listeners reach the service and are removed again, and that the callback gets the
 * matching operation bits. It also checks that each refused call throws a HealthKitException with
 * its code while no listener is left registered.
 */
package com.hihonor.mcs.fitness.health;

import static org.junit.Assert.*;

import android.content.Context;

import com.hihonor.health.HealthKitService;
import com.hihonor.mcs.fitness.health.exception.HealthKitException;
import com.hihonor.mcs.fitness.health.goals.*;
import com.hihonor.mcs.fitness.health.internal.HealthKitInternal;
import com.hihonor.mcs.fitness.health.internal.client.DataOperationCallback;
import com.hihonor.mcs.fitness.health.internal.service.DataManagerImpl;
import com.hihonor.mcs.fitness.health.realtimedata.RealTimeDataListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DataManagerImplTest {
    private final DataManagerImpl manager = DataManagerImpl.SingleTonHolder.INSTANCE;
    private final RealTimeDataListener realTime = new RealTimeDataListener() {
    };
    private final GoalListener goal = new GoalListener() {
    };

    @Before
    public void bind() throws Exception {
        Context context = HealthKitClientsTest.register();
        // A one-element array lets the binder thread's lambda hand back its result.
        boolean[] bound = new boolean[1];
        // Binding runs on its own thread while this thread idles the main looper every 10 ms,
        // where Android delivers the connection callbacks. The wait ends after 10 s, and the
        // assertion below then fails if binding did not succeed.
        Thread binder = new Thread(() -> bound[0] = HealthKitInternal.SingleTonHolder.INSTANCE.bindRemoteService(context));
        binder.start();
        long end = System.currentTimeMillis() + 10_000;
        while (binder.isAlive() && System.currentTimeMillis() < end) {
            HealthKitClientsTest.idle();
            Thread.sleep(10);
        }
        assertTrue(bound[0]);
    }

    private static void assertCode(int code, ThrowingRunnable call) {
        assertEquals(code, assertThrows(HealthKitException.class, call).getErrorCode());
    }

    @Test
    public void listenersReachTheServiceAndAreRemoved() {
        List<Integer> codes = new ArrayList<>();
        // Records request codes on success and error codes on failure, in call order.
        DataOperationCallback<Object> callback = new DataOperationCallback<Object>() {
            @Override
            public void onSuccess(int requestCode, List<Object> dataList) {
                codes.add(requestCode);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                codes.add(errorCode);
            }
        };
        // Type 21 carries only the real-time bit (32) in DataCheckerTest's table.
        manager.registerRealTimeListener(21, realTime, callback);
        assertTrue(HealthKitService.isListening(realTime));
        manager.cancelRealTimeListener(21);
        assertFalse(HealthKitService.isListening(realTime));

        manager.registerGoalListener(new GoalRequest(9, 10001, 20000), goal, callback);
        assertTrue(HealthKitService.isListening(goal));
        manager.unregisterGoalListener(goal);
        assertFalse(HealthKitService.isListening(goal));
        // A free target only needs to be positive.
        manager.registerGoalListener(new GoalRequest(7, 10000, 1), goal, null);
        assertTrue(HealthKitService.isListening(goal));
        // Exactly two codes are expected: 32 from the real-time registration and 64 from the first
        // goal. The second goal passed no callback, and cancel and unregister take none.
        assertEquals(Arrays.asList(32, 64), codes);
    }

    @Test
    public void refusedCallsThrowTheirCode() {
        // Type 6 lacks the real-time bit, type 21 the goal bit.
        assertCode(100006, () -> manager.registerRealTimeListener(6, realTime, null));
        // Cancelling is checked against the same real-time bit as registering, so it throws too.
        assertCode(100006, () -> manager.cancelRealTimeListener(6));
        assertCode(100006, () -> manager.registerGoalListener(new GoalRequest(21, 10000, 5), goal, null));
        // Kind 10000 refuses a zero target with 100008.
        assertCode(100008, () -> manager.registerGoalListener(new GoalRequest(6, 10000, 0), goal, null));
        // Kind 3 is refused with 100006 although type 6 carries the goal bit.
        assertCode(100006, () -> manager.registerGoalListener(new GoalRequest(6, 3, 500), goal, null));
        assertCode(100005, () -> manager.registerGoalListener(null, goal, null));
        // Every refused call threw before reaching the service, so neither listener is registered.
        assertFalse(HealthKitService.isListening(realTime));
        assertFalse(HealthKitService.isListening(goal));
    }
}
