/*
 * Checks the task type the health client hands out. A background call settles it, and success and
 * failure listeners fire for results that arrive before or after they are attached. A rejecting
 * executor fails the task at submission, and interim results reach listeners while the task stays
 * open. Listener output is collected in seen and asserted after the shared idle helper runs.
 */
package com.hihonor.mcs.fitness.health;

import static com.hihonor.mcs.fitness.health.HealthKitClientsTest.await;
import static com.hihonor.mcs.fitness.health.HealthKitClientsTest.idle;
import static org.junit.Assert.*;

import com.hihonor.mcs.fitness.health.internal.task.TaskHandler;
import com.hihonor.mcs.fitness.health.internal.task.TaskImpl;
import com.hihonor.mcs.fitness.health.task.Task;
import com.hihonor.mcs.fitness.health.task.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;

@RunWith(RobolectricTestRunner.class)
public class TaskImplTest {
    /**
     * Results and exceptions in the order listeners receive them; JUnit makes a new instance per
     * test, so each test starts with it empty.
     */
    private final List<Object> seen = new ArrayList<>();

    @Test
    public void listenersBeforeAndAfterCompletionGetTheResult() throws Exception {
        // Holds the callable back so the first listeners are attached while the task is still
        // running.
        CountDownLatch go = new CountDownLatch(1);
        Task<String> task = Tasks.callInBackground(() -> {
            go.await();
            return "done";
        });
        task.addOnSuccessListener(seen::add).addOnFailureListener(seen::add);
        go.countDown();
        // Listeners added after completion still fire; the prefix tells their entry apart from the
        // early one.
        await(task).addOnSuccessListener(r -> seen.add("late " + r)).addOnFailureListener(seen::add);
        idle();
        assertTrue(task.isSuccess());
        assertEquals(Arrays.asList("done", "late done"), seen);
    }

    @Test
    public void failuresReachFailureListenersOnly() throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        IOException error = new IOException("broken");
        Task<String> task = Tasks.callInBackground(() -> {
            go.await();
            throw error;
        });
        task.addOnFailureListener(seen::add).addOnSuccessListener(seen::add);
        go.countDown();
        await(task).addOnFailureListener(seen::add).addOnSuccessListener(seen::add);
        idle();
        assertFalse(task.isSuccess());
        // One entry per failure listener, early then late; neither success listener added
        // anything.
        assertEquals(Arrays.asList(error, error), seen);
        assertSame(error, assertThrows(RuntimeException.class, task::getResult).getCause());

        // A rejecting executor fails the task instead of throwing.
        Task<String> rejected = new TaskHandler().submit(r -> {
            // Refuses every runnable handed to it, so submit has to turn the rejection into the
            // task's exception.
            throw new RejectedExecutionException("full");
        }, () -> "never");
        assertTrue(rejected.isComplete());
        assertTrue(rejected.getException() instanceof RejectedExecutionException);
    }

    @Test
    public void interimResultsKeepTheTaskOpenUntilTheLast() {
        TaskImpl<String> task = new TaskImpl<>();
        task.addOnSuccessListener(seen::add);
        // false marks an interim result: listeners get it but the task stays incomplete.
        task.setResult("page 0", false);
        assertFalse(task.isComplete());
        task.setResult("page 1", true);
        // Once a final result is set, later results and exceptions change nothing and reach no
        // listener.
        task.setResult("ignored", true);
        task.setException(new IOException("ignored"));
        idle();
        assertEquals(Arrays.asList("page 0", "page 1"), seen);
        assertTrue(task.isSuccess());
        assertEquals("page 1", task.getResult());
    }
}
