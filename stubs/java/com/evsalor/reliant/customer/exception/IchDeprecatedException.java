package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchDeprecatedException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchDeprecatedException extends RuntimeException {
    public IchDeprecatedException() {
    }

    public IchDeprecatedException(String message) {
        super(message);
    }
}
