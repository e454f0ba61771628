/*
 * Loads an APNG file through ExtAPNGDecoder with a key, and keeps its frame list plus the
 * per-frame and total durations.
 */
package com.dalrivio.publik.model;

import com.alvaza.apng.animation.apng.decode.ExtAPNGDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApngInfo {
    public List frameList = new ArrayList();
    public float itemDuration;
    public float duration;

    /**
     * Decoding runs immediately in the constructor. The decoder's per-frame value is divided by
     * 1000, so 40 gives 0.04. The total is that value times the frame count, so 25 frames gives
     * 0.04 × 25 = 1.0.
     */
    public ApngInfo(File file, String key) {
        ExtAPNGDecoder extAPNGDecoder = new ExtAPNGDecoder(file.getAbsolutePath(), key);
        frameList = extAPNGDecoder.getFrameList();
        itemDuration = extAPNGDecoder.getItemDuration() / 1000f;
        duration = itemDuration * frameList.size();
    }

    /**
     * Factory that only calls the constructor.
     */
    public static ApngInfo create(File file, String key) {
        return new ApngInfo(file, key);
    }

    public List getFrameList() {
        return frameList;
    }

    public float getItemDuration() {
        return itemDuration;
    }

    @Override
    public String toString() {
        return "ApngInfo{" +
                ", itemDuration=" + itemDuration +
                ", duration=" + duration +
                ", frameList=" + frameList +
                '}';
    }
}
