/*
 * Subscribes and unsubscribes a GoalListener through the HealthKitInternal singleton, with both
 * calls running off the caller's thread and returning a Task. Subscribing submits doSubscribeGoal
 * to the background executor. That method passes the account, request, listener and a completion
 * callback to HealthKitInternal, and the task then completes with null or fails with a
 * HealthKitException holding the remote error code and message. Unsubscribing runs through
 * Tasks.callInBackground: it checks the account, binds the remote service, sets the account's auth
 * info on the shared instance and then removes the listener.
 */
package com.hihonor.mcs.fitness.health.internal.client;

import android.content.Context;

import com.hihonor.mcs.fitness.health.data.HealthData;
import com.hihonor.mcs.fitness.health.data.HonorSignInAccount;
import com.hihonor.mcs.fitness.health.exception.HealthKitException;
import com.hihonor.mcs.fitness.health.goals.GoalListener;
import com.hihonor.mcs.fitness.health.goals.GoalRequest;
import com.hihonor.mcs.fitness.health.goals.GoalsClient;
import com.hihonor.mcs.fitness.health.internal.HealthKitInternal;
import com.hihonor.mcs.fitness.health.internal.task.TaskExecutors;
import com.hihonor.mcs.fitness.health.internal.task.TaskImpl;
import com.hihonor.mcs.fitness.health.task.Task;
import com.hihonor.mcs.fitness.health.task.Tasks;

import java.util.List;
import java.util.concurrent.Callable;

public class GoalsClientImpl implements GoalsClient {
    public static volatile GoalsClientImpl instance;
    /**
     * Holds the application context taken from the constructor. It is null if the constructor got
     * null, and it is passed unchanged to HealthKitInternal.
     */
    public Context appContext;

    public GoalsClientImpl(Context context) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }
    }

    private void doSubscribeGoal(final Task<Void> task, HonorSignInAccount account,
                                 GoalRequest goalRequest, GoalListener goalListener) {
        // A successful subscribe carries no payload, so the returned list is ignored and the task
        // completes with null.
        DataOperationCallback<HealthData> dataOperationCallback = new DataOperationCallback<HealthData>() {
            @Override
            public void onSuccess(int requestCode, List<HealthData> dataList) {
                task.setResult(null, true);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                task.setException(new HealthKitException(errorCode, msg));
            }
        };

        try {
            HealthKitInternal.SingleTonHolder.INSTANCE
                .subscribeGoal(appContext, account, goalRequest, goalListener, dataOperationCallback);
        } catch (Exception e) {
            // Exceptions from the subscribe call fail the task here rather than escaping the
            // background thread.
            task.setException(e);
        }
    }

    /**
     * If the executor rejects the job, the returned task fails instead of the call throwing.
     */
    @Override
    public Task<Void> subscribeGoal(final HonorSignInAccount signInAccount, final GoalRequest goalRequest,
                                    final GoalListener goalListener) {
        final TaskImpl<Void> task = new TaskImpl<>();
        try {
            TaskExecutors.backgroundExecutor().execute(() -> doSubscribeGoal(task, signInAccount, goalRequest,
                goalListener));
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }

    @Override
    public Task<Void> unsubscribeGoal(final HonorSignInAccount signInAccount, final GoalListener goalListener) {
        return Tasks.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                HealthKitInternal healthKit = HealthKitInternal.SingleTonHolder.INSTANCE;
                // A null account fails with DATA_IS_NULL_OR_EMPTY before any binding is attempted.
                if (signInAccount == null) {
                    throw new HealthKitException(100005, "DATA_IS_NULL_OR_EMPTY");
                }
                // The service must both bind and be non-null afterwards; if either check fails,
                // the call throws REMOTE_SERVICE_FAILED.
                if (!healthKit.bindRemoteService(appContext) || healthKit.getRemoteService() == null) {
                    throw new HealthKitException(100013, "REMOTE_SERVICE_FAILED");
                }
                // Auth info goes onto the shared instance before the remote call, so the
                // unsubscribe carries this account's app id, user id and access token.
                healthKit.setAuthInfo(signInAccount.getAppId(), signInAccount.getUserId(),
                    signInAccount.getAccessToken());
                // goalListener is not checked here and is handed straight to the remote service.
                healthKit.getRemoteService().unsubscribeGoal(goalListener);
                return null;
            }
        });
    }
}
