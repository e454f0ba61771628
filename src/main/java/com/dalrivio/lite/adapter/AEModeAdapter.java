/*
 * Shows a paged grid of templates with a loading footer as the last row, built on
 * BasePageAdapter's items, loadingState and footer helpers. View type 0 is a template card and
 * type 1 is the footer. Each card's click listener is made once per view and kept in the view's
 * tag; every bind updates its position, so recycled views report the right item. The footer is
 * stretched to full width in both grid and staggered layouts.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.dalrivio.lite.R;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.List;

public class AEModeAdapter extends BasePageAdapter<AETemplateInfo> {
    public LayoutInflater inflater;
    public String tag = "AEModeAdapter";

    public final RequestManager glideManager;

    public AEModeAdapter(Context context, RequestManager glideManager) {
        this.glideManager = glideManager;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List getList() {
        return items;
    }

    public void clear() {
        // Does not notify the adapter; the caller has to refresh the RecyclerView after clearing.
        items.clear();
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            bindTemplate((ViewHolder) holder, position);
        } else if (holder instanceof FootHolder) {
            bindFootState((FootHolder) holder, loadingState);
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position, List payloads) {
        // A null or empty payload falls back to a full bind through the superclass.
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        if (holder instanceof ViewHolder) {
            bindTemplate((ViewHolder) holder, position);
        } else if (holder instanceof FootHolder) {
            FootHolder footHolder = (FootHolder) holder;
            // For the footer, only a first payload equal to 3 redraws the loading state; any other
            // payload leaves it as it is.
            if (payloads.size() > 0 && ((Integer) payloads.get(0)).intValue() == 3) {
                bindFootState(footHolder, loadingState);
            }
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            View view = inflater.inflate(R.layout.veliteuisdk_item_ae_mode_layout, parent, false);
            ViewClickListener listener = new ViewClickListener();
            view.setOnClickListener(listener);
            // The listener is kept in the tag so bindTemplate can fetch it and give it the current
            // position without making a new one.
            view.setTag(listener);
            return new ViewHolder(view);
        } else if (viewType == 1) {
            return onCreateFootHolder(parent);
        }
        // Any other view type yields a null holder.
        return null;
    }

    @Override
    public void onViewAttachedToWindow(ItemHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            // The footer spans the full width
            if (holder.getItemViewType() == 1) {
                params.setFullSpan(true);
                holder.itemView.setLayoutParams(params);
            } else {
                // Cards are reset to a single span, because a recycled view may still carry the
                // footer's full-span params.
                params.setFullSpan(false);
                holder.itemView.setLayoutParams(params);
            }
        }
    }

    public final void bindTemplate(ViewHolder holder, int position) {
        // Relies on onCreateViewHolder having put a ViewClickListener in the tag of every type-0
        // view.
        ViewClickListener listener = (ViewClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        AETemplateInfo info = (AETemplateInfo) items.get(position);
        holder.previewFrame.setAspectRatio(info.getCoverAsp());
        // The icon is requested at half the cover size, e.g. a 720x1280 cover loads at 360x640.
        GlideUtils.loadImageWithStyle(glideManager, holder.iconImage, info.getIconPath(), false,
                info.getCoverWidth() / 2, info.getCoverHeight() / 2, 2, 0);
        holder.titleText.setText(info.getName());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions past the last template are the footer, which takes every span;
                    // each template takes one.
                    return (position >= items.size()) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    public AETemplateInfo getItem(int position) {
        if (position >= 0 && position <= getItemCount() - 1) {
            return (AETemplateInfo) items.get(position);
        }
        return null;
    }

    public static class ViewHolder extends ItemHolder {
        public PreviewFrameLayout previewFrame;
        public TextView titleText;
        public ImageView iconImage;

        public ViewHolder(View itemView) {
            super(itemView);
            previewFrame = itemView.findViewById(R.id.previewFrame);
            titleText = itemView.findViewById(R.id.tvTitle);
            iconImage = itemView.findViewById(R.id.ivItemImage);
        }
    }

    public class ViewClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // The selection is recorded even when no listener is set.
            selectedPosition = position;
            if (listener != null) {
                listener.onItemClick(position, getItem(position));
            }
        }
    }
}
