/*
 * Shows music categories as a cover image and title, loading covers through Glide. Taps on a cover
 * are reported to the inherited item-click listener with the position and item. setItems replaces
 * the contents and the selected index, then refreshes the whole list.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.IMusicApi;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicSortAdapter extends BaseRVAdapter<MusicSortAdapter.ImageHolder> {


    public class ImageHolder extends RecyclerView.ViewHolder{

        private ShapeableImageView iconView;
        private TextView nameText;

        public ImageHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Backing list, always non-null; setItems clears and refills it.
     */
    private ArrayList<IMusicApi> items = new ArrayList<>();
    private final RequestManager glideManager;
    private Context context;

    public MusicSortAdapter(Context context,RequestManager glideManager) {
        this.glideManager = glideManager;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null or empty list leaves the adapter empty. The selection index is stored without a range
     * check.
     */
    public void setItems(ArrayList<IMusicApi> items,int selectedPosition){
        this.items.clear();
        if (items!=null && items.size()>0) {
            this.items.addAll(items);
        }
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    private IMusicApi getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        IMusicApi item = getItem(position);
        GlideUtils.loadCoverImage(glideManager,holder.iconView, item.getCoverUrl());
        holder.nameText.setText(item.getTitle());
        // The click handler captures the position from this bind and looks the item up again at
        // click time.
        holder.iconView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position, getItem(position));
            }
        });
    }

    /**
     * A bind with payloads does nothing beyond the base call. Only an empty payload list rebinds
     * the image and title.
     */
    @Override
    public void onBindViewHolder(ImageHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vepub_music_sort_layout, parent, false);
        return new ImageHolder(view);
    }
}
