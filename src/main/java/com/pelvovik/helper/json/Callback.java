/*
 * Declares a public interface in this package with no methods.
 */
package com.pelvovik.helper.json;

public interface Callback {
}
