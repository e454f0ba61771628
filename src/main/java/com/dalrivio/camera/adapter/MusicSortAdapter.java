/*
 * Shows music categories as a RecyclerView list, each row giving a name and a rounded icon loaded
 * through Glide. Callers fill it with setItems, which replaces the list and sets the selected
 * index that BaseRVAdapter holds. Binding reads the row's item by position, and a tap on the icon
 * reports that position and item to the base adapter's click listener if one is set.
 */
package com.dalrivio.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.dalrivio.base.BaseRVAdapter;
import com.dalrivio.camera.R;
import com.dalrivio.bean.ISortApi;
import com.dalrivio.helper.GlideUtils;

import java.util.ArrayList;

public class MusicSortAdapter extends BaseRVAdapter<MusicSortAdapter.SortHolder> {
    public Context context;
    /**
     * Passed to GlideUtils on every bind to load the row icon.
     */
    public final RequestManager glideManager;
    /**
     * Backing list for all rows; setItems empties and refills it, and getItemCount reports its
     * size.
     */
    public final ArrayList<ISortApi> items=new ArrayList<>();
    public MusicSortAdapter(RequestManager glideManager, Context context) {
        this.context = context;
        this.glideManager=glideManager;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * A null or empty list leaves the adapter empty; index becomes selectedPosition unchecked and the
     * whole list redraws.
     */
    public void setItems(ArrayList<? extends ISortApi> datas, int index) {
        items.clear();
        if (datas != null && datas.size() > 0) {
            items.addAll(datas);
        }
        selectedPosition=index;
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(final SortHolder holder, final int position) {
        // Text and icon both come from the item at the bound position, so the list must already
        // hold that index when the RecyclerView binds.
        holder.nameView.setText(items.get(position).getName());

        GlideUtils.loadRoundImage(glideManager,holder.iconView, items.get(position).getIcon(), 0);
        // Each bind attaches a new listener holding that bind's position, so the callback gets the
        // position and the item at it.
        holder.iconView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, items.get(position));
            }
        });
    }
    @NonNull
    @Override
    public SortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that the RecyclerView, not the inflater, adds the
        // row to the parent.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vecamera_item_music_sort_layout, parent, false);
        return new SortHolder(itemView);
    }
    /**
     * Finds the icon and name views once per inflated row, so binds do not repeat findViewById.
     */
    public static class SortHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ShapeableImageView iconView;
        public SortHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView= itemView.findViewById(R.id.tv_name);
        }
    }
}
