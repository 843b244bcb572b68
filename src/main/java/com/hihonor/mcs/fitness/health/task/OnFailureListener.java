/*
 * Callback that receives the exception ending a failed task.
 */
package com.hihonor.mcs.fitness.health.task;

public interface OnFailureListener {
    void onFailure(Exception e);
}
