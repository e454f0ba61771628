/*
 * Written from its callers for the face-inference layer, whose native part is not in the tree.
 */
package com.alvaza.infer.internal.base;

/**
 * What inference is fed: single images, video frames in order, or a live camera stream.
 */
public enum RunningMode {
    IMAGE, VIDEO, LIVE_STREAM
}
