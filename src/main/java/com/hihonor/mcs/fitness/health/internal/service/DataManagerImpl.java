/*
 * Forwards data insert, query, real-time listener and goal listener calls to the shared
 * DataServiceProxy.instance. It turns the proxy's checked failures into HealthKitException, so
 * callers get one unchecked error type. Every method except cancelRealTimeListener first returns
 * quietly when its required callback or listener is null, and only then delegates. RemoteException
 * always becomes code 100013. IllegalOperationException and IllegalDataException keep their own
 * code and message. State lives in the proxy, not here, and the one instance is reached through
 * SingleTonHolder.
 */
package com.hihonor.mcs.fitness.health.internal.service;

import android.os.RemoteException;
import android.util.Log;

import com.hihonor.mcs.fitness.health.datastore.QueryRequest;
import com.hihonor.mcs.fitness.health.exception.HealthKitException;
import com.hihonor.mcs.fitness.health.goals.GoalListener;
import com.hihonor.mcs.fitness.health.goals.GoalRequest;
import com.hihonor.mcs.fitness.health.internal.client.DataInsertRequest;
import com.hihonor.mcs.fitness.health.internal.client.DataOperationCallback;
import com.hihonor.mcs.fitness.health.internal.client.QueryOperationCallback;
import com.hihonor.mcs.fitness.health.internal.exception.IllegalDataException;
import com.hihonor.mcs.fitness.health.internal.exception.IllegalOperationException;
import com.hihonor.mcs.fitness.health.realtimedata.RealTimeDataListener;

import org.json.JSONException;

public class DataManagerImpl implements DataManager {
    private static final String TAG = "DataManagerImpl";

    @Override
    public void insertData(DataInsertRequest dataInsertRequest, DataOperationCallback dataOperationCallback) {
        // Only the callback is checked. A null callback turns the whole insert into a silent
        // no-op, and no exception reaches the caller. A null request is not checked here and is
        // passed on to the proxy.
        if (dataOperationCallback == null) {
            return;
        }
        try {
            DataServiceProxy.instance.insertData(dataInsertRequest, dataOperationCallback);
        } catch (JSONException e) {
            // Parse failures are logged with a fixed text instead of the exception message, then
            // rethrown as code 100001.
            Log.e(TAG, "DATA_PARSE_FAILED");
            throw new HealthKitException(100001, "DATA_PARSE_FAILED");
        } catch (IllegalOperationException e) {
            // The domain exception's own error code and message go into HealthKitException
            // unchanged, so callers see the code set where the check failed.
            Log.e(TAG, e.getMessage());
            throw new HealthKitException(e.getErrorCode(), e.getMessage());
        } catch (IllegalDataException e) {
            Log.e(TAG, e.getMessage());
            throw new HealthKitException(e.getErrorCode(), e.getMessage());
        } catch (RemoteException e) {
            // Unlike the branches above, a remote failure is not logged. Its cause is not passed
            // along, so callers get only code 100013 and the fixed text.
            throw new HealthKitException(100013, "REMOTE_SERVICE_FAILED");
        }
    }

    @Override
    public void queryData(QueryRequest queryRequest, QueryOperationCallback queryOperationCallback) {
        // Same pattern as insertData: a null query callback skips the query without an error, and
        // the request itself is not checked.
        if (queryOperationCallback == null) {
            return;
        }
        try {
            DataServiceProxy.instance.queryData(queryRequest, queryOperationCallback);
        } catch (JSONException e) {
            Log.e(TAG, "DATA_PARSE_FAILED");
            throw new HealthKitException(100001, "DATA_PARSE_FAILED");
        } catch (IllegalOperationException e) {
            Log.e(TAG, e.getMessage());
            throw new HealthKitException(e.getErrorCode(), e.getMessage());
        } catch (IllegalDataException e) {
            Log.e(TAG, e.getMessage());
            throw new HealthKitException(e.getErrorCode(), e.getMessage());
        } catch (RemoteException e) {
            throw new HealthKitException(100013, "REMOTE_SERVICE_FAILED");
        }
    }

    @Override
    public void registerRealTimeListener(int dataType, RealTimeDataListener realTimeDataListener, DataOperationCallback dataOperationCallback) {
        // Only the listener is checked here. The callback may be null and is passed to the proxy
        // as it is.
        if (realTimeDataListener == null) {
            return;
        }
        try {
            DataServiceProxy.instance.registerRealTimeListener(dataType, realTimeDataListener, dataOperationCallback);
        } catch (RemoteException e) {
            // Neither failure branch in this method logs, unlike in insertData and queryData.
            throw new HealthKitException(100013, "REMOTE_SERVICE_FAILED");
        } catch (IllegalOperationException e) {
            throw new HealthKitException(e.getErrorCode(), e.getMessage());
        }
    }

    @Override
    public void registerGoalListener(GoalRequest goalRequest, GoalListener goalListener, DataOperationCallback dataOperationCallback) {
        // goalListener is required. goalRequest and the callback are passed to the proxy without
        // being checked.
        if (goalListener == null) {
            return;
        }
        try {
            DataServiceProxy.instance.registerGoalListener(goalRequest, goalListener, dataOperationCallback);
        } catch (RemoteException e) {
            throw new HealthKitException(100013, "REMOTE_SERVICE_FAILED");
        } catch (IllegalOperationException e) {
            throw new HealthKitException(e.getErrorCode(), e.getMessage());
        } catch (IllegalDataException e) {
            throw new HealthKitException(e.getErrorCode(), e.getMessage());
        }
    }

    @Override
    public void cancelRealTimeListener(int dataType) {
        // There is no null guard because dataType is a primitive. Any int is forwarded, and any
        // rejection comes back from the proxy as IllegalOperationException.
        try {
            DataServiceProxy.instance.cancelRealTimeListener(dataType);
        } catch (RemoteException e) {
            throw new HealthKitException(100013, "REMOTE_SERVICE_FAILED");
        } catch (IllegalOperationException e) {
            throw new HealthKitException(e.getErrorCode(), e.getMessage());
        }
    }

    @Override
    public void unregisterGoalListener(GoalListener goalListener) {
        // A null listener returns quietly, the same as in registerGoalListener, so unregistering
        // nothing is not treated as an error.
        if (goalListener == null) {
            return;
        }
        try {
            DataServiceProxy.instance.unregisterGoalListener(goalListener);
        } catch (RemoteException e) {
            throw new HealthKitException(100013, "REMOTE_SERVICE_FAILED");
        } catch (IllegalOperationException e) {
            throw new HealthKitException(e.getErrorCode(), e.getMessage());
        }
    }

    /**
     * Holder-class idiom: INSTANCE is created when SingleTonHolder is first initialized. The JVM
     * does that once and thread-safely, so the manager is built lazily on first access.
     */
    public static final class SingleTonHolder {
        public static final DataManagerImpl INSTANCE = new DataManagerImpl();
    }
}
