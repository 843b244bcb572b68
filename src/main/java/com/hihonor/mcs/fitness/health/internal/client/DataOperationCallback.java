package com.hihonor.mcs.fitness.health.internal.client;

import java.util.List;

/**
 * Answers an insert or a subscription: the data the service stored, or the failure.
 */
public interface DataOperationCallback<T> {
    void onSuccess(int requestCode, List<T> dataList);

    void onFail(int errorCode, String msg);
}
