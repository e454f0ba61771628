/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.loadmore.SimpleLoadMoreView):
 * the default load-more row. The library ships a layout for it; this stand-in builds the row in code
 * (BaseQuickAdapter asks for it through createView when getLayoutId() is 0).
 */
package com.chad.library.adapter.base.loadmore;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SimpleLoadMoreView extends LoadMoreView {
    private static final int LOADING = View.generateViewId();
    private static final int FAIL = View.generateViewId();
    private static final int END = View.generateViewId();

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected int getLoadingViewId() {
        return LOADING;
    }

    @Override
    protected int getLoadFailViewId() {
        return FAIL;
    }

    @Override
    protected int getLoadEndViewId() {
        return END;
    }

    /** The row: a spinner while loading, "Load failed" and "No more" texts. */
    public static View createView(ViewGroup parent) {
        FrameLayout row = new FrameLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar loading = new ProgressBar(parent.getContext());
        loading.setId(LOADING);
        row.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        row.addView(text(parent, FAIL, "Load failed, tap to retry"), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        row.addView(text(parent, END, "No more"), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return row;
    }

    private static TextView text(ViewGroup parent, int id, String value) {
        TextView view = new TextView(parent.getContext());
        view.setId(id);
        view.setText(value);
        view.setPadding(0, 24, 0, 24);
        return view;
    }
}
