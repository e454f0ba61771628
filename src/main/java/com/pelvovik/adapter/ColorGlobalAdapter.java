/*
 * Shows a fixed palette of colors as ColorView swatches in a RecyclerView, with one swatch
 * checked. The constructor picks the palette by hasNone and the swatch shape by circleMode. Each
 * inflated row keeps its click listener in the view tag, and onBindViewHolder resets that
 * listener's position so a recycled row reports the right index. A click selects the row and
 * passes its index and color to itemClickListener, while setSelectedColor goes the other way,
 * mapping a color back to the index to check.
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
 * 全局一个颜色
 */
public class ColorGlobalAdapter extends BaseRVAdapter<ColorGlobalAdapter.ItemHolder> {

    /**
     * Palette in display order; the adapter position is the index into it, so getItemCount,
     * getColor and setSelectedColor all read this one array.
     */
    public final int[] colors;
    /**
     * When true, index 0 is drawn as the "none" cell and the palette carries one extra leading
     * entry, so every real color sits one position later than without it.
     */
    public final boolean hasNone;
    /**
     * Chooses circle or rectangle swatches; read once per holder in onCreateViewHolder.
     */
    public final boolean circleMode;

    public ColorGlobalAdapter(boolean circleMode, boolean hasNone) {
        this.circleMode = circleMode;
        this.hasNone = hasNone;
        if (hasNone) {
            // Index 0 repeats "#cccccc" as the color behind the none cell, so the real colors
            // start at index 1 and match the other palette shifted by one.
            colors = new int[]{Color.parseColor("#cccccc"), Color.parseColor("#cccccc"), Color.parseColor("#999999"), Color.parseColor("#ffffff"), Color.parseColor("#666666"),
                    Color.parseColor("#000000"), Color.parseColor("#ffcdd2"), Color.parseColor("#ff8a80"), Color.parseColor("#fe5252"), Color.parseColor("#fe0000"), Color.parseColor("#ff1838"),
                    Color.parseColor("#b61c1c"), Color.parseColor("#ffd9c6"), Color.parseColor("#ffb18b"), Color.parseColor("#fa864b"), Color.parseColor("#ff7101"), Color.parseColor("#ab4a37"),
                    Color.parseColor("#f9f3c3"), Color.parseColor("#fff589"), Color.parseColor("#ffde00"), Color.parseColor("#ffbf17"), Color.parseColor("#ab7433"), Color.parseColor("#ffd9e8"),
                    Color.parseColor("#ffaac1"), Color.parseColor("#ff619c"), Color.parseColor("#fb00ff"), Color.parseColor("#fe287e"), Color.parseColor("#8f1e4a"), Color.parseColor("#e7e2ff"),
                    Color.parseColor("#c5c4fe"), Color.parseColor("#85808e"), Color.parseColor("#9055ff"), Color.parseColor("#42369a"), Color.parseColor("#b7dcf6"), Color.parseColor("#8fc2f4"),
                    Color.parseColor("#479df4"), Color.parseColor("#047afe"), Color.parseColor("#0024ff"), Color.parseColor("#2d5094"), Color.parseColor("#c0f1f5"), Color.parseColor("#96e6ed"),
                    Color.parseColor("#61dce4"), Color.parseColor("#00cce5"), Color.parseColor("#016f88"), Color.parseColor("#d3f1e9"), Color.parseColor("#b6f5cb"), Color.parseColor("#69f0ae"),
                    Color.parseColor("#00e676"), Color.parseColor("#00ff55"), Color.parseColor("#19893f"), Color.parseColor("#e9eac8"), Color.parseColor("#c3cf47"), Color.parseColor("#899523"),
                    Color.parseColor("#517933"), Color.parseColor("#3c5c37"), Color.parseColor("#dad0ce"), Color.parseColor("#b3a6a0"), Color.parseColor("#88776d"), Color.parseColor("#6b5a50"),
                    Color.parseColor("#4a4138"), Color.parseColor("#efd2cc"), Color.parseColor("#d37971"), Color.parseColor("#a64f58"), Color.parseColor("#f0c195"), Color.parseColor("#dd9775"),
                    Color.parseColor("#bb7d56"), Color.parseColor("#e9d8a4"), Color.parseColor("#edc654"), Color.parseColor("#c9a562"), Color.parseColor("#c0c37e"), Color.parseColor("#899b73"),
                    Color.parseColor("#4f6f58"), Color.parseColor("#70a19d"), Color.parseColor("#009488"), Color.parseColor("#277f73"), Color.parseColor("#90c2cd"), Color.parseColor("#70bec2"),
                    Color.parseColor("#177e9d"), Color.parseColor("#a4bdd3"), Color.parseColor("#6b8fc1"), Color.parseColor("#465773"), Color.parseColor("#ceb7c9"), Color.parseColor("#a9a3a8"),
                    Color.parseColor("#7e526d")

            };
        } else {
            // Same colors as the hasNone palette minus its leading duplicate, so "#cccccc" is
            // index 0 here and is an ordinary swatch.
            colors = new int[]{Color.parseColor("#cccccc"), Color.parseColor("#999999"), Color.parseColor("#ffffff"), Color.parseColor("#666666"),
                    Color.parseColor("#000000"), Color.parseColor("#ffcdd2"), Color.parseColor("#ff8a80"), Color.parseColor("#fe5252"), Color.parseColor("#fe0000"), Color.parseColor("#ff1838"),
                    Color.parseColor("#b61c1c"), Color.parseColor("#ffd9c6"), Color.parseColor("#ffb18b"), Color.parseColor("#fa864b"), Color.parseColor("#ff7101"), Color.parseColor("#ab4a37"),
                    Color.parseColor("#f9f3c3"), Color.parseColor("#fff589"), Color.parseColor("#ffde00"), Color.parseColor("#ffbf17"), Color.parseColor("#ab7433"), Color.parseColor("#ffd9e8"),
                    Color.parseColor("#ffaac1"), Color.parseColor("#ff619c"), Color.parseColor("#fb00ff"), Color.parseColor("#fe287e"), Color.parseColor("#8f1e4a"), Color.parseColor("#e7e2ff"),
                    Color.parseColor("#c5c4fe"), Color.parseColor("#85808e"), Color.parseColor("#9055ff"), Color.parseColor("#42369a"), Color.parseColor("#b7dcf6"), Color.parseColor("#8fc2f4"),
                    Color.parseColor("#479df4"), Color.parseColor("#047afe"), Color.parseColor("#0024ff"), Color.parseColor("#2d5094"), Color.parseColor("#c0f1f5"), Color.parseColor("#96e6ed"),
                    Color.parseColor("#61dce4"), Color.parseColor("#00cce5"), Color.parseColor("#016f88"), Color.parseColor("#d3f1e9"), Color.parseColor("#b6f5cb"), Color.parseColor("#69f0ae"),
                    Color.parseColor("#00e676"), Color.parseColor("#00ff55"), Color.parseColor("#19893f"), Color.parseColor("#e9eac8"), Color.parseColor("#c3cf47"), Color.parseColor("#899523"),
                    Color.parseColor("#517933"), Color.parseColor("#3c5c37"), Color.parseColor("#dad0ce"), Color.parseColor("#b3a6a0"), Color.parseColor("#88776d"), Color.parseColor("#6b5a50"),
                    Color.parseColor("#4a4138"), Color.parseColor("#efd2cc"), Color.parseColor("#d37971"), Color.parseColor("#a64f58"), Color.parseColor("#f0c195"), Color.parseColor("#dd9775"),
                    Color.parseColor("#bb7d56"), Color.parseColor("#e9d8a4"), Color.parseColor("#edc654"), Color.parseColor("#c9a562"), Color.parseColor("#c0c37e"), Color.parseColor("#899b73"),
                    Color.parseColor("#4f6f58"), Color.parseColor("#70a19d"), Color.parseColor("#009488"), Color.parseColor("#277f73"), Color.parseColor("#90c2cd"), Color.parseColor("#70bec2"),
                    Color.parseColor("#177e9d"), Color.parseColor("#a4bdd3"), Color.parseColor("#6b8fc1"), Color.parseColor("#465773"), Color.parseColor("#ceb7c9"), Color.parseColor("#a9a3a8"),
                    Color.parseColor("#7e526d")
            };
        }
        // The first swatch starts checked, which is the none cell when hasNone is set.
        selectedPosition = 0;
    }


