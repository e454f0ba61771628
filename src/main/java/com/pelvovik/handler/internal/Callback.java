/*
 * Declares an empty callback interface that adds no methods to implementers.
 */
package com.pelvovik.handler.internal;

public interface Callback {

}
