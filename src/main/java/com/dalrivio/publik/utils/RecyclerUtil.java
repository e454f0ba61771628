/*
 * Scrolls a list driven by a LinearLayoutManager to an adapter position, either jumping there or
 * animating with TopSmoothScroller, which lines the target item up with the list's start edge.
 */
package com.dalrivio.publik.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerUtil {
    public static void scrollToPosition(int pos, LinearLayoutManager lm, Context context, boolean smooth) {
        // -1 is a no-op; any other value goes straight to the layout manager.
        if (pos != -1) {
            if (smooth) {
                RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(context);
                smoothScroller.setTargetPosition(pos);
                lm.startSmoothScroll(smoothScroller);
            } else {
                lm.scrollToPosition(pos);
            }
        }
    }

    public static void smoothScrollToPosition(int pos, LinearLayoutManager lm, Context context) {
        scrollToPosition(pos, lm, context, true);
    }

    /**
     * 平滑滚动时将目标项对齐到列表起始位置
     */
    public static class TopSmoothScroller extends LinearSmoothScroller {

        public TopSmoothScroller(Context context) {
            super(context);
        }

        /**
         * SNAP_TO_START on both axes aligns the target with the top or left edge whatever the
         * list's orientation or scroll direction.
         */
        @Override
        public int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }

        @Override
        public int getHorizontalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }
}
