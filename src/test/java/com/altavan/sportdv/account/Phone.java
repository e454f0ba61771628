package com.altavan.sportdv.account;

import android.view.View;

import start.Host;

/** Test helpers over the host: rows of lists. */
final class Phone {
    private Phone() {
    }

    /** Taps the row at that position of a shown list. */
    static void tapRow(Host host, String listKey, int position) {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) host.find(listKey);
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        if (row == null) {
            throw new IllegalArgumentException("row " + position + " of " + listKey + " is not shown");
        }
        row.itemView.performClick();
        host.settle(800);
    }
}
