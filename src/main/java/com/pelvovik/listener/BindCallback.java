/*
 * Supplies a string through its single getText method.
 */
package com.pelvovik.listener;

public interface BindCallback {
    String getText();
}
