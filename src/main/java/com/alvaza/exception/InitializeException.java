/*
 * A checked exception for setup failures, carrying a message, a cause or both.
 */
package com.alvaza.exception;

public class InitializeException extends Exception {

    public InitializeException(String message) {
        super(message);
    }

    public InitializeException(String message, Throwable cause) {
        super(message, cause);
    }

    public InitializeException(Throwable cause) {
        super(cause);
    }
}
