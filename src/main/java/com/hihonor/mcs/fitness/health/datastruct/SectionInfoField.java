package com.hihonor.mcs.fitness.health.datastruct;

/**
 * The fields of data type 507.
 */
public class SectionInfoField {
}
