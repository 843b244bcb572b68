package com.hihonor.mcs.fitness.health.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A record, such as a workout, with its detail samples by detail data type.
 */
public class SampleRecord extends HealthData {
    private final Map<Integer, List<SampleData>> detailMap = new HashMap<>();

    public SampleRecord(int dataType, long startTime, long endTime) {
        super(dataType, startTime, endTime);
    }

    public Map<Integer, List<SampleData>> getDetailMap() {
        return detailMap;
    }
}
