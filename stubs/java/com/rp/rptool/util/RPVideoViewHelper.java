package com.rp.rptool.util;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the camera SDK's live-view renderer (native, not in the tree): it decodes and draws
 * nothing; it tells its listener when the live view starts and ends.
 */
public class RPVideoViewHelper {

    public interface UNVideoViewListener {
        void videoViewShow();

        void videoViewEnd();

        void videoViewShowing();

        void videoViewShotCutEnd();
    }

    private static final Set<RPVideoViewHelper> RUNNING = new CopyOnWriteArraySet<>();

    private volatile boolean showing;

    private UNVideoViewListener listener;

    public RPVideoViewHelper(Context context, ViewGroup container) {
    }

    public void setVideoViewListener(UNVideoViewListener listener) {
        this.listener = listener;
    }

    public boolean isVideoViewShow() {
        return showing;
    }

    /**
     * Nothing is drawn, so a new orientation changes nothing.
     */
    public void onOrientationChange(int orientation) {
    }

    public void release() {
        RUNNING.remove(this);
        showing = false;
    }

    void start() {
        RUNNING.add(this);
        showing = true;
        if (listener != null) {
            listener.videoViewShow();
        }
    }

    static void stopAll() {
        for (RPVideoViewHelper helper : RUNNING) {
            RUNNING.remove(helper);
            helper.showing = false;
            if (helper.listener != null) {
                helper.listener.videoViewEnd();
            }
        }
    }
}
