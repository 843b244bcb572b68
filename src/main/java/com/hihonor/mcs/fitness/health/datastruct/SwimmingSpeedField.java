package com.hihonor.mcs.fitness.health.datastruct;

/**
 * The fields of data type 505.
 */
public class SwimmingSpeedField {
}
