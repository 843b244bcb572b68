package com.hihonor.mcs.fitness.health.task;

/**
 * The pending result of an asynchronous call. Listeners run on the main thread.
 */
public abstract class Task<TResult> {
    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Exception getException();

    public abstract TResult getResult();

    public abstract boolean isComplete();

    public abstract boolean isSuccess();

    public abstract void setException(Exception exception);

    /** isSync true completes the task; false hands on an interim result. */
    public abstract void setResult(TResult result, boolean isSync);
}
