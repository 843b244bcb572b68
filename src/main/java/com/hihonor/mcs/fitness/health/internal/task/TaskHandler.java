/*
 * Runs a Callable on the given Executor and returns a TaskImpl that is completed with the
 * callable's return value, or with the exception thrown either by the callable or by the executor
 * when it refuses the job.
 */
package com.hihonor.mcs.fitness.health.internal.task;

import com.hihonor.mcs.fitness.health.task.Task;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class TaskHandler {
  public final <TResult> Task<TResult> submit(Executor executor, final Callable<TResult> callable) {
    final TaskImpl<TResult> taskImpl = new TaskImpl<>();
    try {
      executor.execute(
          () -> {
            try {
              taskImpl.setResult(callable.call(), true);
            } catch (Exception e) {
              taskImpl.setException(e);
            }
          });
    } catch (Exception e) {
      taskImpl.setException(e);
    }
    return taskImpl;
  }
}
