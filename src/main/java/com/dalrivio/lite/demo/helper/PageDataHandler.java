/*
 * Drives endless scrolling for a paged list. A scroll listener attached to a RecyclerView tracks
 * the last visible adapter position. When scrolling stops within two items of the end and more
 * pages remain, it asks the Callback for the next page. The page counters and the loading flag are
 * shared between the listener and the owner. The owner must call setPages after a page arrives and
 * resetLoading when each request ends, or no further page is requested. getFootLoading uses the
 * same counters to choose the footer state.
 */
package com.dalrivio.lite.demo.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalrivio.lite.adapter.BasePageAdapter;

/**
 * 分页数据的加载，回调
 */
public class PageDataHandler {
    /**
     * Pages count from 1. With both counters at 1 no request is made, because a request needs
     * totalPages to be greater than currentPage.
     */
    private int currentPage = 1;
    private int totalPages = 1;
    private BasePageAdapter adapter;
    private boolean loading = false;
    private Callback callback;

    public PageDataHandler(BasePageAdapter adapter, Callback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    /**
     * Only this call advances currentPage, so the owner calls it once a page has loaded, and the
     * next request asks for one past the new value.
     */
    public void setPages(int currentPage, int totalPages) {
        this.currentPage = currentPage;
        this.totalPages = totalPages;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Example: page 2 of 5 gives LOADING, while page 5 of 5, or a total of 0, gives LOADING_NO.
     */
    public BasePageAdapter.FootLoading getFootLoading() {
        return totalPages > currentPage ?
                BasePageAdapter.FootLoading.LOADING
                : BasePageAdapter.FootLoading.LOADING_NO;
    }

    /**
     * Null lists are ignored. The handler has a single listener instance, so lastVisiblePosition
     * always reflects whichever attached list scrolled last.
     */
    public void addToRecyclerView(RecyclerView rv) {
        if (rv != null) {
            rv.addOnScrollListener(scrollListener);
        }
    }

    public void removeFromRecyclerView(RecyclerView rv) {
        if (rv != null) {
            rv.removeOnScrollListener(scrollListener);
        }
    }

    /**
     * Must be called when a loadPage request ends, whether it succeeded or failed; until then the
     * idle check never fires again.
     */
    public void resetLoading() {
        loading = false;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Written by onScrolled and read when scrolling settles; it stays 0 until the first scroll
        // event arrives.
        int lastVisiblePosition;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Example: with 20 items and last visible position 18, 18 + 2 = 20 >= 20, so the next
            // page is requested if one remains and none is loading; position 17 gives 19 and does
            // not.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && (lastVisiblePosition + 2) >= adapter.getItemCount()
                    && totalPages > currentPage && !loading) {
                // loadPage receives the next page number; the page advances only when setPages
                // reports it arrived, so a failed page is asked for again. The loading flag
                // blocks repeat requests.
                loading = true;
                callback.loadPage(currentPage + 1);
            }
        }

        // Allocated on the first staggered-grid scroll with that layout's span count, then reused
        // for every later scroll.
        int[] lastVisiblePositions;

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so grids take this branch too; any
            // other layout manager leaves lastVisiblePosition unchanged.
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                lastVisiblePosition = linearManager.findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (lastVisiblePositions == null) {
                    lastVisiblePositions = new int[staggeredGridLayoutManager
                            .getSpanCount()];
                }
                staggeredGridLayoutManager
                        .findLastVisibleItemPositions(lastVisiblePositions);
                // Each span reports its own last visible item, so the largest of them marks how
                // far the list has been scrolled.
                lastVisiblePosition = findMax(lastVisiblePositions);
            }
        }
    };

    /**
     * Expects at least one entry, since index 0 is read before the loop. Example: {7, 9, 8}
     * returns 9.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Implemented by the owner, which fetches the given page and then calls setPages and
     * resetLoading.
     */
    public interface Callback {
        void loadPage(int currentPage);
    }
}
