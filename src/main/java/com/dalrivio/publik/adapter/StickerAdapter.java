/*
 * Lists the stickers placed on a timeline as icon tiles, with a check mark on the selected one. A
 * tile is visible only while the shared currentTime lies inside the sticker's start–end range.
 * setStickers replaces the inherited items list in sorted order and sets the selection. Clicks go
 * through one ViewClickListener per view, kept in the view's tag and given its position in
 * onBindViewHolder. A new choice is forwarded to the listener together with the sticker, and
 * selectSticker selects by sticker id without calling the listener.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.LogUtil;
import com.dalrivio.publik.R;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.net.StickerUtils;
import com.pelvovik.ui.CheckSimpleView;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerAdapter extends BaseScrollAdapter<StickerInfo, StickerAdapter.ViewHolder> {
    public String logTag = "StickerAdapter";
    public LayoutInflater inflater;
    public final RequestManager glideManager;

    public StickerAdapter(Context context, RequestManager glideManager) {
        items = new ArrayList<>();
        this.glideManager = glideManager;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;

        public CheckSimpleView checkView;
        public ExtTextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            checkView = itemView.findViewById(R.id.ivItemImage);
            checkView.setIsDrawDots(true);
            textView = itemView.findViewById(R.id.edText);
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created from the first parent's context and reused for every later view.
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.vepub_item_mo_layout, parent, false);
        ViewClickListener clickListener = new ViewClickListener();
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new ViewHolder(view);
    }

    public void selectSticker(StickerInfo info) {
        // Looks up the index through Utils.getIndex by sticker id and only triggers a reselect
        // when it differs from the current selection.
        int position = Utils.getIndex(items, info.getId());
        if (selectedPosition != position) {
            setSelectedPosition(position);
        }
    }

    public class ViewClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            LogUtil.i(logTag, "onClick: >>" + position + " " + selectedPosition);
            // Clicking the already selected sticker does nothing, and the selection changes even
            // when no listener is set.
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null)
                    listener.onItemClick(position, getItem(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setStickers(List stickers, int position) {
        items.clear();
        if (stickers != null && stickers.size() > 0) {
            // Sorting happens in place on the caller's list, which therefore also ends up sorted;
            // the elements must be mutually Comparable.
            Collections.sort(stickers);
            items.addAll(stickers);

        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition3() {
        return selectedPosition;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type is reported.
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ViewClickListener clickListener = (ViewClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);
        StickerInfo info = (StickerInfo) getItem(position);
        // The icon of the style registered for the sticker's style and resource id takes priority;
        // the sticker's own icon is used only when no such style is found.
        StyleInfo styleInfo = StickerUtils.getInstance().getStyleInfo(info.getStyleId(), info.getResourceId());
        if (styleInfo != null) {
            GlideUtils.loadImageWithDefaultOptions(glideManager, holder.iconView, styleInfo.icon);
        } else
            GlideUtils.loadImageWithDefaultOptions(glideManager, holder.iconView, info.getIcon());

        holder.checkView.setChecked(position == selectedPosition);
        // only stickers that cover the current time are shown
        if (info.getStart() <= currentTime && info.getEnd() >= currentTime) {
            holder.checkView.setBelong(true);
            holder.checkView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);

        } else {
            holder.checkView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.checkView.setBelong(false);
        }
    }


}
