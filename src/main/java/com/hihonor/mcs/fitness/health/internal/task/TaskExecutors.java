/*
 * Provides the two executors of the task machinery: a shared pool that runs calls off the caller's
 * thread, and an executor that posts work to the main looper so task listeners run there.
 */
package com.hihonor.mcs.fitness.health.internal.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Calls run on the background pool; task listeners run on the main thread.
 */
public final class TaskExecutors {
    /**
     * Four threads at most with an unbounded queue, so extra submissions wait in line and are
     * never rejected for lack of room.
     */
    private static final ThreadPoolExecutor BACKGROUND =
        new ThreadPoolExecutor(4, 4, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * Each command gets a new Handler on the main looper and is posted there. It runs only when
     * that looper processes its queue, which is why the tests idle it.
     */
    private static final Executor MAIN = command -> new Handler(Looper.getMainLooper()).post(command);

    static {
        // Lets even the four core threads end after 60 idle seconds, so an unused pool holds no
        // threads.
        BACKGROUND.allowCoreThreadTimeOut(true);
    }

    private TaskExecutors() {
    }

    public static Executor backgroundExecutor() {
        return BACKGROUND;
    }

    public static Executor getExecutor() {
        return MAIN;
    }
}
