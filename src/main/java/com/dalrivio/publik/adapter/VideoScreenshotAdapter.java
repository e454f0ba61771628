/*
 * Shows a numbered, reorderable list of screenshot thumbnails loaded by file path through Glide,
 * each with a delete button whose clicks are reported to an external listener by position. `paths`
 * decides the row count and the images. `timestamps` is a parallel list whose entries are swapped
 * together with `paths` during a drag. `setPaths` refreshes the list, but `setTimestamps` only
 * stores values, so callers set both lists to keep them the same length and paired.
 */
package com.dalrivio.publik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.RecyclerMoveListener;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.Collections;

public class VideoScreenshotAdapter extends BaseRVAdapter<VideoScreenshotAdapter.VideoScreenshotHolder>
        implements RecyclerMoveListener {

    /**
     * Index i here pairs with index i in `timestamps`. `onItemMove` swaps both lists at the same
     * indices, so `timestamps` must be at least as long as `paths`, or `Collections.swap` throws
     * `IndexOutOfBoundsException`.
     */
    public ArrayList<String> paths = new ArrayList<>();
    public ArrayList<Long> timestamps = new ArrayList<>();
    public RequestManager requestManager;

    public VideoScreenshotAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public boolean canLongPressDrag() {
        return true;
    }

    @Override
    public boolean canSwipe() {
        return true;
    }

    /**
     * Swapping both lists keeps each path with its timestamp. For example, a move from 2 to 3
     * exchanges entries 2 and 3 in both lists. Only the moved rows are notified, so their number
     * labels stay stale until `onItemCleared` runs.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(paths, fromPosition, toPosition);
        Collections.swap(timestamps, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;

    }

    @Override
    public boolean onItemSwiped(int position) {
        // Returning false leaves both lists unchanged, so a swipe removes nothing.
        return false;
    }

    @Override
    public void onDragStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

    }

    /**
     * A full refresh after the drag ends rebinds every row. This renumbers the `position + 1`
     * labels and recaptures the positions used by the delete-click lambdas.
     */
    @Override
    public void onItemCleared(RecyclerView.ViewHolder viewHolder,
                              RecyclerView recyclerView) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(final VideoScreenshotHolder holder, int position) {
        // The label is 1-based: position 0 shows "1".
        VideoScreenshotHolder.getNumberText(holder).setText(Integer.toString(position + 1));
        GlideUtils.loadCoverImage(requestManager, VideoScreenshotHolder.getIconView(holder), paths.get(position));
        // The lambda captures `position` at bind time, so it is only correct until the next
        // reorder triggers a rebind.
        VideoScreenshotHolder.getDeleteView(holder).setOnClickListener(v -> {
            if (onItemListener != null)
                onItemListener.onItemClick(position);
        });
    }

    @Override
    public VideoScreenshotHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.vepub_item_screenshot, viewGroup, false);
        return new VideoScreenshotHolder(view);
    }

    /**
     * Copies into the existing list instead of keeping the caller's list. `timestamps` is not
     * touched here.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    public OnItemListener onItemListener;

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public interface OnItemListener {
        void onItemClick(int position);
    }

    public static class VideoScreenshotHolder extends RecyclerView.ViewHolder {

        public TextView numberText;
        public ImageView deleteView;
        public ShapeableImageView iconView;

        public VideoScreenshotHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.tvNum);
            deleteView = (ImageView) itemView.findViewById(R.id.ivDelete);
            iconView = (ShapeableImageView) itemView.findViewById(R.id.iv_icon);
        }

        public static TextView getNumberText(VideoScreenshotHolder holder) {
            return holder.numberText;
        }

        public static ShapeableImageView getIconView(VideoScreenshotHolder holder) {
            return holder.iconView;
        }

        public static ImageView getDeleteView(VideoScreenshotHolder holder) {
            return holder.deleteView;
        }
    }

    /**
     * Stores the values without notifying, because nothing displayed depends on timestamps.
     */
    public void setTimestamps(ArrayList<Long> tss) {
        timestamps.clear();
        timestamps.addAll(tss);
    }

    public ArrayList<Long> getTimestamps() {
        return timestamps;
    }
}
