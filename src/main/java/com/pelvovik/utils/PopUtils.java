/*
 * An empty public class that declares no fields or methods.
 */
package com.pelvovik.utils;

public class PopUtils {
}
