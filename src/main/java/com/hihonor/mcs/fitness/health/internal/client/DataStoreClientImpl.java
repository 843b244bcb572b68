/*
 * Validates health data and query requests, then hands them to the HealthKitInternal singleton on
 * a background thread, reporting each outcome through a Task. Each public insert or query call
 * creates a TaskImpl, submits a worker to TaskExecutors.backgroundExecutor() and returns the task
 * at once, before the worker runs. The worker checks that the data types match the expected sample
 * type, calls HealthKitInternal with an anonymous callback, and that callback later sets a result
 * or a HealthKitException on the task. Queries can run with an account or without one. Record
 * queries can return several pages, and only the last page completes the task.
 */
package com.hihonor.mcs.fitness.health.internal.client;

import android.content.Context;

import com.hihonor.mcs.fitness.health.constants.DataType;
import com.hihonor.mcs.fitness.health.data.HealthData;
import com.hihonor.mcs.fitness.health.data.HonorSignInAccount;
import com.hihonor.mcs.fitness.health.data.SampleData;
import com.hihonor.mcs.fitness.health.data.SampleRecord;
import com.hihonor.mcs.fitness.health.datastore.DataStoreClient;
import com.hihonor.mcs.fitness.health.datastore.InsertResponse;
import com.hihonor.mcs.fitness.health.datastore.QueryRequest;
import com.hihonor.mcs.fitness.health.datastore.QueryResponse;
import com.hihonor.mcs.fitness.health.exception.HealthKitException;
import com.hihonor.mcs.fitness.health.internal.HealthKitInternal;
import com.hihonor.mcs.fitness.health.internal.task.TaskExecutors;
import com.hihonor.mcs.fitness.health.internal.task.TaskImpl;
import com.hihonor.mcs.fitness.health.internal.utils.DataChecker;
import com.hihonor.mcs.fitness.health.task.Task;

import java.util.ArrayList;
import java.util.List;

public class DataStoreClientImpl implements DataStoreClient {
    public static volatile DataStoreClientImpl instance;
    /**
     * Holds the application context rather than the one passed in, so the client does not keep a
     * shorter-lived context alive. It stays null when the constructor gets null, and that value is
     * passed unchanged to each HealthKitInternal call.
     */
    public Context context;

