/*
 * Shows categories as rows in one of three forms: an animated image for the item whose id is "0",
 * plain text when the item has no checked icon, or a rounded icon that switches between checked
 * and unchecked images as the selection moves. Selection lives in selectedPosition from
 * BaseRVAdapter. Taps and setSelectedPosition redraw only the old and new rows with a payload,
 * while setItems and selectBySortId redraw everything. Each holder carries one ViewClickListener
 * in its tag, and binds write the current position into it so that taps report the right item's
 * id.
 */
package com.dalrivio.camera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.base.BaseRVAdapter;
import com.dalrivio.camera.R;
import com.dalrivio.bean.ISortApi;
import com.dalrivio.helper.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 分类适配器
 */
public class SortAdapter extends BaseRVAdapter<SortAdapter.SortHolder> {
    /**
     * getItems returns this same list rather than a copy.
     */
    public ArrayList<ISortApi> items = new ArrayList<>();
    public final RequestManager glideManager;
    /**
     * When true, a selected icon row also shows the point view.
     */
    public boolean showPoint = false;
    /**
     * For the id "0" row, picks the unchecked icon string when true and the checked one when
     * false.
     */
    public boolean useDefaultIcon = true;
    /**
     * Name colors for text rows, resolved once in the constructor from the given context.
     */
    public int normalTextColor, selectedTextColor;

    public SortAdapter(Context context, RequestManager glideManager) {
        this.glideManager = glideManager;
        normalTextColor = ContextCompat.getColor(context, R.color.vecamera_item_sort_text_color_n);
        // The selected color comes from the music module's R class, not from this module's.
        selectedTextColor = ContextCompat.getColor(context, com.dalrivio.music.R.color.vemusic_theme_color);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Refills the rows, sets index as the selection without a range check, and redraws the whole
     * list; a null or empty list leaves no rows.
     */
    public void setItems(List<? extends ISortApi> datas, int index) {
        items.clear();
        if (datas != null && datas.size() > 0) {
            items.addAll(datas);
        }
        selectedPosition = index;
        notifyDataSetChanged();
    }

    public ArrayList<? extends ISortApi> getItems() {
        return items;
    }

    public class SortHolder extends RecyclerView.ViewHolder {
        public ImageView sourceImage;
        public ImageView noneImage;
        public TextView nameView;
        public FrameLayout iconContainer;
        public ImageView pointView;

        public SortHolder(@NonNull View itemView) {
            super(itemView);
            sourceImage = itemView.findViewById(R.id.sdv_src);
            noneImage = itemView.findViewById(R.id.sdv_none);
            nameView = itemView.findViewById(R.id.tv_name);
            iconContainer = itemView.findViewById(R.id.fl_icon);
            pointView = itemView.findViewById(R.id.point);
        }
    }

    @Override
    public void onBindViewHolder(final SortHolder holder, final int position,
                                 @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind, handed to the superclass; a non-empty payload, such as
        // the position string sent on a selection change, goes straight to bindItem.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(final SortHolder holder, final int position) {
        ((ViewClickListener) holder.itemView.getTag()).setPosition(position);
        bindItem(holder, position);
    }

    /**
     * Chooses the row's form and draws it for the current selection; it also refreshes the click
     * listener's position, because payload binds reach it without passing through the two-argument
     * onBindViewHolder.
     */
    public final void bindItem(final SortHolder holder, int pos) {
        final ISortApi item = items.get(pos);
        ((ViewClickListener) holder.itemView.getTag()).setPosition(pos);
        // The "0" item shows only noneImage: its icon string is parsed as an int and loaded as a
        // GIF, and if parsing fails the stack trace is printed and the image is left as it was.
        if ("0".equals(item.getId())) {
            holder.noneImage.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.iconContainer.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            try {
                int icon = Integer.parseInt(useDefaultIcon ? item.getIconUnchecked() : item.getIconChecked());
                GlideUtils.loadGif(glideManager, holder.noneImage, icon, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // An item with no checked icon becomes a text-only row, colored by whether it is selected.
        if (TextUtils.isEmpty(item.getIconChecked())) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.iconContainer.setVisibility(View.GONE);
            holder.noneImage.setVisibility(View.GONE);
            holder.nameView.setText(item.getName().trim());
            holder.nameView.setTextColor((selectedPosition == pos) ? selectedTextColor : normalTextColor);
            return;
        }

        holder.nameView.setVisibility(View.GONE);
        holder.iconContainer.setVisibility(View.VISIBLE);
        holder.noneImage.setVisibility(View.GONE);
        holder.sourceImage.setVisibility(View.VISIBLE);
        // Selected rows load the checked icon and reveal the point if showPoint is set; unselected
        // rows hide the point and load the unchecked icon.
        if (selectedPosition == pos) {
            if (showPoint) {
                holder.pointView.setVisibility(View.VISIBLE);
            }
            GlideUtils.loadRoundImage(glideManager, holder.sourceImage, item.getIconChecked(), 0);
        } else {
            holder.pointView.setVisibility(View.GONE);
            GlideUtils.loadRoundImage(glideManager, holder.sourceImage, item.getIconUnchecked(), 0);
        }
    }

    private String getSortId(int index) {
        return items.get(index).getId();
    }

    @NonNull
    @Override
    public SortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SortHolder data = new SortHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.vecamera_item_sort_layout, parent, false));
        ViewClickListener listener = new ViewClickListener();
        data.itemView.setOnClickListener(listener);
        data.itemView.setTag(listener);
        return data;
    }

    /**
     * Moves the selection without a full redraw: going from 2 to 4 notifies row 4 and then row 2
     * with payload "4". The old row is skipped when it is negative, a repeat of the current
     * position does nothing, and no click callback is sent.
     */
    public void setSelectedPosition(int position) {
        int lastPosition = selectedPosition;
        if (lastPosition != position) {
            selectedPosition = position;
            notifyItemChanged(position, "" + position);
            if (lastPosition >= 0) {
                notifyItemChanged(lastPosition, "" + position);
            }
        }
    }

    /**
     * @brief 列表项点击事件
     */
    public class ViewClickListener extends BaseItemClickListener {
        /**
         * Does the same partial redraw as setSelectedPosition, then reports the position and the
         * clicked item's id; tapping the row that is already selected does nothing.
         */
        @Override
        public void onClick(View v) {
            if (selectedPosition != position) {
                int old = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(position, "" + position);
                if (old >= 0) {
                    notifyItemChanged(old, "" + position);
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, getSortId(position));
                }
            }
        }
    }

    /**
     * Falls back to the first item when the selection is -1 or past the end, e.g. 3 items with
     * selectedPosition 5 give items.get(0).getId(); an empty list gives null.
     */
    public String getSelectedSortId() {
        if (items.size() > 0 && (selectedPosition == -1 || selectedPosition >= items.size())) {
            return items.get(0).getId();
        } else if (items.size() > 0) {
            return items.get(selectedPosition).getId();
        } else {
            return null;
        }
    }

    /**
     * Looks up sortId, then redraws the whole list; a null or empty id returns early, and an
     * unmatched id leaves the selection as it was but still redraws.
     */
    public void selectBySortId(String sortId) {
        if (!TextUtils.isEmpty(sortId)) {
            for (int i = 0; i < items.size(); i++) {
                if (sortId.equals(items.get(i).getId())) {
                    selectedPosition = i;
                    break;
                }
            }
        } else {
            return;
        }
        notifyDataSetChanged();
    }
}
