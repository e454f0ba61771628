package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchNoSuchFileException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchNoSuchFileException extends RuntimeException {
    public IchNoSuchFileException() {
    }

    public IchNoSuchFileException(String message) {
        super(message);
    }
}
