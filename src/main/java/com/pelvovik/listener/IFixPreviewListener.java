package com.pelvovik.listener;

/**
 * Told when the preview's resources have been fixed up.
 */
public interface IFixPreviewListener {
    void onComplete();
}
