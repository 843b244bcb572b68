package com.hihonor.mcs.fitness.health.internal.client;

import com.hihonor.mcs.fitness.health.datastore.QueryResponse;

/**
 * Answers a query page by page, or with the failure.
 */
public interface QueryOperationCallback<T> {
    void onQueryResult(int requestCode, QueryResponse<T> response);

    void onFail(int errorCode, String msg);
}
