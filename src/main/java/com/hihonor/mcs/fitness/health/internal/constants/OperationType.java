package com.hihonor.mcs.fitness.health.internal.constants;

/**
 * Maps data type codes to their operation categories, the bits of the operations each type
 * allows. The branches do not overlap, so their order does not change the result.
 */
public class OperationType {
    /** Returns the category code for a data type, or 0 if the type is not listed. */
    public static int getOperationCategory(int dataType) {
        if (dataType == 23 || dataType == 21 || dataType == 26) {
            return 32;
        }
        if (dataType == 3 || dataType == 4 || dataType == 5 || dataType == 10 || dataType == 8 || dataType == 11) {
            return 31;
        }
        if (dataType == 6 || dataType == 9 || dataType == 7) {
            return 95;
        }
        if (dataType == 402) {
            return 8;
        }
        if (dataType == 551 || dataType == 552 || dataType == 553 || dataType == 554 || dataType == 557 || dataType == 558 || dataType == 559) {
            return 27;
        }
        // Types 14 to 19 share category 31 with the earlier group, and 202 to 211 share category 8
        // with 402.
        if (dataType == 14 || dataType == 15 || dataType == 16 || dataType == 17 || dataType == 18 || dataType == 19) {
            return 31;
        }
        if (dataType == 202 || dataType == 203 || dataType == 204 || dataType == 205
                || dataType == 206 || dataType == 207 || dataType == 208 || dataType == 209 || dataType == 210 || dataType == 211) {
            return 8;
        }
        // Any unlisted code, including negative values, falls through to 0.
        return 0;
    }
}
