/*
 * Binds AETemplateInfo templates to rows with a cover, a title, and either a download icon or a
 * progress ring, and tracks the selection while downloads run. A template counts as downloaded
 * when its data path is non-empty. Clicks go through ViewClickListener to selectItem, which
 * records the old selection in lastPosition and the new one in previousPosition and
 * pendingPosition. bindItem then derives selectedPosition again from those fields, using
 * lastPosition while waitingDownload is set so the earlier downloaded template stays checked.
 * Progress comes from CallBack.getProgressMap keyed by template URL, and onItemDownloaded clears
 * the waiting flag for the pending row.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.particle.AETemplateInfo;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.ui.RoundProgressBar;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicAEAdapter extends BaseRVAdapter<MusicAEAdapter.AnimHolder> {

    /**
     * Owned copy of the items passed to setItems.
     */
    public ArrayList items = new ArrayList();
    public int borderColor;
    public int selectedTextColor;
    public final RequestManager glide;

    public CallBack callBack;
    /**
     * Time of the last accepted selection click; clicks within 200 ms of it are dropped.
     */
    public long lastClickTime;

    /**
     * lastPosition holds the selection before the latest change, and previousPosition and
     * pendingPosition hold the latest choice. pendingPosition is the row whose running download
     * sets waitingDownload.
     */
    public int lastPosition;
    public int previousPosition;
    public int pendingPosition;
    /**
     * True while the pending row is downloading. It is set from bindItem when that row has a
     * progress entry.
     */
    public boolean waitingDownload;

    public MusicAEAdapter(Context context, CallBack callBack, RequestManager glide) {
        this.glide = glide;
        selectedPosition = 0;
        this.callBack = callBack;
        borderColor = ContextCompat.getColor(context, R.color.veliteuisdk_borderline_color);
        selectedTextColor = ContextCompat.getColor(context, com.dalrivio.publik.R.color.vepub_veliteuisdk_negativeColor);
    }

    public interface reStartCallBack {
        /**
         * 重新开始点击节目
         */
        void onRestart();
    }

    /**
     * Static, so every instance shares one callback. It must be set before a selected, downloaded
     * row is clicked, because onClick calls it directly.
     */
    public static reStartCallBack restartCallback;

    public static void setRestartCallBack(reStartCallBack restartCallBack) {
        restartCallback = restartCallBack;
    }

    /**
     * Copies the items and sets selectedPosition and all three position fields to index. A null or
     * empty list leaves the adapter empty.
     */
    public void setItems(List items, int index) {
        selectedPosition = index;
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        pendingPosition = index;
        lastPosition = index;
        previousPosition = index;
        notifyDataSetChanged();
    }

    /**
     * Returns null for out-of-range positions.
     */
    public AETemplateInfo getItem(int pos) {
        if (pos >= 0 && pos < items.size()) {
            return (AETemplateInfo) items.get(pos);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(AnimHolder holder, final int position) {
        ViewClickListener clickListener = (ViewClickListener) holder.itemView.getTag();
        if (clickListener != null) {
            clickListener.setPosition(position);
        }
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(AnimHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }
    }

    public interface CallBack {
        /**
         * Maps template URL to download progress; bindItem casts each value to int.
         */
        HashMap getProgressMap();
    }

    @Override
    public AnimHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.veliteuisdk_ae_item, parent, false);
        ViewClickListener itemClickListener = new ViewClickListener();
        view.setOnClickListener(itemClickListener);
        view.setTag(itemClickListener);
        AnimHolder viewHolder = new AnimHolder(view);
        // The download icon shares the row's listener, so tapping it acts like tapping the row.
        viewHolder.downloadIcon.setOnClickListener(itemClickListener);
        return viewHolder;
    }

    public class ViewClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // Clicking the selected, downloaded row while no download is waiting restarts it
            // through restartCallback instead of reselecting it.
            if (selectedPosition == position && !waitingDownload) {
                if (!TextUtils.isEmpty(((AETemplateInfo) items.get(position)).getDataPath())) {
                    restartCallback.onRestart();
                    return;
                }
            }
            // A different row is selected only if more than 200 ms have passed since the last
            // accepted click. For example, a second tap 150 ms after the first is ignored and does
            // not reset the timer.
            if (selectedPosition != position && (System.currentTimeMillis() - lastClickTime > 200)) {
                selectItem(position);
                if (listener != null) {
                    listener.onItemClick(position, getItem(position));
                }
                lastClickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Both branches move the selection the same way, but the downloaded branch also clears
     * waitingDownload and runs even when the row is already selected. Example: with row 2
     * selected, selecting undownloaded row 5 sets lastPosition to 2 and the other three fields to
     * 5.
     */
    public void selectItem(int position) {
        if (TextUtils.isEmpty(getItem(position).getDataPath())) {
            if (position != selectedPosition) {
                lastPosition = selectedPosition;
                selectedPosition = position;
                previousPosition = position;
                pendingPosition = position;
            }
        } else {
            waitingDownload = false;
            lastPosition = selectedPosition;
            selectedPosition = position;
            previousPosition = position;
            pendingPosition = position;
        }
        notifyDataSetChanged();
    }

    /**
     * Only clears the flag and does not rebind, so the caller must refresh the rows to show the
     * finished state.
     */
    public void onItemDownloaded(int position) {
        if (position == pendingPosition) {
            waitingDownload = false;
        }
    }

    public class AnimHolder extends RecyclerView.ViewHolder {
        public ExtRoundRectSimpleDraweeView coverView;

        public TextView titleView;

        public RoundProgressBar progressBar;

        public View downloadIcon;
        public View progressLayout;

        public AnimHolder(View itemView) {
            super(itemView);
            titleView = (TextView) Utils.findViewById(itemView, R.id.tvItemCaption);
            coverView = (ExtRoundRectSimpleDraweeView) Utils.findViewById(itemView, R.id.ivItemImage);
            progressBar = (RoundProgressBar) Utils.findViewById(itemView, R.id.progressBar);
            downloadIcon = Utils.findViewById(itemView, R.id.ivDown);
            progressLayout = Utils.findViewById(itemView, R.id.progressLayout);
        }
    }

    public void setCurrentPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void notifyItemChanged(int position, int count) {
        selectedPosition = position;
        // Rebinds a single row and passes the position as a payload, so the payload branch of
        // onBindViewHolder runs.
        notifyItemRangeChanged(position, 1, "" + position);
    }

    public void setSelectedAndRefresh(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public final void bindItem(AnimHolder holder, int position) {
        AETemplateInfo item = (AETemplateInfo) items.get(position);
        if (item != null) {
            holder.titleView.setText(item.getName());
            GlideUtils.loadImageWithDefaultOptions(glide, holder.coverView,
                    item.getCoverUrl());
            if (!TextUtils.isEmpty(item.getDataPath())) {
                holder.progressLayout.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                // Continuing the selectItem example: once row 5 reports progress, waitingDownload
                // is true, so downloaded rows set selectedPosition back to 2 and row 2 stays
                // checked until the download ends.
                if(waitingDownload){
                    selectedPosition = lastPosition;
                } else {
                    selectedPosition = previousPosition;
                }
                if (position == selectedPosition) {
                    holder.coverView.setChecked(true);
                    holder.titleView.setTextColor(selectedTextColor);
                } else {
                    holder.coverView.setChecked(false);
                    holder.titleView.setTextColor(borderColor);
                }
            } else {
                // An undownloaded row shows the progress ring when its URL has an entry and the
                // download icon otherwise, and it is never drawn as checked.
                if (callBack.getProgressMap().containsKey(item.getUrl())) {
                    int progress = (int) callBack.getProgressMap().get(item.getUrl());
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(progress);
                    holder.downloadIcon.setVisibility(View.GONE);
                    // Binding the pending row while it has progress is what sets waitingDownload.
                    if (pendingPosition == position) {
                        waitingDownload = true;
                    }
                } else {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                }
                holder.coverView.setChecked(false);
                holder.titleView.setTextColor(borderColor);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void clearSelection() {
        // With both fields at -1, later binds of downloaded rows compute a selectedPosition that
        // matches no row.
        lastPosition = -1;
        previousPosition = -1;
        super.clearSelection();
    }
}
