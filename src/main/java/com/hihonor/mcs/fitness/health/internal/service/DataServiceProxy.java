/*
 * Validates and forwards data calls to the bound Health service. Every method first gets the
 * service through service(name), which fails if nothing is bound or the service's API level is too
 * low for that name. It then applies the DataChecker rules to its input, makes the service call,
 * and reports through the callback under the operation bit that was checked. The class keeps no
 * per-call state, so its one shared instance serves every caller.
 */
package com.hihonor.mcs.fitness.health.internal.service;

import android.os.RemoteException;

import com.hihonor.mcs.fitness.health.data.HealthData;
import com.hihonor.mcs.fitness.health.datastore.QueryRequest;
import com.hihonor.mcs.fitness.health.datastore.QueryResponse;
import com.hihonor.mcs.fitness.health.goals.GoalListener;
import com.hihonor.mcs.fitness.health.goals.GoalRequest;
import com.hihonor.mcs.fitness.health.internal.HealthKitInternal;
import com.hihonor.mcs.fitness.health.internal.client.DataInsertRequest;
import com.hihonor.mcs.fitness.health.internal.client.DataOperationCallback;
import com.hihonor.mcs.fitness.health.internal.client.QueryOperationCallback;
import com.hihonor.mcs.fitness.health.internal.exception.IllegalDataException;
import com.hihonor.mcs.fitness.health.internal.exception.IllegalOperationException;
import com.hihonor.mcs.fitness.health.internal.utils.DataChecker;
import com.hihonor.mcs.fitness.health.realtimedata.RealTimeDataListener;

import org.json.JSONException;

import java.util.Collections;

/**
 * Checks each call against DataChecker's rules and hands it to the bound Health service. The
 * request codes passed to the callbacks are the operation bits of OperationType's categories.
 */
public class DataServiceProxy {
    public static final DataServiceProxy instance = new DataServiceProxy();

    /**
     * Each code is a single bit, matching the bits DataChecker.checkOperationAllowed tests. A
     * type's allowed set is their OR; e.g. 73 = 1 | 8 | 64 allows insert, query and goal but not
     * real time.
     */
    public static final int OPERATION_INSERT = 1;
    public static final int OPERATION_QUERY = 8;
    public static final int OPERATION_REAL_TIME = 32;
    public static final int OPERATION_GOAL = 64;

    /**
     * Fetches the service on every call, so whatever is bound at that moment is used. It throws
     * RemoteException when nothing is bound, and an IllegalOperationException (code 100012 in the
     * tests) when the service's level is below ApiLevelManager's minimum for the name.
     */
    private HealthService service(String interfaceName) throws RemoteException, IllegalOperationException {
        HealthService service = HealthKitInternal.SingleTonHolder.INSTANCE.getRemoteService();
        if (service == null) {
            throw new RemoteException("REMOTE_SERVICE_FAILED");
        }
        DataChecker.checkServerVersion(service.getApiLevel(), interfaceName);
        return service;
    }

    public void insertData(DataInsertRequest request, DataOperationCallback callback)
        throws JSONException, IllegalOperationException, IllegalDataException, RemoteException {
        // The service is fetched and version-checked before the request is looked at, so with
        // nothing bound even a null request fails with RemoteException.
        HealthService service = service("insertData");
        DataChecker.checkNotNull(request);
        // The list is checked as a whole before any per-item rule; in the tests an empty list or a
        // null element gives 100005, and minute and instant times are aligned here.
        DataChecker.checkHealthDataList(request.healthDataList, false);
        for (HealthData data : request.healthDataList) {
            // One item whose type lacks the insert bit rejects the whole batch before anything
            // reaches the service.
            DataChecker.checkOperationAllowed(data.getDataType(), OPERATION_INSERT);
        }
        // The callback receives the list the service returns, the stored items with their ids, not
        // the request's own list.
        callback.onSuccess(OPERATION_INSERT, service.insertData(request.healthDataList));
    }

    /** Hands on every page of the answer, the last one last. */
    public void queryData(QueryRequest request, QueryOperationCallback callback)
        throws JSONException, IllegalOperationException, IllegalDataException, RemoteException {
        HealthService service = service("queryData");
        DataChecker.checkNotNull(request);
        DataChecker.checkOperationAllowed(request.getDataType(), OPERATION_QUERY);
        QueryResponse<HealthData> page;
        int index = 0;
        do {
            // Sends the current index, then advances it. The loop stops on the page's own index
            // and total, not on the local counter: with total 3, pages 0, 1 and 2 are handed on
            // and 2 + 1 < 3 ends it. A total of 0 or 1 still yields exactly one callback.
            page = service.queryData(request, index++);
            callback.onQueryResult(OPERATION_QUERY, page);
        } while (page.getIndex() + 1 < page.getTotal());
    }

    public void registerRealTimeListener(int dataType, RealTimeDataListener listener, DataOperationCallback callback)
        throws RemoteException, IllegalOperationException {
        HealthService service = service("registerRealTimeListener");
        DataChecker.checkOperationAllowed(dataType, OPERATION_REAL_TIME);
        // A failing registration throws before the callback, so the callback is only called after
        // the service accepted the listener.
        service.registerRealTimeListener(dataType, listener);
        if (callback != null) {
            callback.onSuccess(OPERATION_REAL_TIME, Collections.emptyList());
        }
    }

    public void registerGoalListener(GoalRequest request, GoalListener listener, DataOperationCallback callback)
        throws RemoteException, IllegalOperationException, IllegalDataException {
        HealthService service = service("registerGoalListener");
        // Covers a null request (100005), a type without the goal bit (100006) and a target the
        // type does not take (100008), all before the service sees the listener.
        DataChecker.checkGoalRequest(request);
        service.registerGoalListener(request, listener);
        if (callback != null) {
            callback.onSuccess(OPERATION_GOAL, Collections.emptyList());
        }
    }

    public void cancelRealTimeListener(int dataType) throws RemoteException, IllegalOperationException {
        HealthService service = service("cancelRealTimeListener");
        // Cancelling checks the same real-time bit as registering, so a type that could never be
        // registered, such as 6, is refused with 100006.
        DataChecker.checkOperationAllowed(dataType, OPERATION_REAL_TIME);
        service.cancelRealTimeListener(dataType);
    }

    public void unregisterGoalListener(GoalListener listener) throws RemoteException, IllegalOperationException {
        // Only the binding and the API level are checked here; no DataChecker rule is applied to
        // the listener.
        service("unregisterGoalListener").unsubscribeGoal(listener);
    }
}
