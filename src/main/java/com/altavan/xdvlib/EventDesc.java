package com.altavan.xdvlib;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the camera's message types for the log lines of RxXdvMsg; a type without a name logs
 * as null.
 */
public final class EventDesc {
    public static final Map<Integer, String> eventMap = new HashMap<>();

    private EventDesc() {
    }
}
