/*
 * Declares a step listener interface that declares no methods.
 */
package com.pelvovik.listener;

public interface OnStepListener {
}
