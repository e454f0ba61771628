/*
 * RecyclerView adapter that shows splice templates as thumbnails and highlights the selected one.
 * Each holder's root view keeps one ViewClickListener as both its click listener and its tag.
 * onBindViewHolder fetches that listener from the tag and updates its position, so recycled views
 * report the item they currently show. Thumbnails load from the app's assets: the pressed image
 * for selectedPosition and the normal image for every other item. Clicking a different item moves
 * the selection, rebinds all items and notifies itemClickListener, while clicking the item that is
 * already selected does nothing.
 */
package com.pelvovik.demo.splice.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.databinding.ItemSpliceModeLayoutBinding;
import com.pelvovik.demo.splice.bean.SpliceModeInfo;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.List;

public class SpliceModeAdapter extends BaseRVAdapter<SpliceModeAdapter.ViewHolder> {
    /**
     * Raw list whose entries are cast to SpliceModeInfo in getModeInfo.
     */
    public List modeList;

    public LayoutInflater inflater;
    public final RequestManager requestManager;

    public SpliceModeAdapter(List modeList, int selectedPosition, RequestManager requestManager, Context context) {
        this.modeList = modeList;
        this.selectedPosition = selectedPosition;
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        return modeList.size();
    }

    public final SpliceModeInfo getModeInfo(int position) {
        return (SpliceModeInfo) modeList.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The tag was set in onCreateViewHolder, so every bound view carries its own listener.
        ViewClickListener clickListener = (ViewClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);
        SpliceModeInfo info = getModeInfo(position);
        String bg = position == selectedPosition ? info.getPressedBg() : info.getNormalBg();
        GlideUtils.loadImage(requestManager, holder.imageView, "file:///android_asset/" + bg);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Created lazily from the first parent's context and reused for later holders.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        ItemSpliceModeLayoutBinding binding = ItemSpliceModeLayoutBinding.inflate(inflater, parent, false);
        ViewClickListener viewClickListener = new ViewClickListener();
        binding.getRoot().setOnClickListener(viewClickListener);
        binding.getRoot().setTag(viewClickListener);
        return new ViewHolder(binding);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ShapeableImageView imageView;

        public ViewHolder(ItemSpliceModeLayoutBinding binding) {
            super(binding.getRoot());
            this.imageView = binding.ivItemImage;
        }
    }

    public class ViewClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {

            // Reselecting the current item is ignored, so the click listener fires only on a real
            // change.
            if (selectedPosition != this.position) {
                selectedPosition = this.position;
                // A full rebind swaps the old item back to its normal image and the new item to
                // its pressed image.
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(this.position, getModeInfo(this.position));
                }
            }

        }

        @Override
        public void onMultiClick(View view) {

        }


    }
}
