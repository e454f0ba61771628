/*
 * Shows a single-selection list of shape icons, outlining the selected one with an orange stroke
 * and the rest with a transparent one. One click listener is made per view holder and kept in the
 * item view's tag; each bind updates its position, so it acts on the row currently shown.
 * selectedPosition and itemClickListener come from BaseRVAdapter, and setShapes resets the
 * selection to the first shape.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.doodle.ShapeInfo;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;

public class ShapeAdapter extends BaseRVAdapter<ShapeAdapter.ShapeHolder> {
    public final Context context;
    public final RequestManager requestManager;
    /**
     * Raw list read as ShapeInfo; replaced as a whole by setShapes.
     */
    public final ArrayList shapes = new ArrayList();

    public ShapeAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setShapes(ArrayList shapeList) {
        shapes.clear();
        // The selection returns to index 0 even when the new list is empty.
        selectedPosition = 0;
        if (null != shapeList && shapeList.size() > 0)
            shapes.addAll(shapeList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shapes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ShapeAdapter.ShapeHolder holder, int position) {
        // The tag holds the listener made in onCreateViewHolder, so rebinding a recycled holder
        // only moves that listener's position.
        BaseItemClickListener listener= (BaseItemClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        ShapeInfo shapeInfo = (ShapeInfo) shapes.get(position);
        GlideUtils.loadResource(requestManager, holder.iconView, shapeInfo.getIcon());
        // Both stroke colours are set on every bind, so a recycled view never keeps an old
        // highlight.
        holder.iconView.setStrokeColor(selectedPosition == position ? AppCompatResources.getColorStateList(context, R.color.main_orange) : AppCompatResources.getColorStateList(context, R.color.transparent));
    }

    @NonNull
    @Override
    public ShapeAdapter.ShapeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shape, parent, false);
        ShapeHolder holder = new ShapeHolder(itemView);
        BaseItemClickListener listener=new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Tapping the already selected shape does nothing; otherwise the host is told
                // first, then the whole list is redrawn to move the stroke.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    itemClickListener.onItemClick(position, shapes.get(position));
                    notifyDataSetChanged();
                }
            }
        };
        holder.itemView.setOnClickListener(listener);
        holder.itemView.setTag(listener);
        return holder;
    }

    public static class ShapeHolder extends RecyclerView.ViewHolder {
        public ShapeableImageView iconView;

        public ShapeHolder(@NonNull View itemView) {
            super(itemView);
            iconView = (ShapeableImageView) itemView.findViewById(R.id.iv_icon);
        }
    }
}
