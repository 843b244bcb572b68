package com.hihonor.mcs.fitness.health.realtimedata;

/**
 * Marks a subscriber of a data type's real-time data; the Health service keeps it until it is
 * cancelled.
 */
public interface RealTimeDataListener {
}
