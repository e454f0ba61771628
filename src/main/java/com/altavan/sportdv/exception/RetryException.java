/*
 * Unchecked exception that carries only an integer error code. No message is passed, so getMessage
 * returns null.
 */
package com.altavan.sportdv.exception;

public class RetryException extends RuntimeException {
    public int errorCode;

    public RetryException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
