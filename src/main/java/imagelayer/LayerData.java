/*
 * Holds one template layer: its kind, its name, the id of the asset or pre-composition it shows,
 * its frame span, its visibility key frames and its animated transform, all fixed at construction.
 * The owning Composition is kept alongside, and the nested Properties groups the layer's five
 * animated parameter sources.
 */
package imagelayer;

import java.util.ArrayList;
import java.util.List;

import composition.Composition;
import keyframe.Keyframe;
import param.ParamSource;

/**
 * One layer of an AE template: its kind, name, the asset or pre-composition it shows, its time
 * span (in frames), its visibility key frames and its animated transform.
 */
public class LayerData {

    /**
     * NULL here is a layer kind constant, distinct from a null layerType reference.
     */
    public enum LayerType {
        PRE_COMP, SOLID, IMAGE, NULL, SHAPE, TEXT, UNKNOWN
    }

    private final Composition composition;
    private final String name;
    /**
     * Id of the asset or pre-composition the layer shows; it is stored unchecked and may be null.
     */
    private final String refId;
    private final LayerType layerType;
    /**
     * In point, out point and startFrame are frame numbers stored as given, with no ordering check
     * between them.
     */
    private final float inPoint;
    private final float outPoint;
    private final float startFrame;
    private final List<Keyframe> keyframes;
    private final Properties properties;

    public LayerData(Composition composition, String name, String refId, LayerType layerType, float inPoint,
                     float outPoint, float startFrame, List<Keyframe> keyframes, Properties properties) {
        this.composition = composition;
        // A null name becomes the empty string, so getName never returns null.
        this.name = name == null ? "" : name;
        this.refId = refId;
        this.layerType = layerType;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
        this.startFrame = startFrame;
        // A null key-frame list becomes a new empty list, so getKeyframes never returns null; a
        // non-null list is kept as passed, not copied, so later changes made by the caller show
        // through.
        this.keyframes = keyframes == null ? new ArrayList<>() : keyframes;
        // properties may be null, so callers must check it before reading its sources.
        this.properties = properties;
    }

    public Composition getComposition() {
        return composition;
    }

    public String getName() {
        return name;
    }

    public String getRefId() {
        return refId;
    }

    public LayerType getLayerType() {
        return layerType;
    }

    public float getInPoint() {
        return inPoint;
    }

    public float getOutPoint() {
        return outPoint;
    }

    public float getStartFrame() {
        return startFrame;
    }

    /**
     * The visibility key frames: hidden before the in point, shown to the out point, hidden after.
     */
    public List<Keyframe> getKeyframes() {
        return keyframes;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * The layer's animated transform and outline.
     */
    public static class Properties {
        /**
         * Any of these sources may be null, because the constructor stores each one as passed.
         */
        private final ParamSource position;
        private final ParamSource scale;
        private final ParamSource rotation;
        private final ParamSource opacity;
        private final ParamSource shape;

        public Properties(ParamSource position, ParamSource scale, ParamSource rotation, ParamSource opacity,
                          ParamSource shape) {
            this.position = position;
            this.scale = scale;
            this.rotation = rotation;
            this.opacity = opacity;
            this.shape = shape;
        }

        public ParamSource getPosition() {
            return position;
        }

        public ParamSource getScale() {
            return scale;
        }

        public ParamSource getRotation() {
            return rotation;
        }

        public ParamSource getOpacity() {
            return opacity;
        }

        public ParamSource getShape() {
            return shape;
        }
    }
}
