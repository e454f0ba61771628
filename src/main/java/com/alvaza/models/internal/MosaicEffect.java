/*
 * Builds a mosaic or blur effect over a region for a span of time. The constructor ties a group to
 * the given timeline, and createBlend then attaches a blend visual whose source filter is chosen
 * by type and strength value. render hands the timeline and a rectangle to EffectRenderer, and
 * recycle releases the group, the timeline and the blend visual.
 */
package com.alvaza.models.internal;

import android.graphics.RectF;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.VisualFilterConfig;

import belveza.EffectRenderer;

public class MosaicEffect {
    /**
     * Transient fields are skipped by Java serialization.
     */
    private transient SEO timeline;
    private transient MGroup group;
    private int lineFrom, lineTo;
    private BlendVisualM blendVisual;
    private float value = 0.5f;
    private DewatermarkObject.Type type;

    private MosaicEffect() {
    }

    public void render(int zIndex, BaseVirtual.Size size, RectF rectF) {
        EffectRenderer.applyRect(timeline, zIndex, size, rectF);
    }

    public void recycle() {
        if (group != null) {
            group.clear();
            group = null;
        }
        // The timeline is recycled but its reference is kept, so getTimeline still returns it.
        if (timeline != null) {
            timeline.recycle();
        }
        if (blendVisual != null) {
            blendVisual.recycle();
            blendVisual = null;
        }
    }

    @Override
    public String toString() {
        return "ExtMosaic{" +
                "hash=" + hashCode() +
                ", mMGroup=" + group +
                ", lineFrom=" + lineFrom +
                ", lineTo=" + lineTo +
                ", value=" + value +
                '}';
    }

    public MosaicEffect(SEO timeline, int from, int to, DewatermarkObject.Type type, float value) {
        this.timeline = timeline;
        // The timeline gets the span's length starting at 0, while the blend visual built in
        // createBlend uses the absolute range: from 5 and to 12 give 0..7 and 5..12.
        this.timeline.setTimelineRange(0, to - from);
        group = new MGroup(this.timeline);
        this.lineFrom = from;
        this.lineTo = to;
        this.value = value;
        this.type = type;
    }

    /**
     * Must follow construction, and getBlendVisual returns null until it runs. The blur type
     * selects one filter id and every other type selects the other.
     */
    public void createBlend() {
        VisualFilterConfig blur = new VisualFilterConfig(type == DewatermarkObject.Type.blur ?
                65548 : 65554);
        blur.setDefaultValue(value);
        blendVisual = new BlendVisualM(4, group);
        blendVisual.setTimelineRange(lineFrom, lineTo);
        blendVisual.setBlendSourceFilterType(blur.getId(), blur.build());
    }

    public BlendVisualM getBlendVisual() {
        return blendVisual;
    }

    public SEO getTimeline() {
        return timeline;
    }
}
