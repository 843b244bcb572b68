package com.hihonor.mcs.fitness.health.data;

import java.util.HashMap;
import java.util.Map;

/**
 * A sample with named field values, such as "steps".
 */
public class SampleData extends HealthData {
    private final Map<String, Integer> values = new HashMap<>();

    public SampleData(int dataType, long startTime, long endTime) {
        super(dataType, startTime, endTime);
    }

    public void setInteger(String field, int value) {
        values.put(field, value);
    }

    /** Returns the field's value, or null when the sample has none. */
    public Integer getInteger(String field) {
        return values.get(field);
    }
}
