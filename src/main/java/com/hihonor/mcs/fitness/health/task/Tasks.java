package com.hihonor.mcs.fitness.health.task;

import com.hihonor.mcs.fitness.health.internal.task.TaskExecutors;
import com.hihonor.mcs.fitness.health.internal.task.TaskHandler;

import java.util.concurrent.Callable;

public final class Tasks {
    private Tasks() {
    }

    /** Runs the callable on the background executor; its value or exception ends the task. */
    public static <TResult> Task<TResult> callInBackground(Callable<TResult> callable) {
        return new TaskHandler().submit(TaskExecutors.backgroundExecutor(), callable);
    }
}
