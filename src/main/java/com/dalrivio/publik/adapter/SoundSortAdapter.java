/*
 * Shows a list of sound categories as text rows and keeps one of them highlighted as the
 * selection. The list and the selection live in the adapter: setItems replaces the whole list and
 * resets the selection to the first row, and setSelectedPosition9 moves the selection from
 * outside. Each bind paints the selected row in the theme color and all others white. It also
 * installs a click handler that reports a newly chosen row to the listener inherited from
 * BaseRVAdapter.
 */
package com.dalrivio.publik.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.model.IMusicApi;

import java.util.ArrayList;

public class SoundSortAdapter extends BaseRVAdapter<SoundSortAdapter.SoundSortHolder> {
    /**
     * Raw list whose elements are read back as IMusicApi in onBindViewHolder, so anything added
     * here must implement that type or binding throws ClassCastException.
     */
    public ArrayList items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(final ArrayList items) {
        this.items.clear();
        // The selection goes back to row 0 even for an empty list, so a later non-empty list
        // starts with its first row highlighted.
        selectedPosition = 0;
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }


    public class SoundSortHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public SoundSortHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);

        }
    }

    @Override
    public void onBindViewHolder(SoundSortHolder holder, final int position) {
        // The row text is the category's getName(); the row is never left unset because there is
        // no empty case once getItemCount reports a size.
        holder.nameView.setText(((IMusicApi)items.get(position)).getName());

        if (position == selectedPosition)
            holder.nameView.setTextColor(ContextCompat.getColor(holder.nameView.getContext(), R.color.theme_color));
        else
            holder.nameView.setTextColor(Color.WHITE);

        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time; the full refresh below rebinds
                // every row, so the captured value stays current. Selection only changes when a
                // listener is set, and the listener receives a null item, so it must look the
                // entry up by position.
                if (position != selectedPosition && listener != null) {
                    selectedPosition = position;
                    listener.onItemClick(position, null);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @NonNull
    @Override
    public SoundSortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_sound_sort_layout, parent, false);
        return new SoundSortHolder(view);
    }

    /**
     * Unlike a click, this updates the highlight without notifying the listener.
     */
    public void setSelectedPosition9(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
