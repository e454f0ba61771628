/*
 * Shows sort entries, each as a name plus a rounded icon loaded through Glide's RequestManager.
 * setSortItems replaces the contents, stores the given selected position and redraws every row. A
 * tap on an icon reports the row position and its entry to the itemClickListener from
 * BaseRVAdapter.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;

public class MusicSortAdapter extends BaseRVAdapter<MusicSortAdapter.SortHolder> {
    /**
     * Final list that setSortItems refills, so the adapter keeps its own copy of the entries.
     */
    public final ArrayList<ISortApi> sortItems = new ArrayList<>();
    public final RequestManager requestManager;

    public MusicSortAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        return sortItems.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSortItems(ArrayList<ISortApi> sortItems, int position) {
        this.sortItems.clear();
        if (sortItems != null && !sortItems.isEmpty()) {
            this.sortItems.addAll(sortItems);
        }
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SortHolder holder, int position) {
        // The holder's static accessors return its views.
        SortHolder.getNameView(holder).setText(sortItems.get(position).getName());
        GlideUtils.loadRoundedImage(requestManager, SortHolder.getIconView(holder),
                sortItems.get(position).getIcon(), 0);
        // itemClickListener is read at click time, so a listener set after binding still gets
        // clicks; the position is the one captured at bind.
        SortHolder.getIconView(holder).setOnClickListener(v -> {
            if (null != this.itemClickListener) {
                this.itemClickListener.onItemClick(position, sortItems.get(position));
            }
        });
    }

    @NonNull
    @Override
    public SortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_music_sort_layout, parent, false);
        return new SortHolder(convertView);
    }

    /**
     * Static, because the holder needs no adapter state.
     */
    public static class SortHolder extends RecyclerView.ViewHolder {
        public final ShapeableImageView iconView;
        public final TextView nameView;

        public SortHolder(View convertView) {
            super(convertView);
            iconView = convertView.findViewById(R.id.icon);
            nameView = convertView.findViewById(R.id.tv_name);
        }

        public static TextView getNameView(SortHolder sortHolder) {
            return sortHolder.nameView;
        }

        public static ShapeableImageView getIconView(SortHolder sortHolder) {
            return sortHolder.iconView;
        }
    }
}
