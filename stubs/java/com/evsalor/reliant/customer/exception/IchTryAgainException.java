package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchTryAgainException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchTryAgainException extends RuntimeException {
    public IchTryAgainException() {
    }

    public IchTryAgainException(String message) {
        super(message);
    }
}
