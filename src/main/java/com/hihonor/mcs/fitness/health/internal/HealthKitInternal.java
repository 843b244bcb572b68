/*
 * Runs each call along one path: calls that need an account check it first, then connect binds the
 * remote service if needed and sets the credentials on it, and the request goes to the shared
 * DataManager. The bound service lives in a volatile field that the connection callback sets and a
 * disconnect clears, so calls after the first skip binding until then. Public calls are
 * synchronized on the single instance, so the credentials one call sets are not replaced by
 * another before its request reaches the DataManager.
 */
package com.hihonor.mcs.fitness.health.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.mcs.fitness.health.data.HonorSignInAccount;
import com.hihonor.mcs.fitness.health.datastore.QueryRequest;
import com.hihonor.mcs.fitness.health.exception.HealthKitException;
import com.hihonor.mcs.fitness.health.goals.GoalListener;
import com.hihonor.mcs.fitness.health.goals.GoalRequest;
import com.hihonor.mcs.fitness.health.internal.client.DataInsertRequest;
import com.hihonor.mcs.fitness.health.internal.client.DataOperationCallback;
import com.hihonor.mcs.fitness.health.internal.client.QueryOperationCallback;
import com.hihonor.mcs.fitness.health.internal.service.DataManager;
import com.hihonor.mcs.fitness.health.internal.service.DataManagerImpl;
import com.hihonor.mcs.fitness.health.internal.service.HealthService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Binds the Honor Health app's service, sets the account's credentials on it and hands each call
 * to the DataManager. Calls block while the service binds, so they run off the main thread, where
 * the connection arrives.
 */
public class HealthKitInternal {
    /** The Honor Health app's service. */
    public static final ComponentName HEALTH_SERVICE =
        new ComponentName("com.hihonor.health", "com.hihonor.health.HealthKitService");

    private static final long BIND_TIMEOUT_SECONDS = 10;

    private final DataManager dataManager = DataManagerImpl.SingleTonHolder.INSTANCE;

    /**
     * volatile because the connection callback writes it on a different thread from the callers
     * that read it.
     */
    private volatile HealthService remoteService;

    public static final class SingleTonHolder {
        public static final HealthKitInternal INSTANCE = new HealthKitInternal();
    }

    /** Returns whether the service is bound, binding it first when it is not. */
    public boolean bindRemoteService(Context context) {
        if (remoteService != null) {
            return true;
        }
        // onServiceConnected counts the latch down even when the binder is not a HealthService, so
        // the wait ends early and the method returns false.
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service instanceof HealthService) {
                    remoteService = (HealthService) service;
                }
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                remoteService = null;
            }
        };
        try {
            // A null context or a refused bind returns false at once, with no wait.
            if (context == null
                || !context.bindService(new Intent().setComponent(HEALTH_SERVICE), connection, Context.BIND_AUTO_CREATE)) {
                return false;
            }
            // The await result is not checked: after the 10 s timeout, the answer comes only from
            // whether remoteService was set.
            connected.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can see it; the method then reports the
            // binding state as it stands.
            Thread.currentThread().interrupt();
        }
        return remoteService != null;
    }

    public HealthService getRemoteService() {
        return remoteService;
    }

    public void setAuthInfo(String appId, String userId, String accessToken) throws RemoteException {
        // A local copy keeps one value for the check and the call even if a disconnect clears the
        // field in between.
        HealthService service = remoteService;
        if (service == null) {
            throw new RemoteException("REMOTE_SERVICE_FAILED");
        }
        service.setAuthInfo(appId, userId, accessToken);
    }

    /** Binds the service and acts as the account; a null account acts as the phone's own user. */
    private void connect(Context context, HonorSignInAccount account) throws RemoteException {
        if (!bindRemoteService(context)) {
            // A failed bind surfaces as the unchecked HealthKitException 100013, not as
            // RemoteException.
            throw new HealthKitException(100013, "REMOTE_SERVICE_FAILED");
        }
        if (account == null) {
            setAuthInfo(null, null, null);
        } else {
            setAuthInfo(account.getAppId(), account.getUserId(), account.getAccessToken());
        }
    }

    /**
     * A missing account fails with 100005 before any binding is tried.
     */
    private static void checkAccount(HonorSignInAccount account) {
        if (account == null) {
            throw new HealthKitException(100005, "DATA_IS_NULL_OR_EMPTY");
        }
    }

    public synchronized void insertData(Context context, HonorSignInAccount account, DataInsertRequest request,
                                        DataOperationCallback callback) throws RemoteException {
        checkAccount(account);
        connect(context, account);
        dataManager.insertData(request, callback);
    }

    public synchronized void queryWithAccount(Context context, HonorSignInAccount account, QueryRequest request,
                                              QueryOperationCallback callback) throws RemoteException {
        checkAccount(account);
        connect(context, account);
        dataManager.queryData(request, callback);
    }

    public synchronized void queryWithoutAccount(Context context, QueryRequest request,
                                                 QueryOperationCallback callback) throws RemoteException {
        // No account check here: the query runs with null credentials.
        connect(context, null);
        dataManager.queryData(request, callback);
    }

    public synchronized void subscribeGoal(Context context, HonorSignInAccount account, GoalRequest request,
                                           GoalListener listener, DataOperationCallback callback)
        throws RemoteException {
        checkAccount(account);
        connect(context, account);
        dataManager.registerGoalListener(request, listener, callback);
    }
}
