package com.dalrivio.publik.utils;

import com.alvaza.VirtualVideo;
import com.pelvovik.model.CollageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the collages (pictures in picture) laid on the video being edited for the screens that
 * add, change and remove them; recycle() forgets them when a screen closes. Written from its
 * callers: only the members that the build's callers use.
 */
public class CollageManager {

    private static final List<CollageInfo> collages = new ArrayList<>();

    public static void recycle() {
        collages.clear();
    }

    /** Lays each collage's picture on the video as a picture in picture. */
    public static void addCollages(VirtualVideo video, List<CollageInfo> list) {
        for (CollageInfo info : list) {
            video.addPIPMediaObject(info.getMediaObject());
        }
    }
}
