package com.hihonor.mcs.fitness.health.datastore;

import java.util.List;

/**
 * One page of a query's answer: page index (from 0) of total pages.
 */
public class QueryResponse<T> {
    private final List<T> dataList;
    private final int index;
    private final int total;

    public QueryResponse(List<T> dataList, int index, int total) {
        this.dataList = dataList;
        this.index = index;
        this.total = total;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public int getIndex() {
        return index;
    }

    public int getTotal() {
        return total;
    }
}
