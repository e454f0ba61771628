package com.dalrivio.publik.utils;

import java.util.UUID;

/**
 * Small helpers of the shared editor UI.
 */
public class Utils {

    /**
     * A name that no other file has, for an item that came without one.
     */
    public static String createFallbackName() {
        return UUID.randomUUID().toString();
    }

    /**
     * A suffix that makes a generated name differ from the ones made before it.
     */
    public static String createNameSuffix() {
        return String.valueOf(System.currentTimeMillis());
    }
}
