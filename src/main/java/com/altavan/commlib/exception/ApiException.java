package com.altavan.commlib.exception;

/**
 * Unchecked exception carrying a numeric error code with a message. The message goes to
 * RuntimeException as well as errorMessage, so getMessage and getErrorMessage return the same
 * text.
 */
public class ApiException extends RuntimeException {

    public int errorCode;
    public String errorMessage;

    public ApiException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public ApiException(int errorCode, String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
