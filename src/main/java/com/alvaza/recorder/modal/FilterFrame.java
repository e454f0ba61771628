/*
 * Plain stand-in for a piece of the camera recorder's native scene (the layers it composes each
 * preview frame from), which is not in the tree. Written from its callers: it keeps the state
 * they set; nothing is composed or drawn.
 */
package com.alvaza.recorder.modal;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.recorder.RecorderPreviewUtil;

/**
 * A filter layer: an animation-effects object of one filter type.
 */
public final class FilterFrame {
    private FilterFrame() {
    }

    public static RecorderFrame createFilterFrame(int filterId, VisualM.FilterParameters params, RecorderPreviewUtil owner) {
        return new RecorderFrame(new AnimationEffects(filterId, params, 0, 0), owner);
    }
}
