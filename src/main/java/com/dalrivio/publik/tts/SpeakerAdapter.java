/*
 * Shows a list of voice names as centered text rows, drawing the row at the base adapter's
 * selectedPosition in yellow and the rest in white. A tap is dropped while dubbing is set, when
 * the row has no adapter position, or when it hits the selected row while reselectable is off.
 * Otherwise the tapped row becomes selected and the listener gets its index and name.
 */
package com.dalrivio.publik.tts;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.adapter.BaseRVAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The voices of the dubbing panel, one text row each; a tap selects the voice and reports its name.
 * Taps are ignored while a dubbing runs.
 */
public class SpeakerAdapter extends BaseRVAdapter<SpeakerAdapter.ViewHolder> {
    private final List<String> speakers = new ArrayList<>();
    private boolean dubbing;

    /**
     * Clears and refills the adapter's own list; a null list leaves it empty.
     */
    public void setData(List<String> list) {
        speakers.clear();
        if (list != null) {
            speakers.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Nothing is redrawn here; the flag is only read when a row is tapped.
     */
    public void setDubbing(boolean dubbing) {
        this.dubbing = dubbing;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 12, 24, 12);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(speakers.get(position));
        view.setTextColor(position == selectedPosition ? Color.YELLOW : Color.WHITE);
        view.setOnClickListener(v -> {
            // Read when the row is tapped, not captured at bind, since the row may have moved
            // since it was bound.
            int index = holder.getAdapterPosition();
            if (dubbing || index == RecyclerView.NO_POSITION || (index == selectedPosition && !reselectable)) {
                return;
            }
            setSelectedPosition(index);
            if (listener != null) {
                listener.onItemClick(index, speakers.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
