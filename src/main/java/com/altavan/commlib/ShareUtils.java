/*
 * Declares a public class that has no fields, methods or explicit constructors.
 */
package com.altavan.commlib;

public class ShareUtils {
}
