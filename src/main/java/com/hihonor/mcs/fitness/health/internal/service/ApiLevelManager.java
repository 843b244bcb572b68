/*
 * Maps each kit interface name to the lowest Health service API level that serves it. Callers ask
 * whether a name is known at all, and whether a given service level reaches that name's minimum;
 * the map is filled once in the constructor and only read afterwards.
 */
package com.hihonor.mcs.fitness.health.internal.service;

import java.util.HashMap;
import java.util.Map;

/**
 * The lowest Health service API level that serves each interface of the kit.
 */
public class ApiLevelManager {
    private static final ApiLevelManager INSTANCE = new ApiLevelManager();
    private final Map<String, Integer> minLevels = new HashMap<>();

    private ApiLevelManager() {
        minLevels.put("insertData", 1);
        minLevels.put("queryData", 1);
        minLevels.put("registerRealTimeListener", 2);
        minLevels.put("cancelRealTimeListener", 2);
        minLevels.put("registerGoalListener", 2);
        minLevels.put("unregisterGoalListener", 2);
    }

    public static ApiLevelManager getInstance() {
        return INSTANCE;
    }

    public boolean isApiSupported(String interfaceName) {
        return minLevels.containsKey(interfaceName);
    }

    public boolean isApiLevelSupported(String interfaceName, int versionLevel) {
        // An unknown name fails the first test, so the lookup never unboxes a missing value; e.g.
        // registerRealTimeListener gives false at level 1 and true at level 2, and insertData is
        // true from level 1.
        return isApiSupported(interfaceName) && versionLevel >= minLevels.get(interfaceName);
    }
}
