package com.hihonor.mcs.fitness.health.internal.service;

import android.os.RemoteException;

import com.hihonor.mcs.fitness.health.data.HealthData;
import com.hihonor.mcs.fitness.health.datastore.QueryRequest;
import com.hihonor.mcs.fitness.health.datastore.QueryResponse;
import com.hihonor.mcs.fitness.health.goals.GoalListener;
import com.hihonor.mcs.fitness.health.goals.GoalRequest;
import com.hihonor.mcs.fitness.health.realtimedata.RealTimeDataListener;

import org.json.JSONException;

import java.util.List;

/**
 * The Honor Health app's service, as its binder gives it. Data calls act for the account last set
 * by setAuthInfo; a null user is the phone's own.
 */
public interface HealthService {
    int getApiLevel() throws RemoteException;

    void setAuthInfo(String appId, String userId, String accessToken) throws RemoteException;

    /** Stores the data and returns it with the ids given. */
    List<HealthData> insertData(List<? extends HealthData> dataList) throws RemoteException, JSONException;

    /** Returns page index (from 0) of the request's answer. */
    QueryResponse<HealthData> queryData(QueryRequest request, int index) throws RemoteException, JSONException;

    void registerRealTimeListener(int dataType, RealTimeDataListener listener) throws RemoteException;

    void cancelRealTimeListener(int dataType) throws RemoteException;

    void registerGoalListener(GoalRequest request, GoalListener listener) throws RemoteException;

    void unsubscribeGoal(GoalListener listener) throws RemoteException;
}
