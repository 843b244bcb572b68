package com.hihonor.mcs.fitness.health.goals;

/**
 * A goal on one data type: the subscribe type (10000 a free target, 10001 a fixed one) and its
 * target value.
 */
public class GoalRequest {
    private final int dataType;
    private final int subscribeType;
    private final int targetValue;

    public GoalRequest(int dataType, int subscribeType, int targetValue) {
        this.dataType = dataType;
        this.subscribeType = subscribeType;
        this.targetValue = targetValue;
    }

    public int getDataType() {
        return dataType;
    }

    public int getSubscribeType() {
        return subscribeType;
    }

    public int getTargetValue() {
        return targetValue;
    }
}
