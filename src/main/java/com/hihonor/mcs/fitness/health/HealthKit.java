/*
 * Hands out one DataStoreClient and one GoalsClient, each kept in its implementation's static
 * instance field and created on the first request with that call's Context; later calls get it
 * back whatever Context they pass.
 */
package com.hihonor.mcs.fitness.health;

import android.content.Context;

import com.hihonor.mcs.fitness.health.datastore.DataStoreClient;
import com.hihonor.mcs.fitness.health.goals.GoalsClient;
import com.hihonor.mcs.fitness.health.internal.client.DataStoreClientImpl;
import com.hihonor.mcs.fitness.health.internal.client.GoalsClientImpl;

/**
 * Entry point of the Health Kit: each client is created once and shared.
 */
public final class HealthKit {
    private HealthKit() {
    }

    public static DataStoreClient getDataStoreClient(Context context) {
        if (DataStoreClientImpl.instance == null) {
            // The null check repeats inside the lock on HealthKit.class, so a caller that waited
            // on the lock returns the instance made meanwhile instead of creating another.
            synchronized (HealthKit.class) {
                if (DataStoreClientImpl.instance == null) {
                    DataStoreClientImpl.instance = new DataStoreClientImpl(context);
                }
            }
        }
        return DataStoreClientImpl.instance;
    }

    public static GoalsClient getGoalsClient(Context context) {
        if (GoalsClientImpl.instance == null) {
            synchronized (HealthKit.class) {
                if (GoalsClientImpl.instance == null) {
                    GoalsClientImpl.instance = new GoalsClientImpl(context);
                }
            }
        }
        return GoalsClientImpl.instance;
    }
}
