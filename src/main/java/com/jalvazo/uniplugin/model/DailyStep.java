package com.jalvazo.uniplugin.model;

/**
 * One day's steps, written into the callback's "data" as {"timestamp":..., "step":...}.
 */
public class DailyStep {
    /** Start of the day in ms. */
    public long timestamp;
    public int step;
}
