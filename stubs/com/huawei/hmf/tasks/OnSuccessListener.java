/*
 * Stand-in for Huawei Health Kit: the phone's health app and its services are not served.
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
