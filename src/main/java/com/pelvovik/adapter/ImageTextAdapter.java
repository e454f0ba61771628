/*
 * Shows a row of selectable covers with optional captions, with row 0 always showing a built-in
 * placeholder drawable instead of its own path. Clicks on the cover or the whole item both go
 * through onItemClicked, which ignores clicks that come too soon after the last accepted one. An
 * accepted click moves the selection, refreshes all rows and reports only the position, passing
 * null as the item.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;

public class ImageTextAdapter extends BaseRVAdapter<ImageTextAdapter.ImageHolder> {
    public final ArrayList<CoverInfo> covers = new ArrayList<>();

    public final ColorStateList selectedColor;
    public final ColorStateList unselectedColor;
    public RequestManager requestManager;
    /**
     * When true, captions are hidden for every row, named or not.
     */
    public boolean hideText = false;
    /**
     * Time in milliseconds of the last accepted click, updated only when a click passes the
     * debounce.
     */
    public long lastClickTime = 0;

    public ImageTextAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
        selectedColor = AppCompatResources.getColorStateList(context, R.color.main_orange);
        unselectedColor = AppCompatResources.getColorStateList(context, R.color.transparent);
    }

    @Override
    public int getItemCount() {
        return covers.size();
    }

    @Override
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * A null or empty list leaves the adapter empty; index is used as the selection without a
     * range check.
     */
    public void setCovers(ArrayList<CoverInfo> covers, int index) {
        this.covers.clear();
        if (covers != null && covers.size() > 0) {
            this.covers.addAll(covers);
        }
        this.selectedPosition = index;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        CoverInfo cover = covers.get(position);

        // Selection is shown by the stroke colour here and by the caption's selected state below.
        holder.cover.setStrokeColor(selectedPosition == position ? selectedColor : unselectedColor);
        if (position == 0) {
            GlideUtils.loadRoundedResource(requestManager, holder.cover, R.drawable.none_gray, 0);
        } else {
            GlideUtils.loadImage(requestManager, holder.cover, cover.getPath());
        }
        // Cover and item both route through onItemClicked, so they share one debounce timer.
        holder.cover.setOnClickListener(v -> onItemClicked(position));

        if (hideText || TextUtils.isEmpty(cover.getName())) {
            holder.caption.setVisibility(View.GONE);
        } else {
            holder.caption.setVisibility(View.VISIBLE);
            holder.caption.setText(cover.getName());
        }

        holder.caption.setSelected(selectedPosition == position);
        holder.itemView.setOnClickListener(v -> onItemClicked(position));
    }

    /**
     * Nothing happens without an item click listener, selection included. Example: accepted at
     * 1000 ms, a click at 1500 is ignored (500 ≤ 600), and one at 1700 is accepted (700 > 600).
     */
    public final void onItemClicked(int position) {

        // 检查点击时间间隔，如果不大于600毫秒，则认为是快速点击，不执行后续逻辑
        if (itemClickListener != null && System.currentTimeMillis() - lastClickTime > 600) {
            setSelectedPosition(position);
            itemClickListener.onItemClick(position, null);
            lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_image_text, viewGroup, false);
        return new ImageHolder(view);
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        public TextView caption;
        public ShapeableImageView cover;

        public ImageHolder(View itemView) {
            super(itemView);
            caption = itemView.findViewById(R.id.tvItemCaption);
            cover = itemView.findViewById(R.id.ivItemImage2);
        }
    }
}