    public DataStoreClientImpl(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    @Override
    public Task<InsertResponse> insertSampleData(HonorSignInAccount account, List<SampleData> dataList) {
        // Sample type 1 is what doInsert requires of every element, so a SampleData whose data
        // type maps to any other sample type fails the task with ILLEGAL_DATA_TYPE.
        return insertData(account, 1, dataList);
    }

    @Override
    public Task<InsertResponse> insertSampleRecord(HonorSignInAccount account, List<SampleRecord> recordList) {
        // The insert takes the same path with sample type 2, so each record's data type must map
        // to 2.
        return insertData(account, 2, recordList);
    }

    @Override
    public Task<QueryResponse<SampleData>> querySampleData(HonorSignInAccount account, QueryRequest queryRequest) {
        // The account-bearing overload, whose request is sent through queryWithAccount.
        return queryData(account, queryRequest);
    }

    @Override
    public Task<QueryResponse<SampleRecord>> querySampleRecord(HonorSignInAccount account,
                                                               QueryRequest queryRequest) {
        return queryRecords(account, queryRequest);
    }

    @Override
    public Task<QueryResponse<SampleData>> querySampleData(QueryRequest queryRequest) {
        // With no account, the request goes through queryWithoutAccount instead.
        return queryData(queryRequest);
    }

    @Override
    public Task<QueryResponse<SampleRecord>> querySampleRecord(QueryRequest queryRequest) {
        return queryRecords(queryRequest);
    }

    /**
     * If the executor rejects the job, the exception goes onto the returned task instead of
     * reaching the caller.
     */
    public final Task<InsertResponse> insertData(final HonorSignInAccount account, final int sampleType,
                                                 final List<? extends HealthData> dataList) {
        // The caller gets this task before doInsert runs; the task is completed later, either from
        // the callback or from the worker's catch block.
        final TaskImpl<InsertResponse> task = new TaskImpl<>();
        try {
            TaskExecutors.backgroundExecutor()
                .execute(() -> doInsert(task, dataList, sampleType, account));
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }

    /**
     * Follows the same submit-and-return pattern as insertData: a rejected submission fails the
     * task instead of throwing to the caller.
     */
    public final Task<QueryResponse<SampleData>> queryData(final HonorSignInAccount account,
                                                           final QueryRequest queryRequest) {
        final TaskImpl<QueryResponse<SampleData>> task = new TaskImpl<>();

        try {
            TaskExecutors.backgroundExecutor()
                .execute(() -> doQueryData(task, queryRequest, account));
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }

    public final Task<QueryResponse<SampleRecord>> queryRecords(final HonorSignInAccount account,
                                                                final QueryRequest queryRequest) {
        final TaskImpl<QueryResponse<SampleRecord>> task = new TaskImpl<>();

        try {
            TaskExecutors.backgroundExecutor()
                .execute(() -> doQueryRecords(task, queryRequest, account));
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }


    public final Task<QueryResponse<SampleData>> queryData(final QueryRequest queryRequest) {
        final TaskImpl<QueryResponse<SampleData>> task = new TaskImpl<>();

        try {
            TaskExecutors.backgroundExecutor().execute(() -> doQueryData(task, queryRequest));
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }

    public final Task<QueryResponse<SampleRecord>> queryRecords(final QueryRequest queryRequest) {
        final TaskImpl<QueryResponse<SampleRecord>> task = new TaskImpl<>();
        try {
            TaskExecutors.backgroundExecutor().execute(() -> doQueryRecords(task, queryRequest));
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }


    private void doInsert(Task<InsertResponse> task, List<? extends HealthData> dataList, int sampleType,
                          HonorSignInAccount account) {
        // Runs after HealthKitInternal finishes the insert. On success it copies the id of each
        // returned item, in list order, into the InsertResponse.
        DataOperationCallback<HealthData> dataOperationCallback = new DataOperationCallback<HealthData>() {
            @Override
            public void onSuccess(int requestCode, List<HealthData> dataList) {
                // Only a non-null list sets a result; with a null list, this callback leaves the
                // task untouched.
                if (dataList != null) {
                    List<String> idsList = new ArrayList<>();
                    InsertResponse response = new InsertResponse();
                    for (HealthData healthData : dataList) {
                        idsList.add(healthData.getId());
                    }
                    response.setIdsList(idsList);
                    // Passing true marks this as the task's final result.
                    task.setResult(response, true);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                task.setException(new HealthKitException(errorCode, msg));
            }
        };
        try {
            // Any exception raised for a null list ends in the catch below, so the task fails
            // before anything is sent.
            DataChecker.checkNotNull(dataList);
            // Every element is checked before the insert call, so one mismatched item rejects the
            // whole batch. For example, an item whose data type maps to 2 in a type-1 insert
            // throws ILLEGAL_DATA_TYPE. An empty list passes this loop and is sent as it is.
            for (HealthData data : dataList) {
                if (DataType.getSampleType(data.getDataType()) != sampleType) {
                    throw new HealthKitException(100002, "ILLEGAL_DATA_TYPE");
                }
            }
            DataInsertRequest request = new DataInsertRequest();
            request.healthDataList = dataList;
            // HealthKitInternal's shared instance performs the insert and reports back through
            // dataOperationCallback.
            HealthKitInternal.SingleTonHolder.INSTANCE
                .insertData(context, account, request, dataOperationCallback);
        } catch (Exception e) {
            // Validation errors and anything thrown by the insert call both end here, so the
            // failure is recorded on the task instead of escaping the background thread.
            task.setException(e);
        }
    }

    private void doQueryData(Task<QueryResponse<SampleData>> task, QueryRequest queryRequest,
                             HonorSignInAccount account) {
        // The first result is set as final, with none of the paging check that record queries use.
        QueryOperationCallback<SampleData> queryCallback = new QueryOperationCallback<SampleData>() {
            @Override
            public void onQueryResult(int requestCode, QueryResponse<SampleData> response) {
                task.setResult(response, true);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                task.setException(new HealthKitException(errorCode, msg));
            }
        };
        try {
            // A null request, and a request whose data type does not map to sample type 1, are
            // both rejected before any remote call.
            if (queryRequest == null || DataType.getSampleType(queryRequest.getDataType()) != 1) {
                throw new HealthKitException(100002, "ILLEGAL_DATA_TYPE");
            }
            // The account goes with the request, so the query runs in that account's context.
            HealthKitInternal.SingleTonHolder.INSTANCE
                .queryWithAccount(context, account, queryRequest, queryCallback);
        } catch (Exception e) {
            task.setException(e);
        }
    }

    private void doQueryRecords(Task<QueryResponse<SampleRecord>> task, QueryRequest queryRequest,
                                HonorSignInAccount account) {
        QueryOperationCallback<SampleRecord> queryCallback = new QueryOperationCallback<SampleRecord>() {
            @Override
            public void onQueryResult(int requestCode, QueryResponse<SampleRecord> response) {
                // Records arrive in pages; the task completes with the last page.
                if (response != null && response.getIndex() + 1 >= response.getTotal()) {
                    // Gives a worked case of the paging rule: with index 2 and total 3, 2 + 1 >=
                    // 3, so this page is final. A total of 0 makes even the first page final,
                    // because 1 >= 0.
                    task.setResult(response, true);
                } else {
                    // Earlier pages, and a null response, are delivered without completing the
                    // task; for example, index 0 of total 3 gives 1 < 3.
                    task.setResult(response, false);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                task.setException(new HealthKitException(errorCode, msg));
            }
        };
        try {
            // Only requests whose data type maps to sample type 2 go on to the query.
            if (queryRequest == null || DataType.getSampleType(queryRequest.getDataType()) != 2) {
                throw new HealthKitException(100002, "ILLEGAL_DATA_TYPE");
            }
            HealthKitInternal.SingleTonHolder.INSTANCE
                .queryWithAccount(context, account, queryRequest, queryCallback);
        } catch (Exception e) {
            task.setException(e);
        }
    }

    /**
     * Matches the account variant, except that the request goes through queryWithoutAccount and no
     * account is sent.
     */
    private void doQueryData(Task<QueryResponse<SampleData>> task, QueryRequest queryRequest) {
        QueryOperationCallback<SampleData> queryCallback = new QueryOperationCallback<SampleData>() {
            @Override
            public void onQueryResult(int requestCode, QueryResponse<SampleData> response) {
                task.setResult(response, true);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                task.setException(new HealthKitException(errorCode, msg));
            }
        };
        try {
            if (queryRequest == null || DataType.getSampleType(queryRequest.getDataType()) != 1) {
                throw new HealthKitException(100002, "ILLEGAL_DATA_TYPE");
            }
            HealthKitInternal.SingleTonHolder.INSTANCE
                .queryWithoutAccount(context, queryRequest, queryCallback);
        } catch (Exception e) {
            task.setException(e);
        }
    }

    private void doQueryRecords(Task<QueryResponse<SampleRecord>> task, QueryRequest queryRequest) {
        QueryOperationCallback<SampleRecord> queryCallback = new QueryOperationCallback<SampleRecord>() {
            @Override
            public void onQueryResult(int requestCode, QueryResponse<SampleRecord> response) {
                // Uses the same rule as the account variant: a page is final only once index + 1
                // reaches total.
                if (response != null && response.getIndex() + 1 >= response.getTotal()) {
                    task.setResult(response, true);
                } else {
                    task.setResult(response, false);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                task.setException(new HealthKitException(errorCode, msg));
            }
        };
        try {
            if (queryRequest == null || DataType.getSampleType(queryRequest.getDataType()) != 2) {
                throw new HealthKitException(100002, "ILLEGAL_DATA_TYPE");
            }
            HealthKitInternal.SingleTonHolder.INSTANCE
                .queryWithoutAccount(context, queryRequest, queryCallback);
        } catch (Exception e) {
            task.setException(e);
        }
    }

    public static class HealthDataCallback implements DataOperationCallback<HealthData> {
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

    public static class RawCallback implements DataOperationCallback {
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

    public static class SecondRawCallback implements DataOperationCallback {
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
}
