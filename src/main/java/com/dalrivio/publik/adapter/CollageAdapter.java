/*
 * Shows collage items as cover thumbnails on a timeline: an item's image is visible only while
 * currentTime, set through updateTime, falls within its range, and the selected item is drawn
 * checked. setData replaces and sorts the items and toggles listView and emptyView, while clicks
 * move the selection and report the CollageInfo to the listener.
 */
package com.dalrivio.publik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.utils.LogUtil;
import com.dalrivio.publik.R;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.CheckSimpleView;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 合成适配器
 */
@SuppressWarnings("all")
public class CollageAdapter extends BaseScrollAdapter<CollageInfo, CollageAdapter.ViewHolder> {
    public String logTag = "CollageAdapter";
    public RequestManager requestManager;
    public LayoutInflater inflater;
    public TextView listView;
    public TextView emptyView;

    /**
     * The keys are copied into a new list, so later changes to the caller's list don't reach the
     * adapter.
     */
    public CollageAdapter(RequestManager glide, TextView listView, List<?> keys) {
        this.listView = listView;
        this.requestManager = glide;
        items = new ArrayList<>();
        items.addAll(keys);
    }

    /**
     * Looks the item up by id through Utils.getIndex and skips the refresh when that index is
     * already selected.
     */
    public void selectInfo(CollageInfo info) {
        int index = Utils.getIndex(items, info.getId());
        if (selectedPosition == index) {
            //无需重复选择
            return;
        }
        setSelectedPosition(index);
    }

    public void setEmptyView(TextView emptyView) {
        this.emptyView = emptyView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Unlike the base rule, selecting the same position again still refreshes the whole list.
     */
    @Override
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Collections.sort orders the caller's list in place before it is copied, so CollageInfo's
     * ordering decides item positions; curIndex is stored as the selection directly, with one full
     * refresh at the end.
     */
    public void setData(List<?> array, int curIndex) {
        items.clear();
        //还需要清除最后一次时间更改选择信息
        previousIndices.clear();

        if (null != array && array.size() > 0) {
            // 设置结果数据
            Collections.sort((List<CollageInfo>) array);
            listView.setVisibility(View.VISIBLE);
            if (null != emptyView) {
                emptyView.setVisibility(View.GONE);
            }
            items.addAll(array);
        } else {
            listView.setVisibility(View.GONE);
            if (null != emptyView) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        this.selectedPosition = curIndex;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ViewClickListener clickListener = (ViewClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);

        CollageInfo info = getItem(position);
        GlideUtils.loadCoverImage(requestManager, holder.checkView, info.getMediaObject().getMediaPath());
        holder.checkView.setChecked(position == selectedPosition);
        // Inclusive range check: with currentTime 1200, an item spanning 1000–2000 is shown and
        // one spanning 1300–2000 has its image set to GONE.
        if (info.getStart() <= currentTime && info.getEnd() >= currentTime) {
            //属于
            holder.checkView.setBelong(true);
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            //不属于
            holder.checkView.setBelong(false);
            holder.checkView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (null == inflater) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.vepub_item_mo_layout, parent, false);
        ViewClickListener listener = new ViewClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new ViewHolder(view);
    }


    public class ViewClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            LogUtil.i(logTag, "onClick: >>" + position + " " + selectedPosition);
            // 不能重复
            if (reselectable || selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(position, getItem(position));
                }
            }

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CheckSimpleView checkView;

        /**
         * The layout's text field is hidden, leaving only the image.
         */
        public ViewHolder(View view) {
            super(view);
            checkView = view.findViewById(R.id.ivItemImage);
            View edView = view.findViewById(R.id.edText);
            edView.setVisibility(View.GONE);
        }
    }
}
