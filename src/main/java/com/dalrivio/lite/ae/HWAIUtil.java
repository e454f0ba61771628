/*
 * A deprecated class whose only method, init, does nothing.
 */
package com.dalrivio.lite.ae;

/**
 * 智能ai
 */
@Deprecated
public class HWAIUtil {
    public static void init() {}
}
