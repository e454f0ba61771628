/*
 * Shows a grid of book covers and downloads each book's file on demand, tracking progress per row.
 * Row positions, turned into strings, are the keys in two lists: one for downloads in flight and
 * one for downloads that failed. The bind step reads these lists to choose between a loading
 * spinner and a retry icon. A tap opens the item if its local file exists; otherwise it starts a
 * download. When the download finishes, the adapter stores the file path on the bean and reports
 * the click, provided that row is still selected.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.model.ImageBean;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class BooksStyleAdapter extends BaseRVAdapter<BooksStyleAdapter.ViewHolder> {
    /**
     * Raw list of ImageBean items; getImageBean and onBindViewHolder cast each entry back to
     * ImageBean.
     */
    public final ArrayList imageBeans = new ArrayList();
    public final Context context;
    public final RequestManager requestManager;
    /**
     * Positions whose download is running, stored as strings such as "4"; startDownload allows at
     * most ten at a time.
     */
    public final ArrayList downloadingIds = new ArrayList();
    /**
     * Positions whose last download failed. An entry is removed only when a later download of the
     * same position finishes.
     */
    public final ArrayList failedIds = new ArrayList();

    public BooksStyleAdapter(@NonNull Context context, @NonNull RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    /**
     * Takes the position out of the in-flight list and rebinds every row, so its spinner goes
     * away.
     */
    private void clearDownloading(int i) {
        downloadingIds.remove(String.valueOf(i));
        notifyDataSetChanged();
    }

    /**
     * The row position doubles as the download id, so every callback casts the long id back to int
     * to find the row again.
     */
    private void downloadFile(int position, String url, String localPath) {
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, localPath);
        downLoadUtils.setConfig(0, 50, 100);
        // The listener updates the same lists that onBindViewHolder reads, then triggers a rebind
        // through clearDownloading or setDownloadedPath.
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void Canceled(long id) {
                clearDownloading((int) id);
            }

            @Override
            public void Finished(long id, String path) {
                setDownloadedPath((int) id, path);
            }

            @Override
            public void onFailed(long id, int error_code) {
                // The failed key is added only once, so a second failure of position 2 still
                // leaves a single "2".
                String key = String.valueOf(id);
                if (!failedIds.contains(key)) {
                    failedIds.add(key);
                }
                clearDownloading((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {

            }
        });
    }

    public ImageBean getImageBean(int i) {
        return (ImageBean) imageBeans.get(i);
    }

    @Override
    public int getItemCount() {
        return imageBeans.size();
    }

    /**
     * The click listener created in onCreateViewHolder sits in the item view's tag; storing the
     * current position in it here makes a recycled view report the row it now shows.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ((BaseItemClickListener) viewHolder.itemView.getTag()).setPosition(i);
        viewHolder.borderView.setSelected(i == selectedPosition);
        ImageBean imageBean = (ImageBean) imageBeans.get(i);
        // A non-zero cover id is treated as a drawable resource; otherwise the cover path is
        // loaded as an image.
        if (imageBean.getCoverId() != 0) {
            GlideUtils.loadResource(requestManager, viewHolder.iconView, imageBean.getCoverId());
        } else {
            GlideUtils.loadImage(requestManager, viewHolder.iconView, imageBean.getCoverPath());
        }
        String id = String.valueOf(i);
        // A running download takes priority: the spinner shows, the retry icon is hidden, and the
        // failed state is not checked.
        if (downloadingIds.contains(id)) {
            viewHolder.loadingView.setVisibility(View.VISIBLE);
            viewHolder.retryView.setVisibility(View.GONE);
            return;
        }
        viewHolder.loadingView.setVisibility(View.GONE);
        if (failedIds.contains(id)) {
            viewHolder.retryView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.retryView.setVisibility(View.GONE);
        }
    }

    /**
     * Payload bind used for partial updates. An empty payload list falls back to a full bind. A
     * payload whose first element is 101 refreshes only the selection border and leaves the image
     * and status views alone.
     */
    @Override
    public void onBindViewHolder(@NonNull BooksStyleAdapter.ViewHolder viewHolder, int i, @NonNull List list) {
        if (list.isEmpty()) {
            onBindViewHolder(viewHolder, i);
            return;
        }
        if (((Integer) list.get(0)).intValue() == 101) {
            viewHolder.borderView.setSelected(i == selectedPosition);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int pos) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_books, parent, false);
        // One listener per created view. Its position field is refreshed on each bind, not fixed
        // at creation time.
        BaseItemClickListener baseItemClickListener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View view) {
                if (itemClickListener != null) {
                    ImageBean imageBean = getImageBean(position);
                    // A missing local file means the book has not been fetched yet, so the tap
                    // starts a download instead of opening it. The listener is told later, from
                    // setDownloadedPath.
                    if (!FileUtils.isExist(imageBean.getLocalPath())) {
                        startDownload(position);
                    } else {
                        itemClickListener.onItemClick(position, imageBean);
                    }
                }
                // The tapped row becomes selected even when no listener is set, which lets a
                // finished download match this selection later.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        };
        view.setOnClickListener(baseItemClickListener);
        view.setTag(baseItemClickListener);

        return new ViewHolder(view);
    }

    /**
     * Replaces the items and the selection. A null or empty list leaves the adapter with no rows.
     */
    public void setData(@Nullable ArrayList arrayList, int selectedPos) {
        imageBeans.clear();
        if (arrayList != null && arrayList.size() > 0) {
            imageBeans.addAll(arrayList);
        }
        selectedPosition = selectedPos;
        notifyDataSetChanged();
    }

    public void startDownload(int position) {
        // 检查网络状态
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        // 检查是否正在下载，检查下载中的任务不能超过十个
        if (!downloadingIds.contains(String.valueOf(position)) && position >= 0 && position < imageBeans.size() && downloadingIds.size() < 10) {
            downloadingIds.add(String.valueOf(position));
            // 刷新当前列表
            notifyDataSetChanged();

            ImageBean imageBean = getImageBean(position);
            if (imageBean != null) {
                // The file goes to a download path named after the MD5 of its URL, so the same URL
                // always maps to the same local file.
                String downloadPngPath = PathUtils.getDownloadPngPath(MD5.getMD5((imageBean.getFileUrl())));
                downloadFile(position, imageBean.getFileUrl(), downloadPngPath);
            }
        }
    }

    /**
     * The failed mark is cleared first, even when the position is no longer in range, for example
     * after setData shrank the list.
     */
    private void setDownloadedPath(int position, String path) {
        failedIds.remove(String.valueOf(position));
        if (position >= 0 && position < imageBeans.size()) {
            ImageBean imageBean = getImageBean(position);
            imageBean.setLocalPath(path);
            // The click is reported only if the finished row is still the selected one, so an
            // older download does not override a newer selection.
            if (selectedPosition == position) {
                OnItemClickListener onItemClickListener = itemClickListener;
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, imageBean);
                }
            }
            clearDownloading(position);
            return;
        }
        clearDownloading(position);
    }

    /**
     * Empties the in-flight list without rebinding; spinners stay visible until the next refresh.
     */
    public void cancelAllDownloads() {
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * Inner class because its constructor needs the adapter's context and request manager.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ExtListItemStyle borderView;
        public ImageView iconView;
        public LoadingView loadingView;
        public ImageView retryView;

        public ViewHolder(View itemView) {
            super(itemView);
            borderView = itemView.findViewById(R.id.item_border);
            iconView = itemView.findViewById(R.id.icon);
            loadingView = itemView.findViewById(R.id.loading);
            retryView = itemView.findViewById(R.id.iv_fail_again);

            // The border, the retry icon and the spinner all use the same corner value of 3, so
            // the rounded views line up.
            borderView.setRoundRadius(3);
            borderView.setBackColor(ContextCompat.getColor(context, R.color.bg_gray));

            GlideUtils.loadRoundedResource(requestManager, retryView, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3);
        }
    }
}
