/*
 * Holds the health data list that insertData passes to the DataManager.
 */
package com.hihonor.mcs.fitness.health.internal.client;

import com.hihonor.mcs.fitness.health.data.HealthData;

import java.util.List;

public class DataInsertRequest {
    public List<? extends HealthData> healthDataList;
}
