package com.altavan.commlib.widget.stickyheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose items fall into groups, each shown under a header: items with the same header
 * id share one header.
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    long getHeaderId(int childAdapterPosition);

    T onCreateHeaderHolder(ViewGroup parent);

    void onBindHeaderHolder(T holder, int childAdapterPosition);
}
