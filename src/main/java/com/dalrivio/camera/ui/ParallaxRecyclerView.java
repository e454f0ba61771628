/*
 * Reports scroll progress of a list laid out by a LinearLayoutManager to one OnLoadListener, set
 * through setListener. A single scroll listener, added in the constructor, checks the visible
 * range on every scroll callback and reports a scroll coming to rest. Without a listener or with
 * another layout manager nothing is reported.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that tells its listener, while it scrolls, the first visible item (when it changes),
 * that its end is reached (more data wanted) and that a scroll has come to rest.
 */
public class ParallaxRecyclerView extends RecyclerView {

    public interface OnLoadListener {
        void onFirstItemVisible(int position);

        void onRequestMoreData();

        void onRequestFinish();
    }

    private OnLoadListener listener;
    /**
     * The last first-visible position reported; starting at -1 lets position 0 be reported on the
     * first scroll.
     */
    private int lastFirst = -1;

    public ParallaxRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ParallaxRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Both checks run on every callback, so the listener and the layout manager may be
                // set or swapped at any time.
                if (listener == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
                int first = manager.findFirstVisibleItemPosition();
                // A negative position means no item is visible; it is neither reported nor stored.
                if (first >= 0 && first != lastFirst) {
                    lastFirst = first;
                    listener.onFirstItemVisible(first);
                }
                Adapter<?> adapter = getAdapter();
                // This fires on every scroll callback while the last item is visible, so it can
                // arrive many times in a row. On an empty adapter both sides are -1, so it fires
                // there too.
                if (adapter != null && manager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    listener.onRequestMoreData();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Fires each time the list goes idle, whether the scroll came from a fling, a drag
                // or code.
                if (newState == SCROLL_STATE_IDLE && listener != null) {
                    listener.onRequestFinish();
                }
            }
        });
    }

    public void setListener(OnLoadListener listener) {
        this.listener = listener;
    }
}
