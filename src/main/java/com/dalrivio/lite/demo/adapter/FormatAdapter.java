/*
 * Shows a list of strings in a RecyclerView, one TextView per row, and highlights the row whose
 * index equals the inherited selectedPosition with an orange background and the selected state.
 * setItems replaces both the list and the selection. A tap on a row makes that row the selection,
 * reports its index to the inherited listener with a null second argument, and redraws every row.
 */
package com.dalrivio.lite.demo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;

import java.util.ArrayList;

public class FormatAdapter extends BaseRVAdapter<FormatAdapter.FormatHolder> {

    public final ArrayList<String> items = new ArrayList<>();
    public final Context context;

    public FormatAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null or empty list leaves the adapter empty. selectedPos is stored as given, so an index
     * outside the list highlights no row.
     */
    public void setItems(ArrayList<String> strings, int selectedPos) {
        items.clear();
        if (strings != null && strings.size() > 0) {
            items.addAll(strings);
        }
        this.selectedPosition = selectedPos;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull FormatHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.textView.setText(items.get(position));
        // The listener keeps the position from bind time. The full refresh after each tap rebinds
        // every row, so those positions are renewed.
        holder.textView.setOnClickListener(view -> {
            selectedPosition = position;
            listener.onItemClick(position, null);
            // A full refresh is needed because the row that was highlighted before must also be
            // rebound to get the transparent background again.
            notifyDataSetChanged();
        });
        // Background and selected state are set in both branches because recycled holders keep
        // whatever the row before them had.
        if (selectedPosition == position) {
            holder.textView.setBackground(context.getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
            holder.textView.setSelected(true);
        } else {
            holder.textView.setBackground(context.getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
            holder.textView.setSelected(false);
        }
    }

    @NonNull
    @Override
    public FormatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.dalrivio.lite.R.layout.velite_item_format_layout, parent, false);
        return new FormatHolder(view);
    }

    public static class FormatHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public FormatHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(com.dalrivio.lite.R.id.tvFormat);
        }
    }
}
