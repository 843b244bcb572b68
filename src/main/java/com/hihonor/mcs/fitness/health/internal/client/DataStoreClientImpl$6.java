package com.hihonor.mcs.fitness.health.internal.client;

import com.hihonor.mcs.fitness.health.data.HealthData;
import com.hihonor.mcs.fitness.health.exception.HealthKitException;

import java.util.List;

/**
 * Callback over HealthData. Both methods end by throwing, so neither one completes a task.
 */
public class DataStoreClientImpl$6 implements DataOperationCallback<HealthData> {
    @Override
    public void onSuccess(int requestCode, List<HealthData> data) {
        throw null;
    }

    @Override
    public void onFail(int errorCode, String msg) {
        new HealthKitException(errorCode, msg);
        throw null;
    }
}
