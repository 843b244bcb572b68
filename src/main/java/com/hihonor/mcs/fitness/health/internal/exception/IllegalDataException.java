package com.hihonor.mcs.fitness.health.internal.exception;

/**
 * Rejects data that breaks a rule, such as a time out of range, with its error code.
 */
public class IllegalDataException extends Exception {
    private final int errorCode;

    public IllegalDataException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
