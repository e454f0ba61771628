/*
 * Lists DirectoryInfo entries, each with a thumbnail loaded through GalleryImageFetcher, a name, a
 * size and a mark on the selected entry. setDirectories fills the list and preselects the entry
 * whose name equals the given path. A tap then reports either the tapped directory or, on the
 * already-selected row, index -1 with no data. Each row's click listener lives in the view tag and
 * gets its new position on every bind.
 */
package com.pelvovik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.DirectoryInfo;
import com.alvaza.base.cache.GalleryImageFetcher;

import java.util.ArrayList;

/**
 * 目录列表适配器
 * Directory list adapter
 */
public class DirectoryAdapter extends BaseRVAdapter<DirectoryAdapter.SortHolder> {

    public final ArrayList directories;
    public final GalleryImageFetcher imageFetcher;

    public DirectoryAdapter(GalleryImageFetcher imageFetcher) {
        directories = new ArrayList<>();
        this.imageFetcher = imageFetcher;
    }

    @Override
    public int getItemCount() {
        return directories.size();
    }

    /**
     * Copies entries one by one, casting each to DirectoryInfo. Only the first name equal to
     * imagePath is selected: for names [A, B, B] and imagePath "B", index 1 is chosen. A null or
     * empty imagePath leaves selectedPosition at -1, so no row shows the mark.
     */
    public void setDirectories(ArrayList directories, String imagePath) {
        this.directories.clear();
        selectedPosition = -1;
        if (null != directories) {
            for (int i = 0; i < directories.size(); i++) {
                DirectoryInfo data = (DirectoryInfo) directories.get(i);
                if (selectedPosition == -1 && !TextUtils.isEmpty(imagePath) && imagePath.equals(data.getName()))
                    selectedPosition = i;
                this.directories.add(data);
            }
        }
        notifyDataSetChanged();
    }

    public DirectoryInfo getDirectory(int index) {
        return (DirectoryInfo) directories.get(index);
    }


    @Override
    public void onBindViewHolder(SortHolder holder, int position) {
        BaseItemClickListener listener = (BaseItemClickListener) holder.itemView.getTag();
        // The listener was created once in onCreateViewHolder. A recycled holder needs the new
        // position here, or its clicks would report the row it showed before.
        listener.setPosition(position);
        DirectoryInfo data = (DirectoryInfo) directories.get(position);
        imageFetcher.loadImage(data.getImage(), holder.icon);
        holder.name.setText(data.getName());
        holder.size.setText(data.getSize());
        holder.selectedIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public SortHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_directory, parent, false);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // On a repeat tap selectedPosition keeps its value and the listener receives -1
                // and null. Both branches skip the callback when no itemClickListener is set.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(position, getDirectory(position));
                    }
                } else {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(-1, null);
                    }
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        SortHolder holder = new SortHolder(view);
        return holder;
    }

    public static class SortHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView size;
        public ImageView selectedIcon;

        public SortHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.sdv_icon);
            name = itemView.findViewById(R.id.tv_name);
            size = itemView.findViewById(R.id.tv_size);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
        }

    }
}
