/*
 * Builds the constraint map for swimming speed records and stores it in the shared
 * Field.DATA_FIELD_NAME registry under key 505.
 */
package com.hihonor.mcs.fitness.health.internal.datastruct;

import com.hihonor.mcs.fitness.health.datastruct.Field;
import com.hihonor.mcs.fitness.health.datastruct.SwimmingSpeedField;
import com.hihonor.mcs.fitness.health.internal.utils.DataConstraint;

import java.util.HashMap;
import java.util.Map;

public class SwimmingSpeedFieldInit extends SwimmingSpeedField {
    public static void registerSwimmingSpeedConstraints() {
        Map<String, DataConstraint> fieldItems = new HashMap<String, DataConstraint>();
        // speed is the only field here typed Float. timestamp uses Long, as in the swim frequency
        // registration.
        fieldItems.put("speed", new DataConstraint("Float", 0));
        fieldItems.put("timestamp", new DataConstraint("Long", 0));
        fieldItems.put("sportType", new DataConstraint("Integer", 0));
        Field.DATA_FIELD_NAME.put(505, fieldItems);
    }
}
