package com.hihonor.mcs.fitness.health.constants;

import com.hihonor.mcs.fitness.health.internal.constants.OperationType;

public class DataType {
    /**
     * Returns 1 for a sample data type, 2 for a record type (the types whose details are samples),
     * and 0 for a type the kit does not know.
     */
    public static int getSampleType(int dataType) {
        int category = OperationType.getOperationCategory(dataType);
        if (category == 0) {
            return 0;
        }
        return category == 27 ? 2 : 1;
    }
}
