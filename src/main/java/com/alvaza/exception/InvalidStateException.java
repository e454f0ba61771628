/*
 * A checked exception that carries only a message and no cause.
 */
package com.alvaza.exception;

public class InvalidStateException extends Exception {

    public InvalidStateException(String message) {
        super(message);
    }
}
