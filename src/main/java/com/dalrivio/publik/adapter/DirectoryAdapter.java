/*
 * Lists SelectMediaActivity.DirectoryInfo entries, each row with a cover image, a name and a size
 * text, and shows a check icon on the selected row. setDirectories replaces the list and picks the
 * starting selection by matching a name. As in the other adapters, each row view carries its click
 * listener as its tag, and onBindViewHolder keeps the listener's position current. A click on a
 * different row reports that row's index and name; a click on the selected row reports -1 with a
 * null name.
 */
package com.dalrivio.publik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.dalrivio.publik.R;
import com.dalrivio.publik.SelectMediaActivity;

import java.util.ArrayList;

public class DirectoryAdapter extends BaseRVAdapter<DirectoryAdapter.SortHolder> {
    public GalleryImageFetcher imageFetcher;
    /**
     * Raw list holding only DirectoryInfo; getDirectory casts each element back.
     */
    public ArrayList directories = new ArrayList<SelectMediaActivity.DirectoryInfo>();

    public DirectoryAdapter(GalleryImageFetcher imageWorker) {
        this.imageFetcher = imageWorker;
    }

    @Override
    public int getItemCount() {
        return directories.size();
    }


    public void setDirectories(ArrayList directories, String first) {
        this.directories.clear();
        // Reset to -1 so that no row is marked unless some name matches first.
        selectedPosition = -1;
        if (directories != null) {
            int size = directories.size();
            for (int i = 0; i < size; i++) {
                SelectMediaActivity.DirectoryInfo directory = (SelectMediaActivity.DirectoryInfo) directories.get(i);
                // Only the first match is taken: for names [A, B, A] with first "A",
                // selectedPosition becomes 0. TextUtils.equals counts two nulls as equal, so a
                // null first matches the first directory whose name is null.
                if (selectedPosition == -1 && TextUtils.equals(first, directory.getName()))
                    selectedPosition = i;
                this.directories.add(directory);
            }
        }
        notifyDataSetChanged();
    }

    public SelectMediaActivity.DirectoryInfo getDirectory(int position) {
        return (SelectMediaActivity.DirectoryInfo) directories.get(position);
    }


    @Override
    public void onBindViewHolder(SortHolder holder, int position) {
        ((ViewClickListener) holder.itemView.getTag()).setPosition(position);
        SelectMediaActivity.DirectoryInfo directory = getDirectory(position);
        imageFetcher.loadImage(directory.getCover(), holder.icon);
        holder.nameView.setText(directory.getName());
        holder.sizeView.setText(directory.getSizeText());
        // GONE rather than INVISIBLE, so unselected rows reserve no space for the icon.
        holder.selectedView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public SortHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.vepub_item_directory, parent, false);
        ViewClickListener listener = new ViewClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new SortHolder(view);
    }

    public class SortHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView sizeView;
        public ImageView selectedView;

        public SortHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.sdv_icon);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            sizeView = (TextView) view.findViewById(R.id.tv_size);
            selectedView = (ImageView) view.findViewById(R.id.iv_selected);
        }
    }

    public class ViewClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            // Neither branch redraws. The else branch also leaves selectedPosition unchanged, so
            // the check icon moves only on a later notifyDataSetChanged or setDirectories call.
            if (selectedPosition != position) {
                selectedPosition = position;
                if (listener != null)
                    listener.onItemClick(position, getDirectory(position).getName());
            } else {
                if (listener != null)
                    listener.onItemClick(-1, null);
            }
        }
    }
}
