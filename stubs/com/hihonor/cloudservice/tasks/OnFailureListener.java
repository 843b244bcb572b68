/*
 * Stand-in for the Honor ID sign-in tasks: called with a task's exception when it failed.
 */
package com.hihonor.cloudservice.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
