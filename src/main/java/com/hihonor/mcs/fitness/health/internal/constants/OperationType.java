package com.hihonor.mcs.fitness.health.internal.constants;

/**
 * Maps operation type codes to category codes. The branches do not overlap, so their order does
 * not change the result.
 */
public class OperationType {
    /** Returns the category code for an operation type, or 0 if the type is not listed. */
    public static int getOperationCategory(int operationType) {
        if (operationType == 23 || operationType == 21 || operationType == 26) {
            return 32;
        }
        if (operationType == 3 || operationType == 4 || operationType == 5 || operationType == 10 || operationType == 8 || operationType == 11) {
            return 31;
        }
        if (operationType == 6 || operationType == 9 || operationType == 7) {
            return 95;
        }
        if (operationType == 402) {
            return 8;
        }
        if (operationType == 551 || operationType == 552 || operationType == 553 || operationType == 554 || operationType == 557 || operationType == 558 || operationType == 559) {
            return 27;
        }
        // Types 14 to 19 share category 31 with the earlier group, and 202 to 211 share category 8
        // with 402.
        if (operationType == 14 || operationType == 15 || operationType == 16 || operationType == 17 || operationType == 18 || operationType == 19) {
            return 31;
        }
        if (operationType == 202 || operationType == 203 || operationType == 204 || operationType == 205
                || operationType == 206 || operationType == 207 || operationType == 208 || operationType == 209 || operationType == 210 || operationType == 211) {
            return 8;
        }
        // Any unlisted code, including negative values, falls through to 0.
        return 0;
    }
}
