/*
 * An unchecked exception, so callers aren't forced to catch it; it carries a message, a cause or
 * both.
 */
package com.alvaza.exception;

public class InvalidArgumentException extends RuntimeException {

    public InvalidArgumentException(String message) {
        super(message);
    }

    public InvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidArgumentException(Throwable cause) {
        super(cause);
    }
}
