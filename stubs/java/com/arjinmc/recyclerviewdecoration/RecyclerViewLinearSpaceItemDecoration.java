package com.arjinmc.recyclerviewdecoration;

import android.content.Context;
import android.graphics.Color;

/**
 * Stand-in for RecyclerViewDecoration (com.arjinmc:recyclerviewdecoration, not served): an empty
 * space of the given margin between the items of a linear list (a transparent line of
 * RecyclerViewLinearItemDecoration). Only the members the app calls.
 */
public final class RecyclerViewLinearSpaceItemDecoration {

    private RecyclerViewLinearSpaceItemDecoration() {
    }

    public static class Builder {

        private final Context context;
        private int margin;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder margin(int margin) {
            this.margin = margin;
            return this;
        }

        public RecyclerViewLinearItemDecoration create() {
            return new RecyclerViewLinearItemDecoration.Builder(context)
                    .color(Color.TRANSPARENT)
                    .thickness(margin)
                    .create();
        }
    }
}
