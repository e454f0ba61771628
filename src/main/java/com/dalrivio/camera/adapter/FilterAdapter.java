/*
 * RecyclerView adapter for the camera filter list, showing each WebFilterInfo with a coloured
 * title, a cover and its download or selection state. Each created row view keeps one
 * ViewClickListener in its tag, and that listener's position is refreshed on every full bind. At
 * most one row can be pending, marked by pendingPosition and drawn with the shared
 * downloadProgress; clicks are ignored while a row is pending. The select methods differ in
 * whether they clear the pending row or progress, and in whether they redraw one row with a
 * payload or the whole list.
 */
package com.dalrivio.camera.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.base.BaseRVAdapter;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.camera.ui.ExtListItemStyle;
import com.dalrivio.camera.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.camera.ui.RoundProgressBar;
import com.dalrivio.common.R;
import com.dalrivio.helper.GlideUtils;
import com.dalrivio.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

// 滤镜列表
public class FilterAdapter extends BaseRVAdapter<FilterAdapter.ViewHolder> {

    /**
     * Raw list; getItem casts each entry to WebFilterInfo, so it must only hold those.
     */
    public List items = new ArrayList();
    public LayoutInflater inflater;
    public String tag = "FilterLookupAdapter";
    /**
     * -1 means no download is pending; only one row can be pending at a time.
     */
    public int pendingPosition = -1;
    /**
     * Percentage shown on the pending row only.
     */
    public int downloadProgress = 0;

    public int textColorNormal;
    public int textColorSelected;

    public final RequestManager glideManager;

    public final int coverSizeLarge;
    public final int coverSizeSmall;

