package com.jalvazo.uniplugin.model;

/**
 * One step segment recorded by the MIUI step provider.
 */
public class MiStep {
    private final long mBeginTime;
    private final int mSteps;

    public MiStep(long mBeginTime, int mSteps) {
        this.mBeginTime = mBeginTime;
        this.mSteps = mSteps;
    }

    public long getMBeginTime() {
        return mBeginTime;
    }

    public int getMSteps() {
        return mSteps;
    }
}
