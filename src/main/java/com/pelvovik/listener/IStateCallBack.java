/*
 * Answers whether something is locked through one boolean query.
 */
package com.pelvovik.listener;

public interface IStateCallBack {
    boolean isLocked();
}
