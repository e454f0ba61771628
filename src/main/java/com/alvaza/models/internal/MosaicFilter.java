/*
 * Builds a mosaic or blur layer over a span of the main timeline from an SEO image object. The
 * constructor sizes the SEO to the span length and wraps it in an MGroup; setupBlend must then be
 * called to create the blend visual, which stays null until then, and release frees the group, the
 * SEO and the blend.
 */
package com.alvaza.models.internal;

import android.graphics.RectF;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.VisualFilterConfig;

import timeline.CaptionLayerBuilder;

public class MosaicFilter {
    private float strength = 0.5f;
    private SEO timeline;
    private MGroup group;
    //由setupBlend()创建
    private BlendVisualM blendVisual;
    private int lineFrom;
    private int lineTo;
    private DewatermarkObject.Type type;

    private MosaicFilter() {
    }

    public MosaicFilter(SEO imageObject, int from, int to, DewatermarkObject.Type type, float strength
    ) {
        this.timeline = imageObject;
        // The SEO's own range starts at 0 while the blend later keeps the absolute span, e.g. from
        // 2000 and to 5000 give the SEO 0 to 3000 and the blend 2000 to 5000.
        this.timeline.setTimelineRange(0, to - from);
        group = new MGroup(this.timeline);
        this.lineFrom = from;
        this.lineTo = to;
        this.strength = strength;
        this.type = type;
    }

    public void applyRegion(int filter, BaseVirtual.Size size, RectF rectF) {
        CaptionLayerBuilder.applyStaticShow(timeline, filter, size, rectF);
    }

    public BlendVisualM getBlendVisual() {
        return blendVisual;
    }

    public SEO getTimeline() {
        return timeline;
    }

    public void release() {
        if (null != group) {
            group.clear();
            group = null;
        }
        if (null != timeline) {
            timeline.recycle();
        }
        if (null != blendVisual) {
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
                ", value=" + strength +
                '}';
    }

    public void setupBlend() {
        // The blur type selects one filter constant and every other type the other; the strength
        // becomes the config's default value.
        int filterType = type == DewatermarkObject.Type.blur ? 65548 : 65554;
        VisualFilterConfig config = new VisualFilterConfig(filterType);
        config.setDefaultValue(strength);

        this.blendVisual = new BlendVisualM(4, group);
        this.blendVisual.setTimelineRange(lineFrom, lineTo);
        this.blendVisual.setBlendSourceFilterType(config.getId(), config.build());
    }
}
