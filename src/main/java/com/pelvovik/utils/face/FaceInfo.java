/*
 * Collects the faces found in one frame and what each was recognized as, timestamped in seconds by
 * the caller.
 */
package com.pelvovik.utils.face;

import android.graphics.RectF;

import java.util.ArrayList;

public class FaceInfo {

    public float timestamp;

    public ArrayList faceKeys = new ArrayList<FaceKey>();

    public FaceInfo(int timestamp) {
        this.timestamp = timestamp;
    }

    public FaceInfo(float timestamp) {
        this.timestamp = timestamp;
    }

    public void addFaceKey(FaceKey key) {
        faceKeys.add(key);
    }

    /**
     * Returns the live list rather than a copy, so callers see later additions.
     */
    public ArrayList getFaceKeys() {
        return faceKeys;
    }

    /**
     * One detected face: the registry key it matched, its flipped 0..1 preview box and a tag; the
     * no-arg form leaves all three null for a face that matched nothing.
     */
    public static class FaceKey {
        public String faceKey;

        public RectF rect;

        public String tag;

        public FaceKey(String faceKey, RectF rect, String tag) {
            this.faceKey = faceKey;
            this.rect = rect;
            this.tag = tag;
        }

        public FaceKey() {
        }

        public String getTag() {
            return tag;
        }

        public String getFaceKey() {
            return faceKey;
        }

        public RectF getRect() {
            return rect;
        }
    }

}
