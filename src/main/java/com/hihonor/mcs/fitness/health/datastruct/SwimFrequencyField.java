package com.hihonor.mcs.fitness.health.datastruct;

/**
 * The fields of data type 506.
 */
public class SwimFrequencyField {
}
