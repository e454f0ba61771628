package com.pelvovik.tools;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.activity.AbstractEditActivity;

import java.util.List;

import start.Host;

/** The user's finger on a tool panel: drags along a bar, and the clip the editor's timeline holds. */
final class ToolHand {
    private ToolHand() {
    }

    /** Presses the bar at its left edge, drags to the given fraction of its width and lets go. */
    static void drag(Host host, String id, float toFraction) {
        View bar = host.find(id);
        if (bar == null) {
            throw new IllegalArgumentException("no bar shown: " + id);
        }
        float y = bar.getHeight() / 2f;
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * toFraction;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y, 0));
        host.settle(500);
    }

    /** The first clip of the editor's timeline. */
    static MediaObject firstClip(AbstractEditActivity editor) {
        List<?> scenes = AbstractEditActivity.getSceneList(editor);
        return (MediaObject) ((Scene) scenes.get(0)).getAllMedia().get(0);
    }
}
