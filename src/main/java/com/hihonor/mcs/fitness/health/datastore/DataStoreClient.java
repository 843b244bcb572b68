/*
 * Declares inserts and queries of samples and records, each returning a Task that carries the
 * answer. Inserts take a signed-in account, while queries come in two forms, with an account and
 * without one.
 */
package com.hihonor.mcs.fitness.health.datastore;

import com.hihonor.mcs.fitness.health.data.HonorSignInAccount;
import com.hihonor.mcs.fitness.health.data.SampleData;
import com.hihonor.mcs.fitness.health.data.SampleRecord;
import com.hihonor.mcs.fitness.health.task.Task;

import java.util.List;

/**
 * Inserts and queries health data.
 */
public interface DataStoreClient {
    Task<InsertResponse> insertSampleData(HonorSignInAccount account, List<SampleData> dataList);

    Task<InsertResponse> insertSampleRecord(HonorSignInAccount account, List<SampleRecord> recordList);

    /**
     * The answer's element type follows what is asked for: SampleData here, SampleRecord for
     * querySampleRecord, each inside a QueryResponse page.
     */
    Task<QueryResponse<SampleData>> querySampleData(HonorSignInAccount account, QueryRequest queryRequest);

    Task<QueryResponse<SampleRecord>> querySampleRecord(HonorSignInAccount account, QueryRequest queryRequest);

    Task<QueryResponse<SampleData>> querySampleData(QueryRequest queryRequest);

    Task<QueryResponse<SampleRecord>> querySampleRecord(QueryRequest queryRequest);
}
