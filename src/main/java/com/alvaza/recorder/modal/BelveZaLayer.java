/*
 * Plain stand-in for a piece of the camera recorder's native scene (the layers it composes each
 * preview frame from), which is not in the tree. Written from its callers: it keeps the state
 * they set; nothing is composed or drawn.
 */
package com.alvaza.recorder.modal;

import android.content.Context;

import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.recorder.RecorderPreviewUtil;
import com.alvaza.recorder.api.RecorderBelveZaCtrl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The layer that shows AE template fragments over the camera: the fragments added, each with a
 * control that shows or hides it.
 */
public class BelveZaLayer extends RecorderFrame {
    private final Map<BelveZaInfo, Fragment> fragments = new LinkedHashMap<>();
    private boolean playing;
    private boolean enabled = true;

    BelveZaLayer(RecorderPreviewUtil owner) {
        super(new MGroup(), owner);
    }

    public synchronized RecorderBelveZaCtrl add(Context context, BelveZaInfo info, RecorderBelveZaCtrl.Parameters parameters) {
        Fragment fragment = new Fragment();
        fragments.put(info, fragment);
        return fragment;
    }

    public synchronized boolean remove(BelveZaInfo info) {
        return fragments.remove(info) != null;
    }

    public synchronized boolean removeAll() {
        boolean had = !fragments.isEmpty();
        fragments.clear();
        return had;
    }

    public synchronized boolean hasFragments() {
        return !fragments.isEmpty();
    }

    public void setStates(boolean playing, boolean enabled) {
        this.playing = playing;
        this.enabled = enabled;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized void reset() {
        playing = false;
    }

    /**
     * Draws the visible fragments at a time (ms); there is no renderer, so nothing is drawn.
     */
    public void drawAt(Canvas canvas, long timeMs) {
    }

    private static final class Fragment implements RecorderBelveZaCtrl {
        private boolean visible = true;

        @Override
        public boolean isVisibility() {
            return visible;
        }

        @Override
        public void setVisibility(boolean visible) {
            this.visible = visible;
        }
    }
}
