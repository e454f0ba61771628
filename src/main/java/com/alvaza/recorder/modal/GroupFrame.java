/*
 * Plain stand-in for a piece of the camera recorder's native scene (the layers it composes each
 * preview frame from), which is not in the tree. Written from its callers: it keeps the state
 * they set; nothing is composed or drawn.
 */
package com.alvaza.recorder.modal;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.recorder.RecorderPreviewUtil;

/**
 * The group the camera layer is drawn in; disabling it stops the camera showing.
 */
public class GroupFrame extends RecorderFrame {
    private final RecorderFrame child;
    private boolean enabled = true;
    private boolean drawn;

    private GroupFrame(RecorderPreviewUtil owner, RecorderFrame child) {
        super(new MGroup(), owner);
        this.child = child;
        child.parent = this;
    }

    public static GroupFrame groupFrames(RecorderPreviewUtil owner, RecorderFrame child) {
        return new GroupFrame(owner, child);
    }

    public RecorderFrame getChild() {
        return child;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDrawn() {
        return drawn;
    }

    public void resetDrawStatus() {
        drawn = false;
    }
}
