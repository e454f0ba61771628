/*
 * Holds one parsed AE template: pixel bounds, frame rate, frame span, top-level layers,
 * pre-composition layers by id and image assets by id. CompositionLoader fills the lists and maps
 * in place through the live collections the getters return. Durations are derived from the frame
 * span and the rate.
 */
package composition;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import imagelayer.LayerData;

/**
 * An AE template: its size, frame rate and frame span, its top layers, the layers of its
 * pre-compositions and its image assets.
 */
public class Composition {
    private final Rect bounds;
    private final float frameRate;
    private final float startFrame;
    private float endFrame;
    private final List<LayerData> layers = new ArrayList<>();
    private final Map<String, List<LayerData>> precomps = new HashMap<>();
    private final Map<String, ResourceRequest> resources = new HashMap<>();
    private float startOffset;
    private float timeScale = 1f;
    private int renderType;

    public Composition(int width, int height, float frameRate, float startFrame, float endFrame) {
        bounds = new Rect(0, 0, width, height);
        // A rate of zero or below becomes 30, so getDuration never divides by zero.
        this.frameRate = frameRate > 0 ? frameRate : 30f;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Rect getBounds() {
        return bounds;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public float getEndFrame() {
        return endFrame;
    }

    /**
     * Sets the length, in frames.
     */
    public void setDuration(float frames) {
        // Keeps the start and moves the end: a start of 10 with 60 frames gives an end of 70.
        endFrame = startFrame + frames;
    }

    /**
     * The length in milliseconds.
     */
    public float getDuration() {
        // Converts frames to milliseconds: 90 frames at 30 fps give 3000 ms. The result is
        // negative when the end lies before the start.
        return (endFrame - startFrame) / frameRate * 1000f;
    }

    public float getDurationMs() {
        return getDuration();
    }

    public List<LayerData> getLayers() {
        // The live list, not a copy; the loader adds the top layers straight into it.
        return layers;
    }

    /**
     * The layers of the pre-composition refId; null when there is none.
     */
    public List<LayerData> findLayers(String refId) {
        // A null id returns null without a lookup, the same as an id that has no pre-composition.
        return refId == null ? null : precomps.get(refId);
    }

    public Map<String, List<LayerData>> getPrecomps() {
        return precomps;
    }

    public Map<String, ResourceRequest> getResources() {
        return resources;
    }

    public float getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(float startOffset) {
        this.startOffset = startOffset;
    }

    public float getTimeScale() {
        return timeScale;
    }

    public int getRenderType() {
        return renderType;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }
}