    @Override

    public int getItemCount() {
        return colors.length;
    }

    /**
     * No bounds check: a pos outside 0..colors.length-1 throws ArrayIndexOutOfBoundsException;
     * with hasNone, pos 0 returns the grey behind the none cell, not a special value.
     */
    public int getColor(int pos) {
        return colors[pos];
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        // The listener was stored as the tag in onCreateViewHolder and is reused for every
        // position this holder shows, so its position must be reset on each bind or clicks would
        // report an earlier row.
        BaseItemClickListener itemTag = (BaseItemClickListener) holder.itemView.getTag();
        itemTag.setPosition(position);
        holder.colorView.setColor(colors[position]);
        // setNone is only touched in hasNone mode; without it no swatch is ever marked none.
        if (hasNone) {
            holder.colorView.setNone(position == 0);
        }
        // Only the row equal to selectedPosition is checked, so the check mark follows it after a
        // full rebind.
        holder.colorView.setChecked(selectedPosition == position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_color, parent, false);
        BaseItemClickListener itemTag = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // position is the value the listener last got from setPosition in
                // onBindViewHolder; selection is updated before the callback runs.
                setSelectedPosition(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getColor(position));
                }
            }
        };

        // The same object serves as click handler and as tag, which is how onBindViewHolder
        // reaches it later.
        view.setOnClickListener(itemTag);
        view.setTag(itemTag);
        // Rectangle is the default and circleMode only switches it to Circle; the shape is fixed
        // once the holder is built.
        ColorView.MODE mode = ColorView.MODE.Rectangle;
        if (circleMode) {
            mode = ColorView.MODE.Circle;
        }
        return new ItemHolder(view, mode);
    }


    /**
     * Finds the first palette index holding selectedColor, falling back to 0 when none matches;
     * e.g. with hasNone and selectedColor "#cccccc", index 0 matches before index 1, so the none
     * cell is checked rather than the grey swatch, and a color not in the palette also checks
     * index 0.
     */
    public void setSelectedColor(int selectedColor) {
        selectedPosition = 0;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == selectedColor) {
                selectedPosition = i;
                break;
            }
        }
        // A full refresh, since both the old and the new checked rows must be redrawn.
        notifyDataSetChanged();
    }

    /**
     * Caches the ColorView under R.id.ivColor and applies the adapter's shape to it once.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ColorView colorView;

        public ItemHolder(View itemView, ColorView.MODE mode) {
            super(itemView);
            colorView = (ColorView) itemView.findViewById(R.id.ivColor);
            colorView.setMode(mode);
        }
    }
}
