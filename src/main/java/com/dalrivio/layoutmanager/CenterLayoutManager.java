/*
 * Smooth scrolls pass through smoothScrollToPosition. Unless isStandard is set, a
 * LinearSmoothScroller with its own fit rule replaces the default one, so the target item settles
 * with its center on the list's center instead of at the edge it entered from.
 */
package com.dalrivio.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout manager whose smooth scroll brings the target item to the middle of the list.
 * A standard one scrolls the item just into view, as LinearLayoutManager does.
 */
public class CenterLayoutManager extends LinearLayoutManager {
    public boolean isStandard;

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this(context, orientation, reverseLayout, false);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout, boolean isStandard) {
        super(context, orientation, reverseLayout);
        this.isStandard = isStandard;
    }

    /**
     * Built from XML attributes, isStandard stays false, so such a list centers its target.
     */
    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (isStandard) {
            super.smoothScrollToPosition(recyclerView, state, position);
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // This is the distance from the item's center to the box's center. A box of
                // 0..1000 and an item at 800..900 give 500 - 850 = -350, which shifts the item 350
                // toward the start so its center lands at 500.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
