/*
 * Notified when a collage is changed, removed or added.
 */
package com.pelvovik.listener;

public interface OnCollageListener {
    void onCollageChanged();

    void onCollageRemove();

    void onCollageAdd();
}
