/*
 * Lists picture adjustment items, each with a title and one of two seek bars, and writes slider
 * moves back into the AdjustMenu objects. Items that carry a parameter range list use a
 * DragSeekBar whose progress is an index into that list. All others use an ExtSeekBar2 whose
 * progress is a fraction of its max. getItemViewType decides which kind, and onCreateViewHolder
 * shows the matching bar. onBindViewHolder sets the progress and a listener that stores the new
 * value and reports it to AdjustListener, with false while dragging and true on release.
 */
package com.pelvovik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.ui.DragSeekBar;
import com.pelvovik.ui.ExtSeekBar2;

import java.util.ArrayList;

/**
 * 画面-调节 适配器
 */

public class AdjustAdapter extends BaseRVAdapter<AdjustAdapter.ItemHolder> {

    /**
     * Adapter-owned copy of the rows, refilled by setItems.
     */
    public final ArrayList<AdjustMenu> items = new ArrayList<>();
    public final AdjustListener listener;

    public AdjustAdapter(AdjustListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 means a discrete, list-indexed slider and type 0 a continuous one;
        // onCreateViewHolder relies on these two values.
        AdjustMenu item = items.get(position);
        if (item.getParamRangList() != null)
            return 1;

        return 0;
    }

    /**
     * Copies the given list so later changes to it do not reach the adapter; a null argument makes
     * addAll throw.
     */
    public void setItems(ArrayList<AdjustMenu> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Uppercases only the first character, so "brightness" becomes "Brightness"; null or empty
     * text is returned unchanged.
     */
    public final String capitalize(String text) {
        if (!TextUtils.isEmpty(text)) {
            String newText;
            if (text.length() > 1) {
                String first = text.substring(0, 1);
                String other = text.substring(1);
                newText = first.toUpperCase() + other;
            } else {
                newText = text.toUpperCase();
            }

            return newText;
        }

        return text;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int pos) {
        AdjustMenu item = items.get(pos);
        holder.title.setText(capitalize(item.getTitle()));
        int[] paramRangList = item.getParamRangList();
        if (paramRangList != null) {
            // Max of length minus one makes progress an index: 5 entries give 0 to 4, and the
            // value stores that index.
            holder.dragSeekBar.setMax(paramRangList.length - 1);
            holder.dragSeekBar.setProgress((int) item.getValue());
            // A fresh listener per bind captures this row's item, so a recycled holder never
            // writes into its previous item.
            holder.dragSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Ignores programmatic changes such as the setProgress during binding, so only
                    // user drags update the item.
                    if (fromUser) {
                        item.setValue(1.0F * progress);
                        listener.onValueChanged(item, false);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Signals the end of a drag with true, even if the value did not change.
                    listener.onValueChanged(item, true);
                }
            });
        } else {
            // Value is a 0 to 1 fraction: 0.35 with max 100 gives progress 35, and the cast
            // truncates any remainder.
            holder.seekBar.setProgress((int) (item.getValue() * holder.seekBar.getMax()));
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Converts back to a fraction, so progress 35 of 100 stores 0.35.
                        item.setValue(1.0F * progress / seekBar.getMax());
                        listener.onValueChanged(item, false);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    listener.onValueChanged(item, true);
                }
            });
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adjust, parent, false);
        ItemHolder holder = new ItemHolder(view);
        // Bar visibility is fixed once per holder, since RecyclerView reuses holders only for rows
        // of the same view type.
        if (viewType == 1) {
            holder.dragSeekBar.setVisibility(View.VISIBLE);
            holder.seekBar.setVisibility(View.GONE);
        } else {
            holder.dragSeekBar.setVisibility(View.GONE);
            holder.seekBar.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    public interface AdjustListener {
        /**
         * change is false for intermediate drag values and true when the user lifts the finger.
         */
        void onValueChanged(AdjustMenu adjustMenu, boolean change);
    }

    /**
     * 调节项item
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ExtSeekBar2 seekBar;
        public DragSeekBar dragSeekBar;

        public ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvName);
            seekBar = itemView.findViewById(R.id.seekBar);
            dragSeekBar = itemView.findViewById(R.id.dragSeekbar);
            seekBar.setProportion(100);
        }
    }

}
