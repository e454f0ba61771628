/*
 * Receives a VirtualVideo once a cover is ready.
 */
package com.pelvovik.listener;

import com.alvaza.VirtualVideo;

public interface CoverCallback {
    void onCoverReady(VirtualVideo video);
}
