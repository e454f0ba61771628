/*
 * Shows one category's style icons in square cells 64 dp wide and marks the selected cell with a
 * translucent white background. setItems copies the styles and sets the selection directly. A tap
 * goes through setSelectedPosition and then the listener, except when the cell tapped is already
 * selected and reselectable is off. indexOfItem finds a style by its resource id or its pid.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.model.StyleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The bubble styles of one category, as a grid of their icons; a tap selects the style and reports
 * it. The selected one sits on a lighter square.
 */
public class StyleAdapter extends BaseRVAdapter<StyleAdapter.ViewHolder> {
    private final RequestManager glide;
    /**
     * Cell side in pixels; with a density of 3, 64 dp gives 192 px.
     */
    private final int size;
    private final List<StyleInfo> items = new ArrayList<>();

    public StyleAdapter(RequestManager glide, Context context, boolean isSub) {
        this.glide = glide;
        // isSub is not stored.
        this.size = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setItems(ArrayList<StyleInfo> list, int selected) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Set without going through setSelectedPosition, since the full refresh below redraws
        // every cell.
        selectedPosition = selected;
        notifyDataSetChanged();
    }

    /** The position of the style with this resource id (or pid), -1 when absent. */
    public int indexOfItem(String key) {
        for (int i = 0; i < items.size(); i++) {
            StyleInfo info = items.get(i);
            // A null key matches nothing. The pid is compared as decimal text, so the key "12"
            // matches pid 12, and the first match wins.
            if (key != null && (key.equals(info.resourceId) || key.equals(String.valueOf(info.pid)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * selectPosition and setSelection both only forward to setSelectedPosition.
     */
    public void selectPosition(int position) {
        setSelectedPosition(position);
    }

    public void setSelection(int position) {
        setSelectedPosition(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        StyleInfo info = items.get(position);
        // White at alpha 0x33 over the icon for the selected cell, and no background for the
        // others.
        view.setBackgroundColor(position == selectedPosition ? 0x33FFFFFF : Color.TRANSPARENT);
        glide.load(info.icon).into(view);
        view.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            // Skips clicks while the position is unknown, and repeat taps on the selected cell
            // unless reselectable is set.
            if (index == RecyclerView.NO_POSITION || (index == selectedPosition && !reselectable)) {
                return;
            }
            setSelectedPosition(index);
            if (listener != null) {
                listener.onItemClick(index, items.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
