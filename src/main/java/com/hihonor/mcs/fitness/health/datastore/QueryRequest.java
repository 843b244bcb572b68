package com.hihonor.mcs.fitness.health.datastore;

/**
 * Asks for the data of one type whose time lies within [startTime, endTime].
 */
public class QueryRequest {
    /** Order by start time, oldest first. Any other order gives the newest first. */
    public static final int ORDER_ASCENDING = 1;

    private final int dataType;
    private final long startTime;
    private final long endTime;
    private int orderBy;
    /** 0 puts everything on one page. */
    private int pageSize;

    public QueryRequest(int dataType, long startTime, long endTime) {
        this.dataType = dataType;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getDataType() {
        return dataType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
