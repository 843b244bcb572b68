package com.hihonor.mcs.fitness.health.exception;

/**
 * A failed Health Kit call, with its error code (1000xx).
 */
public class HealthKitException extends RuntimeException {
    private final int errorCode;

    public HealthKitException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
