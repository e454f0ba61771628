/*
 * A RecyclerView adapter that shows a row of splice-mode thumbnails loaded from the app's assets
 * and highlights one selected item. Each item view gets one ViewClickListener, created with the
 * view and kept as its tag. Every bind sets that listener's position to the item now shown. A
 * click on another item moves selectedPosition, redraws the whole list and reports the new item to
 * the optional itemClickListener.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.dalrivio.lite.model.SpliceModeInfo;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.List;

public class SpliceModeAdapter extends BaseRVAdapter<SpliceModeAdapter.ViewHolder> {
    /**
     * This is a raw List, and getItem casts each element to SpliceModeInfo, so an element of
     * another type fails with ClassCastException when it is bound or clicked.
     */
    public List items;
    public Context context;
    public final RequestManager glideManager;

    public SpliceModeAdapter(List items, int defaultSelected, RequestManager glideManager, Context context) {
        this.context = context;
        this.items = items;
        // Seeds which item starts highlighted; a value outside 0..size-1 matches no position, so
        // nothing is highlighted until the first click.
        selectedPosition = defaultSelected;
        this.glideManager = glideManager;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final SpliceModeInfo getItem(int position) {
        return (SpliceModeInfo) items.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The tag was set in onCreateViewHolder, and refreshing its position here makes a recycled
        // view's clicks report the item it now shows.
        ViewClickListener listener = (ViewClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        SpliceModeInfo model = getItem(position);
        // Only the selected item gets the highlight stroke colour; every other item gets a
        // transparent stroke, so item sizes stay the same.
        holder.imageView.setStrokeColor(AppCompatResources.getColorStateList(context, selectedPosition == position ?
                R.color.vepub_main_hl_color : com.dalrivio.common.R.color.transparent));
        String url = position == selectedPosition ? model.b() : model.a();
        GlideUtils.loadCoverImage(glideManager, holder.imageView, "file:///android_asset/" + url);
    }

    /**
     * Created lazily from the first parent's context and reused for every later item view.
     */
    public LayoutInflater inflater;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(com.dalrivio.lite.R.layout.veliteuisdk_item_splice_mode_layout, parent, false);
        ViewClickListener listener = new ViewClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);

        return new ViewHolder(view);
    }

    /**
     * Clicking the item that is already selected does nothing, and the listener is not called
     * again. Otherwise notifyDataSetChanged rebinds every row, so the old item loses its stroke
     * and image and the new one gains them.
     */
    public class ViewClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {

            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    OnItemClickListener clickListener = itemClickListener;
                    clickListener.onItemClick(position, getItem(position));
                }

            }
        }
    }


    /**
     * There is one layout, so every position reports view type 0.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Holds only the thumbnail view, whose stroke marks the selection.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ShapeableImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(com.dalrivio.lite.R.id.ivItemImage);

        }
    }
}
