/*
 * Declares the data calls a client makes on the Health service: inserting and querying data, and
 * adding or removing real-time and goal listeners. Insert, query and the two registrations report
 * through the callback they are given, while the cancel and unregister calls take only the data
 * type or the listener to remove.
 */
package com.hihonor.mcs.fitness.health.internal.service;

import com.hihonor.mcs.fitness.health.datastore.QueryRequest;
import com.hihonor.mcs.fitness.health.goals.GoalListener;
import com.hihonor.mcs.fitness.health.goals.GoalRequest;
import com.hihonor.mcs.fitness.health.internal.client.DataInsertRequest;
import com.hihonor.mcs.fitness.health.internal.client.DataOperationCallback;
import com.hihonor.mcs.fitness.health.internal.client.QueryOperationCallback;
import com.hihonor.mcs.fitness.health.realtimedata.RealTimeDataListener;

/**
 * The data calls of the Health service, failing with HealthKitException.
 */
public interface DataManager {
    void insertData(DataInsertRequest dataInsertRequest, DataOperationCallback dataOperationCallback);

    void queryData(QueryRequest queryRequest, QueryOperationCallback queryOperationCallback);

    void registerRealTimeListener(int dataType, RealTimeDataListener realTimeDataListener,
                                  DataOperationCallback dataOperationCallback);

    /**
     * DataManagerImplTest passes a null callback here and still expects the listener to end up
     * registered with the service.
     */
    void registerGoalListener(GoalRequest goalRequest, GoalListener goalListener,
                              DataOperationCallback dataOperationCallback);

    void cancelRealTimeListener(int dataType);

    void unregisterGoalListener(GoalListener goalListener);
}
