/*
 * Builds the field constraint map for swim frequency records, with three typed fields, and stores
 * it in the shared Field.DATA_FIELD_NAME registry under key 506.
 */
package com.hihonor.mcs.fitness.health.internal.datastruct;

import com.hihonor.mcs.fitness.health.datastruct.Field;
import com.hihonor.mcs.fitness.health.datastruct.SwimFrequencyField;
import com.hihonor.mcs.fitness.health.internal.utils.DataConstraint;

import java.util.HashMap;
import java.util.Map;

public class SwimFrequencyFieldInit extends SwimFrequencyField {
    /**
     * Has to run before anything reads key 506 from the registry. Each call builds a new map
     * rather than reusing one.
     */
    public static void registerSwimFrequencyConstraints() {
        Map<String, DataConstraint> fieldItems = new HashMap<String, DataConstraint>();
        fieldItems.put("swimFrequency", new DataConstraint("Integer", 0));
        fieldItems.put("timestamp", new DataConstraint("Long", 0));
        fieldItems.put("sportType", new DataConstraint("Integer", 0));
        Field.DATA_FIELD_NAME.put(506, fieldItems);
    }
}
