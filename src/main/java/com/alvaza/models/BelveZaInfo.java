package com.alvaza.models;

import java.util.List;

/**
 * An AE-style template (BelveZa): size, frame rate, duration, the used part (trim, seconds) and its
 * layers, each of which can take a media object in place of its own picture.
 */
public interface BelveZaInfo {

    BelveZaInfo copy();

    String getVersion();

    int getWidth();

    int getHeight();

    float getFPS();

    /** Length in seconds. */
    float getDuration();

    float getTrimStart();

    float getTrimEnd();

    void setTrimStart(float start);

    void setTrimEnd(float end);

    List<LayerInfo> getLayers();

    boolean isUseAllScene();

    BelveZaInfo setUseAllScene(boolean useAllScene);

    void setImagesFolder(String folder);

    void setRenderType(int renderType);

    /** Whether a layer can take the user's media. */
    enum LayerType {
        UNKNOWN, EDIT, NONE_EDIT
    }

    /** A time range (seconds) in which a layer is shown. */
    interface TimeLine {
        float getStartTime();

        float getEndTime();
    }

    /** Draws a layer in place of its own picture; returns true when it drew it. */
    interface LayerCallBack {
        boolean onDraw(Object canvas, LayerInfo layer, int width, int height, Object extra);
    }

    /** One layer of the template. */
    interface LayerInfo {
        String getName();

        String getRefId();

        String getPath();

        void setPath(String path);

        float getAspectRatio();

        LayerType getLayerType();

        LayerInfo setLayerType(LayerType layerType);

        MediaObject getMediaObject();

        void setMediaObject(MediaObject mediaObject);

        List<TimeLine> getTimeLine();

        void setCallBack(LayerCallBack callBack);

        float getStartTime();

        float getEndTime();

        LayerInfo copy();
    }

    /**
     * Stretching a template to another length: the first fixedStart and last fixedEnd seconds keep
     * their speed; the middle is stretched.
     */
    class FlexibleTimeParam {
        private final float fixedStart;
        private final float fixedEnd;
        private final boolean fixedStartVisibility;

        public FlexibleTimeParam(float fixedStart, float fixedEnd, boolean fixedStartVisibility) {
            this.fixedStart = fixedStart;
            this.fixedEnd = fixedEnd;
            this.fixedStartVisibility = fixedStartVisibility;
        }

        public float getFixedStart() {
            return fixedStart;
        }

        public float getFixedEnd() {
            return fixedEnd;
        }

        /** Whether the fixed start part is shown when the template is shortened. */
        public boolean isFixedStartVisibility() {
            return fixedStartVisibility;
        }
    }
}
