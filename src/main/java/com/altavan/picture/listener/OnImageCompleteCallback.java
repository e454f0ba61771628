/*
 * Two-outcome callback: onComplete when the task finishes, onCancel when it is cancelled.
 */
package com.altavan.picture.listener;

public interface OnImageCompleteCallback {
    void onComplete();

    void onCancel();
}
