/*
 * Load-more works only with a LinearLayoutManager or its GridLayoutManager subclass; any other
 * layout manager, a missing listener or load-more turned off makes scrolling ask for nothing.
 */
package com.altavan.picture.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altavan.picture.listener.OnRecyclerViewPreloadMoreListener;

/**
 * The picker's media grid: asks its listener for the next page once the last visible item is
 * within reachBottomRow rows of the end. It asks once for each list length, so scrolling over the
 * same data does not request the same page twice.
 */
public class RecyclerPreloadView extends RecyclerView {
    private boolean enabledLoadMore;
    private int reachBottomRow = 1;
    /**
     * -1 matches no real item count, so the first time the end is reached it always asks.
     */
    private int lastRequestedCount = -1;
    private OnRecyclerViewPreloadMoreListener listener;

    public RecyclerPreloadView(@NonNull Context context) {
        super(context);
    }

    public RecyclerPreloadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerPreloadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setReachBottomRow(int reachBottomRow) {
        // Values below 1 become 1, so the trigger is never placed past the last item.
        this.reachBottomRow = Math.max(reachBottomRow, 1);
    }

    public void setEnabledLoadMore(boolean enabledLoadMore) {
        this.enabledLoadMore = enabledLoadMore;
    }

    public void setOnRecyclerViewPreloadListener(OnRecyclerViewPreloadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (!enabledLoadMore || listener == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so this one check covers both.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        // One row holds spanCount items, so rows are turned into items by multiplying.
        int spanCount = layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        int itemCount = layoutManager.getItemCount();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // Example: 60 items, 4 spans and reachBottomRow 1 give a threshold of 56; reaching
        // position 56 asks once, and it asks again only after the count changes, for example to
        // 120 when the next page arrives.
        if (itemCount != lastRequestedCount && lastVisible >= itemCount - reachBottomRow * spanCount) {
            lastRequestedCount = itemCount;
            listener.onRecyclerViewPreloadMore();
        }
    }
}
