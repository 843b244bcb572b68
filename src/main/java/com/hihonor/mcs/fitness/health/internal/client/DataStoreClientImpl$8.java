package com.hihonor.mcs.fitness.health.internal.client;

import com.hihonor.mcs.fitness.health.exception.HealthKitException;

import java.util.List;

/**
 * Raw-typed callback. Both methods end by throwing instead of reporting.
 */
public class DataStoreClientImpl$8 implements DataOperationCallback {
    @Override
    public void onSuccess(int requestCode, List data) {
        throw null;
    }

    @Override
    public void onFail(int errorCode, String msg) {
        new HealthKitException(errorCode, msg);
        throw null;
    }
}
