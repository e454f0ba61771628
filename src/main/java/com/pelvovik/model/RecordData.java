/*
 * Holds a recorded clip's path, its start time in milliseconds, its display rectangle and an
 * optional chroma key, and turns them into a timeline collage.
 */
package com.pelvovik.model;

import android.graphics.RectF;

import com.pelvovik.utils.Utils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;

public class RecordData {

    private final String path;

    private final int start;

    private final RectF showRectF;

    private VisualFilterConfig.ChromaKey chromaKey;

    public RecordData(String path, int start, RectF showRectF) {
        this.path = path;
        this.start = start;
        this.showRectF = showRectF;
    }

    /**
     * Builds a new CollageInfo each call, or returns null when MediaObject rejects the path. The
     * clip spans 0 to its own duration, then is offset by start converted to seconds; an unset
     * chroma key is passed on as null.
     */
    public CollageInfo getCollageInfo() {
        MediaObject mediaObject;
        try {
            mediaObject = new MediaObject(path);
        } catch (InvalidArgumentException e) {
            return null;
        }
        CollageInfo info = new CollageInfo(mediaObject, null);
        mediaObject.setShowRectF(showRectF);
        mediaObject.setBlendEnabled(true);
        info.updateLineTime(0, mediaObject.getDuration());
        info.offset(Utils.intMillisToSeconds(start));
        info.getMediaObject().setChromaKey(chromaKey);
        return info;
    }

    public void setChromaKey(VisualFilterConfig.ChromaKey chromaKey) {
        this.chromaKey = chromaKey;
    }

    public String getPath() {
        return path;
    }

    public int getStart() {
        return start;
    }
}
