/*
 * Plain stand-in for a piece of the camera recorder's native scene (the layers it composes each
 * preview frame from), which is not in the tree. Written from its callers: it keeps the state
 * they set; nothing is composed or drawn.
 */
package com.alvaza.recorder.modal;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.RecorderPreviewUtil;

import java.util.List;

/**
 * One layer of the recorder's preview: the editor object it shows, whether it shows, how far
 * its animation is, and where it is placed.
 */
public class RecorderFrame {
    /**
     * Models one layer of the camera preview as plain state: the editor object M it wraps, a
     * visibility flag, an animation progress, a rotation angle, clip and show rectangles, an
     * intrinsic size and the group it sits in. Static factories build each kind of layer. Of those
     * here, only the BelveZa, image and beauty factories record a size, and the particle factory
     * wraps the given effect itself while the others wrap a new MGroup. destroy() runs release()
     * and then detachPreview(), which asks the owning RecorderPreviewUtil to remove the layer.
     * BeautyFrame adds mirroring flags and a BeautyState that each filter setter rewrites.
     */
    protected final M internal;
    protected final RecorderPreviewUtil owner;
    private boolean visible = true;
    private float progress;
    private int angle;
    private Rect clipRect;
    private Rect showRect;
    private int width;
    private int height;
    /**
     * Package-private so that GroupFrame's constructor can set it when it wraps this layer. It
     * stays null for a layer that is not grouped.
     */
    GroupFrame parent;

    /**
     * Protected, so layers come from the factories or from subclasses. owner may be null, in which
     * case detachPreview does nothing.
     */
    protected RecorderFrame(M internal, RecorderPreviewUtil owner) {
        this.internal = internal;
        this.owner = owner;
    }

    public static BelveZaLayer createBelveZa(int width, int height, RecorderPreviewUtil owner) {
        BelveZaLayer layer = new BelveZaLayer(owner);
        layer.setIntrinsicSize(width, height);
        return layer;
    }

    public static RecorderFrame createImageFrame(int width, int height, RecorderPreviewUtil owner) {
        RecorderFrame frame = new RecorderFrame(new MGroup(), owner);
        frame.setIntrinsicSize(width, height);
        return frame;
    }

    public static RecorderFrame createBlendFrame(int maskType, int alphaMode, int chromaColor, RecorderPreviewUtil owner) {
        return new RecorderFrame(new MGroup(), owner);
    }

    public static RecorderFrame createParticleFrame(ParticleEffect effect, RecorderPreviewUtil owner) {
        return new RecorderFrame(effect, owner);
    }

    public static RecorderFrame createWatermarkFrame(Context context, Watermark watermark, RecorderPreviewUtil owner) {
        return new RecorderFrame(new MGroup(), owner);
    }

    public M getInternalFrame() {
        return internal;
    }

    /**
     * The object the native side is handed.
     */
    public Object getNativeFrame() {
        // Returns the same object as getInternalFrame.
        return internal;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public Rect getClipRect() {
        return clipRect;
    }

    public void setClipRect(Rect clipRect) {
        // Stores a copy, so later changes to the caller's Rect do not move the layer. getClipRect
        // hands out that stored copy itself, so changes made through it do.
        this.clipRect = clipRect == null ? null : new Rect(clipRect);
    }

    public Rect getShowRect() {
        return showRect;
    }

    public void setShowRect(Rect showRect) {
        // Copies the rectangle the same way as setClipRect; null clears the show rectangle.
        this.showRect = showRect == null ? null : new Rect(showRect);
    }

    public void setIntrinsicSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public GroupFrame getParent() {
        return parent;
    }

    /**
     * Takes this layer off the preview.
     */
    public void detachPreview() {
        // With a null owner, destroy() only hides the layer.
        if (owner != null) {
            owner.removeLayer(this);
        }
    }

    public void release() {
        // Only hides the layer; the wrapped M, the size and the rectangles are kept.
        visible = false;
    }

    /**
     * Releases the layer and takes it off the preview.
     */
    public void destroy() {
        // Runs first, so the layer is already hidden when the owner is asked to remove it.
        release();
        detachPreview();
    }

    /**
     * The camera's own layer: its size, rotation and mirroring, and the beauty settings applied
     * to it.
     */
    public static class BeautyFrame extends RecorderFrame {
        private boolean flipped;
        /**
         * Never replaced. getBeautyState returns this live object, and BeautyState.copy() is what
         * gives a snapshot that later setter calls do not change.
         */
        private BeautyState beautyState = new BeautyState();
        private float beautyLevel;
        private boolean flipHorizontal;
        private boolean flipVertical;

        protected BeautyFrame(RecorderPreviewUtil owner) {
            super(new MGroup(), owner);
        }

        public static BeautyFrame createBeautyFrame(int width, int height, RecorderPreviewUtil owner) {
            BeautyFrame frame = new BeautyFrame(owner);
            frame.setIntrinsicSize(width, height);
            return frame;
        }

        public boolean isFlipped() {
            return flipped;
        }

        public void setFlipped(boolean flipped) {
            this.flipped = flipped;
        }

        public BeautyState getBeautyState() {
            return beautyState;
        }

        public void setSkinBeauty(VisualFilterConfig.SkinBeauty config) {
            beautyState.setSkinBeauty(config);
        }

        public void setSkinBeautyEnabled(boolean enabled) {
            beautyState.setSkinBeautyEnabled(enabled);
        }

        public void setFaceAdjustment(VisualFilterConfig.FaceAdjustment config) {
            beautyState.setFaceAdjustment(config);
        }

        public void setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra config) {
            beautyState.setFaceAdjustmentExtra(config);
        }

        public void setBeautyLevel(float level) {
            beautyLevel = level;
        }

        public float getBeautyLevel() {
            return beautyLevel;
        }

        /**
         * A LUT filter read from a file or asset path; it replaces the filters.
         */
        public void setFilterFile(Context context, String path) {
            // Clearing first makes the LUT the only filter, dropping any set by setFilterConfig or
            // setToneList. A null path leaves the list empty, which removes every filter.
            beautyState.getFilterList().clear();
            if (path != null) {
                beautyState.getFilterList().add(new VisualFilterConfig(VisualFilterConfig.FILTER_ID_LOOKUP, path));
            }
        }

        public void setFilterConfig(VisualFilterConfig config) {
            // Follows the same replace rule as setFilterFile: one config becomes the whole list,
            // and null empties it.
            beautyState.getFilterList().clear();
            if (config != null) {
                beautyState.getFilterList().add(config);
            }
        }

        public void setToneList(List<VisualFilterConfig> configs) {
            beautyState.getFilterList().clear();
            // Copies the elements, so later changes to the caller's list are not seen. For
            // example, passing three configs gives a list of exactly those three.
            if (configs != null) {
                beautyState.getFilterList().addAll(configs);
            }
        }

        public void setExtraDraw(boolean flipHorizontal, boolean flipVertical) {
            // These are kept apart from the flipped flag that setFlipped sets, and neither call
            // changes the other's values.
            this.flipHorizontal = flipHorizontal;
            this.flipVertical = flipVertical;
        }
    }
}
