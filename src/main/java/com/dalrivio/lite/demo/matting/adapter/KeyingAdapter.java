/*
 * Shows a row of matting choices and downloads the resource behind an entry before reporting it as
 * chosen. Positions 0 and 1 report a click straight to the listener. Any later position goes
 * through downloadItem, which reports at once if a local path exists. Otherwise it starts a
 * download marked in the downloading list, with at most ten at a time. loadingPosition and
 * progress follow only the most recently started download and drive the selected entry's progress
 * bar. When a download finishes, the path is written into the item, and the listener hears of it
 * only if that entry is still selected.
 */
package com.dalrivio.lite.demo.matting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.VideoMattingInfo;
import com.dalrivio.camera.ui.RoundProgressBar;
import com.dalrivio.publik.utils.PathUtils;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多种抠像选择
 * 1. 无
 *
 * 选择后有调整控制面板
 */
public class KeyingAdapter extends BaseRVAdapter<KeyingAdapter.ImageHolder> {

    private Context context;
    private int positiveBgColor;
    private int negativeBgColor;
    /**
     * Untyped list of VideoMattingInfo; getItem casts each entry.
     */
    private ArrayList items = new ArrayList();// 抠像数据
    private final RequestManager requestManager;
    /**
     * Holds positions as strings, so contains and remove compare them as text; Finished, Canceled
     * and onFailed all remove the mark again.
     */
    private ArrayList downloading = new ArrayList(); // 正在下载
    /**
     * Percentage shown on the progress bar; only the download at loadingPosition writes it.
     */
    private int progress = 1;
    /**
     * -1 means no download is being shown; otherwise this is the position of the most recently
     * started download.
     */
    private int loadingPosition = -1;


