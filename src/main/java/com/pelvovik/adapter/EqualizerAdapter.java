/*
 * Shows ten equalizer bands as vertical seek bars, each with a frequency label and its gain.
 * setItems copies the bands into a fixed array of ten, and each slide writes the new gain back
 * into that array and notifies ChangeListener. Gain and progress map linearly, with progress =
 * gain / 20 * 100.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.equalizer.EqualizerItem;
import com.pelvovik.ui.VerticalSeekBar;

public class EqualizerAdapter extends BaseRVAdapter<EqualizerAdapter.ViewHolder> {

    /**
     * The array has a fixed length of ten, and its entries stay null until setItems runs; binding
     * dereferences them, so ten non-null items must be set first.
     */
    public final EqualizerItem[] items = new EqualizerItem[10];

    public void setItems(EqualizerItem[] items) {
        // An array of any other length is ignored, but the list is still refreshed.
        if (items != null && items.length == this.items.length) {
            System.arraycopy(items, 0, this.items, 0, this.items.length);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal array itself, so callers see the gains written by slides.
     */
    public EqualizerItem[] getItems() {
        return items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_equalizer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        EqualizerItem equalizerItem = items[position];
        int hz = equalizerItem.getFrequency();
        String mHz = String.valueOf(hz);
        // Frequencies use integer division: 1000 becomes "1k", 16000 becomes "16k" and 1500
        // becomes "1k".
        if (hz >= 1000) {
            mHz = (hz / 1000) + "k";
        }
        holder.nameView.setText(mHz);
        holder.valueView.setText(String.valueOf(equalizerItem.getGain()));
        // A gain of 10 gives progress 50, and a gain of 20 gives 100.
        holder.seekBar.setProgress(100f * ((float) equalizerItem.getGain() / 20));
        // A new listener is created on each bind, tied to that position.
        holder.seekBar.setOnSlideChangeListener(new SlideChangeListener(position));
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public VerticalSeekBar seekBar;
        public TextView nameView;
        public TextView valueView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.seekBar);
            nameView = itemView.findViewById(R.id.tvName);
            valueView = itemView.findViewById(R.id.tvValue);
        }
    }

    public ChangeListener changeListener;

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public class SlideChangeListener implements VerticalSeekBar.SlideChangeListener {

        public final int index;

        public SlideChangeListener(int index) {
            this.index = index;
        }

        @Override
        public void onProgress(VerticalSeekBar seekBar, float progress) {
            // Progress maps back with truncation: 73.4 gives 14.68, which becomes a gain of 14.
            items[index].setGain((int) (progress / 100 * 20));
            notifyItemChanged(index);
            if (changeListener != null) {
                changeListener.onChange();
            }
        }

        @Override
        public void onStart(VerticalSeekBar seekBar, float progress) {
            // The gain is updated without refreshing the row; onProgress and onStop redraw it.
            items[index].setGain((int) (progress / 100 * 20));
            if (changeListener != null) {
                changeListener.onStart();
            }
        }

        @Override
        public void onStop(VerticalSeekBar seekBar, float progress) {
            // Refreshes the row so the value label shows the final gain.
            notifyItemChanged(index);
            if (changeListener != null) {
                changeListener.onStop();
            }
        }
    }

    /**
     * Slide notifications for the whole equalizer; none of them carry the band index.
     */
    public interface ChangeListener {
        void onChange();

        void onStart();

        void onStop();
    }
}
