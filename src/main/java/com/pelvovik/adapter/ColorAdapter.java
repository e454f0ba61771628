/*
 * Offers a fixed palette of colour swatches in a RecyclerView and reports the colour value of the
 * swatch the user taps. Each row view gets one BaseItemClickListener, kept in its tag and given
 * the current position on every bind. A tap goes through setSelectedPosition before the callback,
 * and the bound ColorView shows the checked state for the selected index.
 */
package com.pelvovik.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.ui.ColorView;

/**
 * The item count and every position map straight onto the colors array, so the palette order is
 * the on-screen order.
 */
public class ColorAdapter extends BaseRVAdapter<ColorAdapter.ItemHolder> {
    /**
     * 所有必备的颜色
     */
    public final int[] colors = new int[]{
            Color.parseColor("#ffffff"),
            Color.parseColor("#cccccc"),
            Color.parseColor("#999999"),
            Color.parseColor("#666666"),
            Color.parseColor("#000000"),

            Color.parseColor("#ffcdd2"),
            Color.parseColor("#ff8a80"),
            Color.parseColor("#fe5252"),
            Color.parseColor("#fe0000"),
            Color.parseColor("#ff1838"),
            Color.parseColor("#b61c1c"),

            Color.parseColor("#ffd9c6"),
            Color.parseColor("#ffb18b"),
            Color.parseColor("#fa864b"),
            Color.parseColor("#ff7101"),
            Color.parseColor("#ab4a37"),

            Color.parseColor("#f9f3c3"),
            Color.parseColor("#fff589"),
            Color.parseColor("#ffde00"),
            Color.parseColor("#ffbf17"),
            Color.parseColor("#ab7433"),

            Color.parseColor("#ffd9e8"),
            Color.parseColor("#ffaac1"),
            Color.parseColor("#ff619c"),
            Color.parseColor("#fb00ff"),
            Color.parseColor("#fe287e"),
            Color.parseColor("#8f1e4a"),

            Color.parseColor("#e7e2ff"),
            Color.parseColor("#c5c4fe"),
            Color.parseColor("#85808e"),
            Color.parseColor("#9055ff"),
            Color.parseColor("#42369a"),

            Color.parseColor("#b7dcf6"),
            Color.parseColor("#8fc2f4"),
            Color.parseColor("#479df4"),
            Color.parseColor("#047afe"),
            Color.parseColor("#0024ff"),
            Color.parseColor("#2d5094"),

            Color.parseColor("#c0f1f5"),
            Color.parseColor("#96e6ed"),
            Color.parseColor("#61dce4"),
            Color.parseColor("#00cce5"),
            Color.parseColor("#016f88"),

            Color.parseColor("#d3f1e9"),
            Color.parseColor("#b6f5cb"),
            Color.parseColor("#69f0ae"),
            Color.parseColor("#00e676"),
            Color.parseColor("#00ff55"),
            Color.parseColor("#19893f"),

            Color.parseColor("#e9eac8"),
            Color.parseColor("#c3cf47"),
            Color.parseColor("#899523"),
            Color.parseColor("#517933"),
            Color.parseColor("#3c5c37"),

            Color.parseColor("#dad0ce"),
            Color.parseColor("#b3a6a0"),
            Color.parseColor("#88776d"),
            Color.parseColor("#6b5a50"),
            Color.parseColor("#4a4138"),

            Color.parseColor("#efd2cc"),
            Color.parseColor("#d37971"),
            Color.parseColor("#a64f58"),

            Color.parseColor("#f0c195"),
            Color.parseColor("#dd9775"),
            Color.parseColor("#bb7d56"),

            Color.parseColor("#e9d8a4"),
            Color.parseColor("#edc654"),
            Color.parseColor("#c9a562"),
            Color.parseColor("#c0c37e"),

            Color.parseColor("#899b73"),
            Color.parseColor("#4f6f58"),
            Color.parseColor("#70a19d"),
            Color.parseColor("#009488"),
            Color.parseColor("#277f73"),

            Color.parseColor("#90c2cd"),
            Color.parseColor("#70bec2"),
            Color.parseColor("#177e9d"),
            Color.parseColor("#a4bdd3"),
            Color.parseColor("#6b8fc1"),
            Color.parseColor("#465773"),

            Color.parseColor("#ceb7c9"),
            Color.parseColor("#a9a3a8"),
            Color.parseColor("#7e526d")

    };

    /**
     * Starts with the first swatch selected, so one swatch is checked before any tap.
     */
    public ColorAdapter() {
        super();
        selectedPosition = 0;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    /**
     * No bounds check: a position outside the array throws ArrayIndexOutOfBoundsException.
     */
    public int getColor(int position) {
        return colors[position];
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Reuses the view's own listener and updates its position, so taps on a recycled row
        // report the colour now bound to it.
        BaseItemClickListener listener = (BaseItemClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        //设置值，并指定是否选中
        holder.colorView.setColor(colors[position]);
        // Exactly the swatch at selectedPosition is checked; a value outside the array leaves
        // every swatch unchecked.
        holder.colorView.setChecked(selectedPosition == position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // One listener is made per view and stored in its tag, so onBindViewHolder can update its
        // position rather than set a new listener on each bind.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vemultitrack_item_color_layout, viewGroup, false);

        BaseItemClickListener itemClickListener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The selection is updated before the callback, and the callback receives the
                // colour value, not the item position.
                setSelectedPosition(position);
                if (ColorAdapter.this.itemClickListener != null)
                    ColorAdapter.this.itemClickListener.onItemClick(position, getColor(position));
            }
        };
        view.setOnClickListener(itemClickListener);
        view.setTag(itemClickListener);

        return new ItemHolder(view);
    }

    /**
     * Static because it reads no adapter state; it holds only the swatch view.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ColorView colorView;

        public ItemHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.ivColor);
        }
    }
}
