package com.pelvovik.tools;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.activity.AbstractEditActivity;

import java.io.IOException;
import java.util.List;

import res.ResServer;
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

    private static ResServer resources;

    /**
     * The editor's resource server for every test of a sandbox: the editor reads its address once
     * (SdkService's UI configuration stays while the sandbox's classes do), so it is started once
     * and kept.
     */
    static ResServer resources() throws IOException {
        if (resources == null) {
            resources = ResServer.start(0);
        }
        System.setProperty("editor.res.url", resources.baseUrl());
        return resources;
    }

    /** The first clip of the editor's timeline. */
    static MediaObject firstClip(AbstractEditActivity editor) {
        List<?> scenes = AbstractEditActivity.getSceneList(editor);
        return (MediaObject) ((Scene) scenes.get(0)).getAllMedia().get(0);
    }

    /** The given row of the list on the pager's page that is shown (its other pages stay laid out beside it). */
    static View itemOfPage(Host host, String pagerId, int row) {
        androidx.viewpager2.widget.ViewPager2 pager = (androidx.viewpager2.widget.ViewPager2) host.find(pagerId);
        androidx.recyclerview.widget.RecyclerView pages = (androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0);
        View page = pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        return ((androidx.recyclerview.widget.RecyclerView) find(page, androidx.recyclerview.widget.RecyclerView.class)).getChildAt(row);
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
