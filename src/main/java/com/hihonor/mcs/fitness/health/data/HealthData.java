package com.hihonor.mcs.fitness.health.data;

/**
 * A piece of health data of one data type over [startTime, endTime] in ms. The id is given by the
 * Health service when the data is stored.
 */
public abstract class HealthData {
    private final int dataType;
    private long startTime;
    private long endTime;
    private String id;

    protected HealthData(int dataType, long startTime, long endTime) {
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

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
