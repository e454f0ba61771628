package com.pelvovik.model;

/**
 * A failure with a code: -1 no data, 2 no audio, 3 unknown, 6 and 7 recognition failed or
 * cancelled, 8 model not loaded; other codes come from the recognition service.
 */
public class CustomException extends Exception {
    private final int code;

    public CustomException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
