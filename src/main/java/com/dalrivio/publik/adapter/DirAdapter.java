/*
 * Shows gallery directories (IDirInfo) in a RecyclerView, each row with the bucket name, its image
 * count and the first image as a thumbnail. setData replaces the list and redraws. Each row view
 * made in onCreateViewHolder carries its own click listener as its tag, and onBindViewHolder sets
 * that listener's position, so a click reports the row currently bound to the view. A click stores
 * the row as selectedPosition, redraws and passes the row and its IDirInfo to the listener; the
 * multiSelected flag decides whether a click on the already selected row fires again.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.IDirInfo;

import com.pelvovik.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class DirAdapter extends BaseRVAdapter<DirAdapter.ViewHolder> {
    /**
     * Raw list of IDirInfo; getDirInfo casts each element back on every bind and click.
     */
    public List items = new ArrayList();
    public LayoutInflater inflater;
    public GalleryImageFetcher imageFetcher;

    public DirAdapter(Context context, boolean multiSelected, GalleryImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
        this.reselectable = multiSelected;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The old contents are cleared in every case, and a null or empty argument leaves the list
     * empty. Elements are added to the adapter's own list, so later adds or removals on datas are
     * not seen here.
     */
    public void setData(List datas) {
        items.clear();
        if (datas != null && datas.size() > 0) {
            items.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public final IDirInfo getDirInfo(int position) {
        return (IDirInfo) items.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((ViewClickListener) holder.itemView.getTag()).setPosition(position);
        IDirInfo dirInfo = getDirInfo(position);
        holder.nameView.setText(dirInfo.getBucketName());
        List<ImageItem> images = dirInfo.getImages();
        // count stays 0 when getImages returns null, so a null list and an empty list both show
        // "0" and the failure drawable.
        int count = 0;
        if (images != null) {
            count = images.size();
        }
        holder.countView.setText(Integer.toString(count));
        // The count check comes first and short-circuits, so images.get(0) runs only when there is
        // at least one image. A first image that reports itself invalid also gets the failure
        // drawable instead of a load.
        if (count > 0 && images.get(0).image.isValid())
            imageFetcher.loadImage(images.get(0).image, holder.thumbnail);
        else
            holder.thumbnail.setImageResource(R.drawable.vepub_gallery_image_failed);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.vepub_item_gallery_dir_layout, parent, false);
        ViewClickListener listener = new ViewClickListener();
        view.setOnClickListener(listener);
        // The listener is stored as the tag so onBindViewHolder can find it and update its
        // position each time the view is rebound.
        view.setTag(listener);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class ViewClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            // With reselectable true, a click on the selected row still redraws and calls the
            // listener; otherwise only a click on a different row does.
            if (reselectable || selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(position, getDirInfo(position));
                }
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public PreviewFrameLayout previewLayout;
        public ImageView thumbnail;
        public TextView nameView, countView;

        public ViewHolder(View itemView) {
            super(itemView);
            previewLayout = (PreviewFrameLayout) itemView.findViewById(R.id.aspDir);
            // Ratio 1 keeps the preview frame square.
            previewLayout.setAspectRatio(1);
            thumbnail = itemView.findViewById(R.id.ivPhotoListThumbnail);
            nameView = itemView.findViewById(R.id.tvDirName);
            countView = itemView.findViewById(R.id.tvDirNum);
        }
    }
}
