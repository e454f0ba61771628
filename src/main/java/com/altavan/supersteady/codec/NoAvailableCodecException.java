package com.altavan.supersteady.codec;

/**
 * The phone has no codec that can encode or decode the video being converted; the message says
 * which one was looked for.
 */
public class NoAvailableCodecException extends RuntimeException {
    public NoAvailableCodecException(String message) {
        super(message);
    }
}
