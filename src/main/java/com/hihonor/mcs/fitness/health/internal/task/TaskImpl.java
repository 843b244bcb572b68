/*
 * Holds the one-shot outcome of an asynchronous operation, either a result or an exception, with
 * all state guarded by stateLock. Listeners added before completion are queued and dispatched when
 * setResult or setException runs, while listeners added after completion are dispatched at once.
 * Every listener call is handed to the executor from TaskExecutors rather than made on the
 * caller's thread, so callers cannot rely on a callback having run when a setter or add method
 * returns.
 */
package com.hihonor.mcs.fitness.health.internal.task;

import com.hihonor.mcs.fitness.health.task.OnFailureListener;
import com.hihonor.mcs.fitness.health.task.OnSuccessListener;
import com.hihonor.mcs.fitness.health.task.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Task implementation class
 */
public final class TaskImpl<TResult> extends Task<TResult> {

  /** Status Lock */
  public final Object stateLock = new Object();

  /**
   * Held while a listener added after completion runs, so such late callbacks run one at a time;
   * callbacks queued before completion hold stateLock instead.
   */
  public final Object callbackLock = new Object();

  /** Task success callback list */
  public final List<OnSuccessListener> successListeners = new ArrayList<>();

  /** Task failure callback list */
  public final List<OnFailureListener> failureListeners = new ArrayList<>();

  /** Task completion flag */
  public boolean complete;

  /** Exception returned on task failure */
  public Exception exception;

  /** Task success result */
  public TResult result;

  @Override
  public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
    boolean completed;
    // The completion check and the enqueue share one stateLock block, so a listener cannot slip in
    // after setException has already drained the list.
    synchronized (stateLock) {
      completed = complete;
      if (!completed) {
        failureListeners.add(listener);
        return this;
      }
    }

    // Only reached once complete; a task that succeeded drops the failure listener without ever
    // calling it.
    if (completed && !isSuccess()) {
      TaskExecutors.getExecutor()
          .execute(
              () -> {
                synchronized (callbackLock) {
                  if (listener != null) {
                    listener.onFailure(exception);
                  }
                }
              });
    }

    return this;
  }

  @Override
  public Task<TResult> addOnSuccessListener(final OnSuccessListener listener) {
    synchronized (stateLock) {
      if (!complete) {
        successListeners.add(listener);
        return this;
      }
    }

    // A failed task drops the success listener here, and a task that succeeded calls it with the
    // stored result.
    if (isSuccess()) {
      TaskExecutors.getExecutor()
          .execute(
              () -> {
                synchronized (callbackLock) {
                  if (listener != null) {
                    listener.onSuccess(result);
                  }
                }
              });
    }

    return this;
  }

  @Override
  public Exception getException() {
    synchronized (stateLock) {
      return exception;
    }
  }

  @Override
  public TResult getResult() {
    // A failed task rethrows its stored exception wrapped in RuntimeException instead of returning
    // a result; before completion this returns null.
    synchronized (stateLock) {
      if (exception != null) {
        throw new RuntimeException(exception);
      }
      return result;
    }
  }

  @Override
  public boolean isComplete() {
    synchronized (stateLock) {
      return complete;
    }
  }

  @Override
  public boolean isSuccess() {
    synchronized (stateLock) {
      return complete && exception == null;
    }
  }

  @Override
  public void setException(final Exception exception) {
    synchronized (stateLock) {
      // Only the first completing call takes effect; once complete is set, later setException or
      // setResult calls do nothing.
      if (!complete) {
        complete = true;
        this.exception = exception;

        stateLock.notifyAll();

        // Each non-null queued listener is dispatched on the executor, and the list is then
        // cleared so none of them fires twice.
        for (final OnFailureListener listener : failureListeners) {
          if (!isSuccess() && listener != null) {
            TaskExecutors.getExecutor()
                .execute(
                    () -> {
                      synchronized (stateLock) {
                        listener.onFailure(exception);
                      }
                    });
          }
        }

        failureListeners.clear();
      }
    }
  }

  @Override
  public void setResult(final TResult result, boolean isSync) {
    synchronized (stateLock) {
      if (!complete) {
        // complete follows isSync: with false the result is stored and queued listeners are
        // notified, but the task stays incomplete, keeps its listeners and still accepts a later
        // setResult or setException, which would notify them again.
        complete = isSync;
        this.result = result;

        stateLock.notifyAll();

        for (final OnSuccessListener listener : successListeners) {
          if (listener != null) {
            TaskExecutors.getExecutor()
                .execute(
                    () -> {
                      synchronized (stateLock) {
                        listener.onSuccess(result);
                      }
                    });
          }
        }

        if (isSync) {
          successListeners.clear();
        }
      }
    }
  }
}
