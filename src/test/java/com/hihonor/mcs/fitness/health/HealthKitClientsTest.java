/*
 * Runs the public DataStoreClient and GoalsClient end to end against the Health service class
 * registered through Robolectric. Calls run on the background pool while task listeners are posted
 * to the main looper, so the helpers idle that looper until a task completes. Each test starts
 * from cleared client singletons and an empty store, then checks inserts, queries per account,
 * paging of records and goal subscriptions, including the error code each failure ends its task
 * with.
 */
package com.hihonor.mcs.fitness.health;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.hihonor.health.HealthKitService;
import com.hihonor.mcs.fitness.health.data.*;
import com.hihonor.mcs.fitness.health.datastore.*;
import com.hihonor.mcs.fitness.health.exception.HealthKitException;
import com.hihonor.mcs.fitness.health.goals.*;
import com.hihonor.mcs.fitness.health.internal.HealthKitInternal;
import com.hihonor.mcs.fitness.health.internal.client.DataStoreClientImpl;
import com.hihonor.mcs.fitness.health.internal.client.GoalsClientImpl;
import com.hihonor.mcs.fitness.health.task.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HealthKitClientsTest {
    /** A minute-aligned time in 2023. */
    static final long T = 1_700_000_040_000L;
    /**
     * Its user id "user-a" selects that user's data in the service; calls without an account read
     * the null user.
     */
    static final HonorSignInAccount ACCOUNT = new HonorSignInAccount("app", "user-a", "token");

    private Context context;

    /** Registers the Health app's service as Android would and clears its store. */
    static Context register() {
        HealthKitService.reset();
        // A bind to HEALTH_SERVICE then yields this service instance's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            HealthKitInternal.HEALTH_SERVICE, Robolectric.setupService(HealthKitService.class).onBind(null));
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every message queued on the main looper, which is where task listeners and bind
        // callbacks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the task completes, then runs its queued listeners. */
    static <T> Task<T> await(Task<T> task) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!task.isComplete()) {
            assertTrue("task timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
        // Runs the listener calls posted when the task completed.
        idle();
        return task;
    }

    static int failureCode(Task<?> task) throws InterruptedException {
        await(task);
        assertFalse(task.isSuccess());
        // Assumes the failure is a HealthKitException; any other exception fails with a
        // ClassCastException.
        return ((HealthKitException) task.getException()).getErrorCode();
    }

    static SampleData sample(int type, long start, long end) {
        return new SampleData(type, start, end);
    }

    @Before
    public void setUp() {
        // Cleared so that each test builds its clients anew rather than reusing the previous
        // test's.
        DataStoreClientImpl.instance = null;
        GoalsClientImpl.instance = null;
        context = register();
    }

    @Test
    public void insertedSamplesAndRecordsGetIdsAndComeBackAligned() throws Exception {
        DataStoreClient client = HealthKit.getDataStoreClient(context);
        // Minute data off the minute: aligned before they are checked and stored.
        List<SampleData> samples = Arrays.asList(sample(6, T + 1234, T + 61_234), sample(6, T + 60_005, T + 120_005));
        // One id per inserted sample.
        List<String> ids = await(client.insertSampleData(ACCOUNT, samples)).getResult().getIdsList();
        assertEquals(2, ids.size());

        QueryRequest request = new QueryRequest(6, T, T + 120_000);
        request.setOrderBy(QueryRequest.ORDER_ASCENDING);
        List<SampleData> found = await(client.querySampleData(ACCOUNT, request)).getResult().getDataList();
        assertEquals(2, found.size());
        assertEquals(ids, Arrays.asList(found.get(0).getId(), found.get(1).getId()));
        // The stored order matches the id order, and the first start is T, the aligned form of
        // T+1234.
        assertEquals(T, found.get(0).getStartTime());

        // A ten-minute workout record whose type-13 details come out of order and are still
        // accepted.
        SampleRecord record = new SampleRecord(551, T, T + 600_000);
        record.getDetailMap().put(13, new ArrayList<>(Arrays.asList(sample(13, T + 1000, T + 2000),
            sample(13, T, T + 1000))));
        Task<InsertResponse> inserted = await(client.insertSampleRecord(ACCOUNT, Collections.singletonList(record)));
        assertEquals(1, inserted.getResult().getIdsList().size());
    }

    @Test
    public void insertFailuresEndTheTaskWithTheirCode() throws Exception {
        DataStoreClient client = HealthKit.getDataStoreClient(context);
        // A record type sent as sample data.
        assertEquals(100002, failureCode(client.insertSampleData(ACCOUNT,
            Collections.singletonList(sample(551, T, T + 60_000)))));
        // A null account gives 100005.
        assertEquals(100005, failureCode(client.insertSampleData(null,
            Collections.singletonList(sample(6, T, T + 60_000)))));
        // An end one minute before the start gives 100003.
        assertEquals(100003, failureCode(client.insertSampleData(ACCOUNT,
            Collections.singletonList(sample(6, T, T - 60_000)))));
        // Type 21 is real-time only: the proxy refuses the insert.
        assertEquals(100006, failureCode(client.insertSampleData(ACCOUNT,
            Collections.singletonList(sample(21, T, T)))));
        // After the four failures nothing of type 6 is stored, so none of the rejected calls wrote
        // anything.
        assertTrue(await(client.querySampleData(ACCOUNT, new QueryRequest(6, 0, Long.MAX_VALUE)))
            .getResult().getDataList().isEmpty());
    }

    @Test
    public void queriesReadTheAccountsDataAndRecordsComeInPages() throws Exception {
        DataStoreClient client = HealthKit.getDataStoreClient(context);
        // One sample for the phone's own null user and one for user-a, a minute apart.
        HealthKitService.put(null, sample(6, T, T + 60_000));
        HealthKitService.put("user-a", sample(6, T + 60_000, T + 120_000));
        QueryRequest byTime = new QueryRequest(6, T, T + 120_000);
        // Without an account the query reads the null user's sample starting at T; with ACCOUNT it
        // gets only user-a's.
        assertEquals(T, await(client.querySampleData(byTime)).getResult().getDataList().get(0).getStartTime());
        List<SampleData> own = await(client.querySampleData(ACCOUNT, byTime)).getResult().getDataList();
        assertEquals(1, own.size());
        assertEquals(T + 60_000, own.get(0).getStartTime());

        // Asking for sample data of a record type, or for records of a sample type, gives 100002.
        assertEquals(100002, failureCode(client.querySampleData(new QueryRequest(551, T, T + 1))));
        assertEquals(100002, failureCode(client.querySampleRecord(ACCOUNT, byTime)));

        for (int i = 0; i < 3; i++) {
            // Three 30-second records starting a minute apart, all inside the queried ten minutes.
            HealthKitService.put(null, new SampleRecord(551, T + i * 60_000, T + i * 60_000 + 30_000));
        }
        QueryRequest records = new QueryRequest(551, T, T + 600_000);
        // A page size of 1 splits the three records into three pages.
        records.setPageSize(1);
        List<Integer> pages = new ArrayList<>();
        Task<QueryResponse<SampleRecord>> task;
        // Holding the kit's lock keeps the query waiting until the listener is on.
        synchronized (HealthKitInternal.SingleTonHolder.INSTANCE) {
            task = client.querySampleRecord(records);
            task.addOnSuccessListener(page -> pages.add(page.getIndex()));
        }
        await(task);
        // Every page reaches the success listener in order, and the task's final result is the
        // last page, holding one record.
        assertEquals(Arrays.asList(0, 1, 2), pages);
        assertEquals(2, task.getResult().getIndex());
        assertEquals(1, task.getResult().getDataList().size());
    }

    @Test
    public void goalsAreSubscribedCheckedAndUnsubscribed() throws Exception {
        GoalsClient goals = HealthKit.getGoalsClient(context);
        GoalListener listener = new GoalListener() {
        };
        // Target 1000 is listed for type 6, so the subscription succeeds and the service holds the
        // listener.
        assertTrue(await(goals.subscribeGoal(ACCOUNT, new GoalRequest(6, 10001, 1000), listener)).isSuccess());
        assertTrue(HealthKitService.isListening(listener));

        GoalListener other = new GoalListener() {
        };
        // Target 123 is not listed, so the task fails with 100008 and the service never receives
        // the listener.
        assertEquals(100008, failureCode(goals.subscribeGoal(ACCOUNT, new GoalRequest(6, 10001, 123), other)));
        assertFalse(HealthKitService.isListening(other));

        // A null account fails with 100005 and leaves the earlier subscription in place.
        assertEquals(100005, failureCode(goals.unsubscribeGoal(null, listener)));
        assertTrue(HealthKitService.isListening(listener));
        assertTrue(await(goals.unsubscribeGoal(ACCOUNT, listener)).isSuccess());
        assertFalse(HealthKitService.isListening(listener));
    }
}
