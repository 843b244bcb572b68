package com.hihonor.mcs.fitness.health.internal.exception;

/**
 * Rejects an operation that the data type or the service does not allow, with its error code.
 */
public class IllegalOperationException extends Exception {
    private final int errorCode;

    public IllegalOperationException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
