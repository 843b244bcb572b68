/*
 * Describes the allowed values of one field, chosen by mode: either an inclusive numeric range or
 * a set of enumerated integers.
 */
package com.hihonor.mcs.fitness.health.internal.utils;

public class DataConstraint {
  private static final String TAG = "DataConstraint";

  public String typeName;

  public int minValue = 0;

  public long maxValue = Integer.MAX_VALUE;

  public int[] enumValues;

  public int mode;

  public DataConstraint(String typeName, int mode) {
    this.typeName = typeName;
    this.mode = mode;
    // The upper bound widens from Integer.MAX_VALUE to Long.MAX_VALUE only when typeName is
    // exactly "Long".
    if ("Long".equals(typeName)) {
      this.maxValue = Long.MAX_VALUE;
    }
  }

  /**
   * Mode 0 tests minValue <= value <= maxValue. Mode 1 truncates value toward zero, so 3.9 becomes
   * 3, then looks for it in enumValues, which must be set first. Any other mode rejects every
   * value.
   */
  public boolean accepts(double value) {
    switch (this.mode) {
      case 0:
        return value >= this.minValue && value <= this.maxValue;
      case 1:
        int intValue = (int) value;
        for (int i = 0; i < this.enumValues.length; i++) {
          if (intValue == this.enumValues[i]) {
            return true;
          }
        }
        break;
      default:
        break;
    }
    return false;
  }
}
