/*
 * Stand-in for the Honor ID sign-in tasks: called with a task's result when it succeeded.
 */
package com.hihonor.cloudservice.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