    public KeyingAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
        this.context = context;
        // Position 0 gets the positive background and every other entry gets the negative one.
        positiveBgColor = ContextCompat.getColor(context, R.color.velite_matting_bg_p);
        negativeBgColor = ContextCompat.getColor(context, R.color.velite_matting_bg_n);
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.velite_item_keying_layout, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position, @NonNull List payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a full bind; any payload refreshes only the progress bar
        // with the stored percentage.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        holder.progressBar.setProgress(progress);
    }

    @Override
    public void onBindViewHolder(@NonNull KeyingAdapter.ImageHolder holder, int position) {
        VideoMattingInfo item = getItem(position);
        holder.iconView.setBackgroundColor(position == 0 ? positiveBgColor : negativeBgColor); // 正选，默认选择
        if (item.getIconResId() != 0) {
            // Position 0 shows a gray none icon while it is selected and its own icon otherwise;
            // entries without a resource id load their icon from a path.
            if ((selectedPosition == 0 && position == 0)) {
                GlideUtils.loadResourceWithRadius(requestManager, holder.iconView, R.drawable.velite_matting_none_gray_n, 0);
            } else {
                GlideUtils.loadResourceWithRadius(requestManager, holder.iconView, item.getIconResId(), 0);
            }
        } else {
            GlideUtils.loadRoundedImage(requestManager, holder.iconView, item.getIconPath(), 0);
        }
        holder.imageView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        // Only positions from 2 upward can show the adjust panel, and only while selected.
        if(selectedPosition > 1 && selectedPosition == position){
            holder.adjustLayout.setVisibility(View.VISIBLE);
        }else{
            holder.adjustLayout.setVisibility(View.GONE);
        }

        // Selection moves on every click, before any download finishes; updateDownloadedItem
        // checks it later to decide whether to report the item.
        holder.iconView.setOnClickListener(v -> {
            if(position > 1){
                downloadItem(position);
            }else{
                listener.onItemClick(position, item);
            }
            selectedPosition = position;
            notifyDataSetChanged();
        });
        // 进度控制
        holder.progressBar.setVisibility(View.GONE);
        // The bar shows only on the selected entry past position 1 whose download is the one being
        // followed.
        if (position == selectedPosition && selectedPosition > 1 && loadingPosition == position) {
            holder.progressBar.setProgress(progress);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList items, int selectedPosition) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * 设置抠像选中
     * @param selectedPosition
     */
    public void setSelectedPosition5(int selectedPosition) {
        // Changes the highlighted entry without starting a download or calling the listener.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * 下载
     */
    public void downloadItem(int position) {
        VideoMattingInfo mattingInfo = getItem(position);
        if (mattingInfo != null) {
            // An entry with a local path is reported at once, and the download state is left as it
            // is.
            if (!(TextUtils.isEmpty(mattingInfo.getLocalPath()))) {
                listener.onItemClick(position, mattingInfo);
            } else {
                // 下载数据
                loadingPosition = position;
                // The progress bar follows this entry from 0 even when the check below starts no
                // new download, for example on a repeat click of an entry already downloading.
                progress = 0;
                // When checkNetworkInfo returns 0 a please-check-network toast is shown, and the
                // download attempt still goes ahead.
                if (CoreUtils.checkNetworkInfo(context) == 0) {
                    Utils.showToast(context, context.getString(com.dalrivio.publik.R.string.please_check_network));
                }
                if (!downloading.contains(String.valueOf(position)) && position >= 0 && position < items.size()) {
                    // Example: with ten downloads already marked, an eleventh click starts nothing
                    // until one of them ends.
                    int maxLoading = 10;
                    if (downloading.size() < maxLoading) {
                        downloading.add(String.valueOf(position)); // 真正开始
                        notifyDataSetChanged();
                        // The local file path is derived from the url.
                        String path = PathUtils.getMattingPath(mattingInfo.getUrl());
                        startDownload(position, mattingInfo.getUrl(), path);
                    }
                }
            }
        }
    }

    private void startDownload(int position, String url, String path) {
        notifyDataSetChanged();
        DownLoadUtils mDownload = new DownLoadUtils(context, position, url, path);
        mDownload.setConfig(0L, 50, 100);
        mDownload.DownFile(new IDownListener() {

            @Override
            public void Canceled(long id) {
                // Download ids are treated as list positions throughout these callbacks.
                if (loadingPosition == id) {
                    loadingPosition = -1;
                    progress = 0;
                }
                clearDownloading((int) id);
            }

            @Override
            public void Finished(long id, String localtion) {
                // progress is set to 100 without a redraw here; notifyDataSetChanged in
                // clearDownloading, reached from updateDownloadedItem, refreshes the list.
                if (loadingPosition == id) {
                    loadingPosition = -1;
                    progress = 100;
                }
                // updateDownloadedItem checks bounds and the url because the list may have changed
                // during the download.
                updateDownloadedItem((int) id, url, localtion);
            }

            @Override
            public void onFailed(long id, int error) {
                if (loadingPosition == id) {
                    progress = 0;
                    loadingPosition = -1;
                }
                clearDownloading((int) id);
            }

            @Override
            public void onProgress(long id, int start) {
                // Only the followed download triggers a redraw; other running downloads update
                // nothing on screen.
                if (loadingPosition != id) {
                    return;
                }
                progress = start;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 下载结束
     *
     * @param position
     */
    private void updateDownloadedItem(int position, String url, String path) {
        // A position outside the current list, or now holding another item, only clears its
        // downloading mark.
        if (position >= 0 && position < items.size() && TextUtils.equals(url, getItem(position).getUrl())) {
            VideoMattingInfo item;
            // 需要判断下载结束的时候是否列表已经改变
            clearDownloading(position);
            // The item is changed in place and set back into the list, so the listener receives
            // the new local path.
            item = getItem(position);
            item.setLocalPath(path);
            items.set(position, item);
            // 只用当前选中才回调监听
            if (selectedPosition == position && listener != null) {
                listener.onItemClick(position, item);
            }
        } else {
            clearDownloading(position);
        }

    }

    /**
     * 移除下载中标记并刷新
     *
     * @param position
     */
    private void clearDownloading(int position) {
        // Removing by string matches how downloadItem adds the mark; removing a mark that is not
        // there changes nothing.
        downloading.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, so updateDownloadedItem
     * checks bounds before calling it.
     */
    private VideoMattingInfo getItem(int position) {
        return (VideoMattingInfo) items.get(position);
    }


    public class ImageHolder extends RecyclerView.ViewHolder {

        ShapeableImageView iconView; // 展示
        ShapeableImageView imageView; // 选中
        RoundProgressBar progressBar; // 加载进度
        LinearLayout adjustLayout; // 调整控制面板

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sdv_src);
            iconView = itemView.findViewById(R.id.icon);
            progressBar = itemView.findViewById(R.id.progressBar);
            adjustLayout = itemView.findViewById(R.id.llAdjust);
        }
    }
}
