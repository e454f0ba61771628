package com.evsalor.control.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchStorageFormatException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchStorageFormatException extends RuntimeException {
    public IchStorageFormatException() {
    }

    public IchStorageFormatException(String message) {
        super(message);
    }
}
