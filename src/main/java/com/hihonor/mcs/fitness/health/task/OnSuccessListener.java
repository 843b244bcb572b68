/*
 * Callback that receives a task's result; query tasks call it for every page.
 */
package com.hihonor.mcs.fitness.health.task;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
