/*
 * Stand-in for Huawei Health Kit: the phone's health app and its services are not served.
 */
package com.huawei.hms.hihealth.data;

import java.util.concurrent.TimeUnit;

/** A step count over a time span; its one field is "steps". */
public class SamplePoint {
    private final DataType dataType;
    private final long startMillis;
    private final long endMillis;
    private final int steps;

    public SamplePoint(DataType dataType, long startMillis, long endMillis, int steps) {
        this.dataType = dataType;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.steps = steps;
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public int getSteps() {
        return steps;
    }

    public Value getFieldValue(Field field) {
        return new Value(steps);
    }

    /** A field's value. */
    public static class Value {
        private final int value;

        Value(int value) {
            this.value = value;
        }

        public int asIntValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }
}
