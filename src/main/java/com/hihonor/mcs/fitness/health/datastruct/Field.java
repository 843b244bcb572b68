/*
 * Keeps the field constraints in a concurrent map keyed by data type, then field name, filled by
 * the three register calls in the static block on first use of the class.
 */
package com.hihonor.mcs.fitness.health.datastruct;

import com.hihonor.mcs.fitness.health.internal.datastruct.SwimFrequencyFieldInit;
import com.hihonor.mcs.fitness.health.internal.datastruct.SwimSectionInfoFieldInit;
import com.hihonor.mcs.fitness.health.internal.datastruct.SwimmingSpeedFieldInit;
import com.hihonor.mcs.fitness.health.internal.utils.DataConstraint;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The value constraints of each data type's fields, by data type and field name.
 */
public class Field {
    /**
     * Declared before the static block, so the map exists when the register calls run.
     */
    public static final Map<Integer, Map<String, DataConstraint>> DATA_FIELD_NAME = new ConcurrentHashMap<>();

    static {
        SwimmingSpeedFieldInit.registerSwimmingSpeedConstraints();
        SwimFrequencyFieldInit.registerSwimFrequencyConstraints();
        SwimSectionInfoFieldInit.registerSwimSectionConstraints();
    }
}
