/*
 * Stand-in for Huawei Health Kit: the phone's health app and its services are not served.
 */
package com.huawei.hms.hihealth.options;

import com.huawei.hms.hihealth.data.DataType;

import java.util.concurrent.TimeUnit;

public class ReadOptions {
    private DataType dataType;
    private long startMillis;
    private long endMillis;

    public DataType getDataType() {
        return dataType;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public static class Builder {
        private final ReadOptions options = new ReadOptions();

        public Builder read(DataType dataType) {
            // Keeps only the last type given, while the real builder collects each type passed to
            // read.
            options.dataType = dataType;
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            options.startMillis = unit.toMillis(start);
            options.endMillis = unit.toMillis(end);
            return this;
        }

        public ReadOptions build() {
            return options;
        }
    }
}
