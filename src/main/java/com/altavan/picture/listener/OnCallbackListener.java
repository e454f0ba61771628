package com.altavan.picture.listener;

/**
 * Single-method callback that hands one value of type T to the listener.
 */
public interface OnCallbackListener<T> {
    /**
     * Callback to T
     */
    void onCall(T t);
}
