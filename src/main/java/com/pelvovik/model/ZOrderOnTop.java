package com.pelvovik.model;

import com.alvaza.VirtualVideo;
import com.alvaza.models.Pip;

/**
 * Base of the timeline items that can be brought to the front of the preview (captions,
 * stickers): their engine object is taken out of the video and added again, on top of the others.
 */
public class ZOrderOnTop {

    public void applyZOrderOnTop(VirtualVideo virtual) {
        if (virtual == null || !(this instanceof IPip)) {
            return;
        }
        Pip pip = ((IPip) this).getPip();
        if (pip != null) {
            virtual.deletePIP(pip, false);
            virtual.addPip(pip);
        }
    }
}
