/*
 * Builds the constraint map for swim section records, with eight fields, and stores it in the
 * shared Field.DATA_FIELD_NAME registry under key 507, where lookups by that key find it.
 */
package com.hihonor.mcs.fitness.health.internal.datastruct;

import com.hihonor.mcs.fitness.health.datastruct.Field;
import com.hihonor.mcs.fitness.health.datastruct.SectionInfoField;
import com.hihonor.mcs.fitness.health.internal.utils.DataConstraint;

import java.util.HashMap;
import java.util.Map;

public class SwimSectionInfoFieldInit extends SectionInfoField {
    public static void registerSwimSectionConstraints() {
        Map<String, DataConstraint> fieldItems = new HashMap<String, DataConstraint>();
        // Only swimType gets a constraint with second argument 1 and an enumValues array. The
        // other seven fields all use plain Integer constraints with 0.
        DataConstraint dataCon = new DataConstraint("Integer", 1);
        // The array is assigned directly to the field, so the constraint holds this exact array
        // and not a copy.
        int[] enumItems = {1, 1, 1, 1, 1};
        dataCon.enumValues = enumItems;
        fieldItems.put("swimType", dataCon);
        fieldItems.put("distance", new DataConstraint("Integer", 0));
        fieldItems.put("pace", new DataConstraint("Integer", 0));
        fieldItems.put("pointIndex", new DataConstraint("Integer", 0));
        fieldItems.put("sectionIndex", new DataConstraint("Integer", 0));
        fieldItems.put("sectionNum", new DataConstraint("Integer", 0));
        fieldItems.put("swimPullTimes", new DataConstraint("Integer", 0));
        fieldItems.put("swimTime", new DataConstraint("Integer", 0));

        Field.DATA_FIELD_NAME.put(507, fieldItems);
    }

}