    public FilterAdapter(Context context, RequestManager glideManager) {
        this.glideManager = glideManager;
        textColorNormal = ContextCompat.getColor(context, R.color.white);
        // The selected text colour equals the normal one, so selection shows only through the
        // border.
        textColorSelected = textColorNormal;
        // Half of 56dp and of 35dp in pixels, e.g. if 56dp is 168px this gives 84.
        coverSizeLarge = CoreUtils.dpToPixel(56) / 2;
        coverSizeSmall = CoreUtils.dpToPixel(35) / 2;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List payloads) {
        // A non-empty payload, such as the position string sent by the select methods, only
        // redraws the row; the click listener's position is left unchanged.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }
        View convertView = inflater.inflate(com.dalrivio.camera.R.layout.vecamera_filter_list_item, viewGroup, false);
        // One listener per created view, kept in the tag so each bind only updates its position.
        ViewClickListener clickListener = new ViewClickListener();
        convertView.setOnClickListener(clickListener);
        convertView.setTag(clickListener);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Relies on the tag set in onCreateViewHolder.
        ViewClickListener listener = (ViewClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        bindItem(holder, position);
    }

    /**
     * 选中指定项
     *
     * @param position 位置
     */
    public void selectPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Like selectPosition, but also ends any pending state, so clicks work again.
     */
    public void selectPositionAndClearPending(int position) {
        pendingPosition = -1;
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Ends pending state and resets progress. If the row is already selected only it is redrawn
     * through the payload path; otherwise the whole list is redrawn to move the selection.
     */
    public void selectPositionAndResetProgress(int position) {
        pendingPosition = -1;
        downloadProgress = 0;
        if (selectedPosition == position) {
            notifyItemRangeChanged(position, 1, position + "");
        } else {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the row as pending and selected with the given percent, and redraws only that row.
     */
    public void setPendingPosition(int position, int percent) {
        pendingPosition = position;
        selectedPosition = position;
        downloadProgress = percent;
        notifyItemRangeChanged(position, 1, position + "");
    }

    /**
     * Progress starts at 1 rather than 0 so the pending row shows at once; the whole list is
     * redrawn only when the selection moves.
     */
    public void startPendingDownload(int position) {
        pendingPosition = position;
        downloadProgress = 1;
        if (selectedPosition == position) {
            notifyItemRangeChanged(position, 1, position + "");
        } else {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * 绑定列表项数据
     *
     * @param holder   列表项
     * @param position 位置
     */
    public final void bindItem(ViewHolder holder, int position) {
        WebFilterInfo bean = getItem(position);
        if (bean != null) {
            holder.title.setText(bean.getName());
            // The title background must be a GradientDrawable, or the cast throws
            // ClassCastException; its fill is set to the item's colour int.
            GradientDrawable drawable = (GradientDrawable) holder.title.getBackground();
            drawable.setColor(bean.color);
            if (TextUtils.isEmpty(bean.getCover())) {
                // getItemViewType always returns 0, so coverSizeLarge is the size always used
                // here.
                int size = (getItemViewType(position) == 0 ? coverSizeLarge : coverSizeSmall);
                GlideUtils.loadGif(glideManager, holder.image, bean.getCoverResId(), size);
            } else {
                GlideUtils.loadRoundImage(glideManager, holder.image, bean.getCover(), 4);
            }

            // Only items with local files can show the selected border and colour; a missing item
            // never looks selected, even when selectedPosition matches it.
            if (FileUtils.isExist(bean.getLocalPath())) {
                holder.progressLayout.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                if (position == selectedPosition) {
                    holder.image.setChecked(false);
                    holder.border.setSelected(true);
                    holder.title.setTextColor(textColorSelected);
                } else {
                    holder.image.setChecked(false);
                    holder.title.setTextColor(textColorNormal);
                    holder.border.setSelected(false);
                }
            } else {
                // Missing files: the pending row shows the progress ring, and every other row
                // shows the download icon.
                if (pendingPosition == position) {
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(downloadProgress);
                    holder.downloadIcon.setVisibility(View.GONE);
                } else {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                }
                holder.image.setChecked(false);
                holder.border.setSelected(false);
                holder.title.setTextColor(textColorNormal);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the items and resets progress, but pendingPosition keeps its value.
     */
    public void setItems(List items, int select) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        this.selectedPosition = select;
        this.downloadProgress = 0;
        notifyDataSetChanged();
    }

    public WebFilterInfo getItem(int position) {
        if (position >= 0 && position <= getItemCount() - 1) {
            return (WebFilterInfo) items.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ExtRoundRectSimpleDraweeView image;
        public ExtListItemStyle border;
        public RoundProgressBar progressBar;
        public View progressLayout;
        public View downloadIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(com.dalrivio.camera.R.id.tvItemCaption);
            image = itemView.findViewById(com.dalrivio.camera.R.id.ivItemImage2);
            progressBar = itemView.findViewById(com.dalrivio.camera.R.id.progressBar);
            progressLayout = itemView.findViewById(com.dalrivio.camera.R.id.progressLayout);
            downloadIcon = itemView.findViewById(com.dalrivio.camera.R.id.ivDown);
            border = itemView.findViewById(com.dalrivio.camera.R.id.extList);
        }
    }

    /**
     * 重写点击监听
     */
    public class ViewClickListener extends BaseItemClickListener {
        public ViewClickListener() {
            super();
        }

        @Override
        public void onClick(View v) {
            // While any row is pending, every click is dropped, even on other rows.
            if (pendingPosition != -1) {
                return; // ignore clicks while an item is pending
            }
            // A click on the selected row does nothing unless forceSelect is set.
            if (selectedPosition != position || forceSelect) {
                int previousSelectedPosition = selectedPosition;
                selectedPosition = position;
                // The old row is redrawn only if one was selected; -1 means none was.
                if (previousSelectedPosition >= 0) {
                    notifyItemRangeChanged(previousSelectedPosition, 1);
                }
                notifyItemRangeChanged(selectedPosition, 1);
                if (onItemClickListener != null) {
                    OnItemClickListener listener = onItemClickListener;
                    // The listener gets getItem(position), which is null if the position is out of
                    // range.
                    listener.onItemClick(position, getItem(position));
                }
            }
        }
    }

    /**
     * Lookup mode: the items are lookup-table filters of the camera (set by its filter list).
     */
    public boolean lookupMode;

    public void setLookupMode(boolean lookupMode) {
        this.lookupMode = lookupMode;
    }
}
