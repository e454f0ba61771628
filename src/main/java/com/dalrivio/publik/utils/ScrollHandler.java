package com.dalrivio.publik.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.adapter.BaseScrollAdapter;

/**
 * Links a horizontal list of timeline items (a BaseScrollAdapter) to the playhead: when the user
 * has dragged the list and it comes to rest, the start (ms) of its first fully shown item is
 * reported as the progress. Written from its callers.
 */
public class ScrollHandler {

    public interface ICallBack {
        void onProgress(int progress);
    }

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final BaseScrollAdapter<?, ?> adapter;
    private final ICallBack callBack;
    private boolean dragged;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                dragged = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE && dragged) {
                dragged = false;
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (position == RecyclerView.NO_POSITION) {
                    position = layoutManager.findFirstVisibleItemPosition();
                }
                if (position >= 0 && position < adapter.getItemCount()) {
                    callBack.onProgress(adapter.getItem(position).getStart());
                }
            }
        }
    };

    public ScrollHandler(RecyclerView recyclerView, LinearLayoutManager layoutManager, BaseScrollAdapter<?, ?> adapter, ICallBack callBack) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.adapter = adapter;
        this.callBack = callBack;
    }

    public void attach() {
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void detach() {
        recyclerView.removeOnScrollListener(scrollListener);
    }
}
