/*
 * Shows one folder's media as square thumbnails and reports the tapped item. setMediaList copies
 * the given items into the adapter's own list. Each cell's click listener is created once with the
 * view and kept as its tag, so binding only updates the listener's position. Items whose image is
 * not valid get a fallback picture chosen by isVideo.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.dalrivio.publik.R;
import com.pelvovik.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The media grid of one gallery folder: each picture or video as a square thumbnail; a tap
 * reports the item.
 */
public class GalleryAdapter extends BaseRVAdapter<GalleryAdapter.ViewHolder> {
    /**
     * The adapter's own copy; changing the caller's list later does not change the grid.
     */
    public List<ImageItem> items = new ArrayList<>();
    public LayoutInflater inflater;
    public GalleryImageFetcher imageFetcher;
    /**
     * Decides only which failure picture an invalid item shows.
     */
    public boolean isVideo;

    public GalleryAdapter(Context context, boolean isVideo, GalleryImageFetcher imageFetcher) {
        this.isVideo = isVideo;
        this.imageFetcher = imageFetcher;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list empties the grid.
     */
    public void setMediaList(List<ImageItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((ViewClickListener) holder.itemView.getTag()).setPosition(position);
        // The position is set on the tag's listener first, because a recycled view may now show a
        // different item.
        ImageItem item = items.get(position);
        if (item.image.isValid()) {
            imageFetcher.loadImage(item.image, holder.thumbnail);
        } else {
            // The fetcher is skipped for invalid images, and a fixed picture is shown instead.
            holder.thumbnail.setImageResource(isVideo ? R.drawable.vepub_gallery_video_failed
                    : R.drawable.vepub_gallery_image_failed);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.vepub_item_gallery_layout, parent, false);
        // One listener per created view, reused across every bind of that view.
        ViewClickListener listener = new ViewClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new ViewHolder(view);
    }

    public class ViewClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // Records the selection before reporting it, using the position the last bind stored.
            selectedPosition = position;
            if (listener != null) {
                listener.onItemClick(position, items.get(position));
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        /**
         * An aspect ratio of 1 makes each cell square.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ((PreviewFrameLayout) itemView.findViewById(R.id.aspDir)).setAspectRatio(1);
            thumbnail = itemView.findViewById(R.id.ivPhotoListThumbnail);
        }
    }
}
