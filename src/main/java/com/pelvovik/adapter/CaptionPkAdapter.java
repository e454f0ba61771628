/*
 * Shows selectable category items and fetches each item's file before it is used. Files come
 * either by network download or by copying from the app's assets. Positions are stored as strings
 * in a loading list and a failed list, and these lists decide which status view each row shows.
 * Every load captures dataVersion, and setData increments it, so callbacks from an earlier data
 * set return without touching the new rows. When a load completes, the item's local path is set
 * and the click listener is called if that row is still selected.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.ui.loading.render.circle.rotate.GearLoadingRenderer;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class CaptionPkAdapter extends BaseRVAdapter<CaptionPkAdapter.CategoryHolder> {
    public final List items = new ArrayList();
    public final Context context;
    public final CategoryConfig config;
    /**
     * Positions whose file is being fetched, as strings; selectAndDownload allows at most ten
     * entries at once.
     */
    public final ArrayList<String> loadingIds = new ArrayList<>();
    /**
     * Positions whose network download failed. An entry is removed when a later load of the same
     * position finishes.
     */
    public final ArrayList<String> failedIds = new ArrayList<>();
    public final int itemLayout;
    public final RequestManager requestManager;
    public int selectedTextColor;
    public int normalTextColor;
    public ColorStateList normalStrokeColor;
    public ColorStateList selectedStrokeColor;

    /**
     * Target size for cover images and the loading renderer. While null, covers load at their
     * default size.
     */
    public Point imageSize = null;
    /**
     * When false, a tap always goes to the listener, even if the file is missing.
     */
    public boolean downloadOnClick = true;
    /**
     * Counts calls to setData; compared against the value captured when a load starts.
     */
    private int dataVersion = 0;

    public CaptionPkAdapter(@NonNull Context context, @NonNull CategoryConfig config, @NonNull RequestManager requestManager) {
        this.context = context;
        this.config = config;
        this.requestManager = requestManager;
        // config.hideName picks a layout without the caption; CategoryHolder then finds no caption
        // view and leaves it null.
        itemLayout = config.hideName ? R.layout.item_pk_layout : R.layout.item_pk_name_layout;
        selectedTextColor = Color.WHITE;
        normalTextColor = ContextCompat.getColor(context, com.dalrivio.camera.R.color.vecamera_item_sort_text_color_n);

        selectedStrokeColor = AppCompatResources.getColorStateList(context, R.color.main_orange);
        normalStrokeColor = AppCompatResources.getColorStateList(context, R.color.transparent);
    }

    /**
     * The item index is the download id and comes back as the long id in every callback.
     */
    private void downloadFile(int itemIndex, String url, String destPath) {
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, itemIndex, url, destPath);
        downLoadUtils.setConfig(0, 50, 100);
        // Captured once per download. If setData runs before the callback, for example version 2
        // against dataVersion 3, the callback returns without changes, because the id no longer
        // points at the same item.
        final int version = dataVersion;
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void Canceled(long id) {
                if (version != dataVersion) return;
                clearLoading((int) id);
            }

            @Override
            public void Finished(long id, String filePath) {
                if (version != dataVersion) return;
                setDownloadedPath((int) id, filePath);
            }

            @Override
            public void onFailed(long id, int error_code) {
                if (version != dataVersion) return;
                String key = String.valueOf(id);
                if (!failedIds.contains(key)) {
                    failedIds.add(key);
                }
                // When the selected row fails, the selection falls back to 0 if config.isNone is
                // set, otherwise to -1 for no selection.
                if (selectedPosition == id) {
                    selectedPosition = config.isNone ? 0 : -1;
                }
                clearLoading((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {

            }
        });
    }

    /**
     * Shared by network downloads and asset copies. It records the path, reports the selected row
     * to the listener, then removes the spinner.
     */
    private void setDownloadedPath(int position, String localPath) {
        failedIds.remove(String.valueOf(position));
        if (position >= 0 && position < items.size()) {
            ICategoryApi iCategoryApi = (ICategoryApi) items.get(position);
            iCategoryApi.setLocalPath(localPath);
            if (selectedPosition == position) {
                OnItemClickListener onItemClickListener = itemClickListener;
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, getItem(position));
                }
            }
            clearLoading(position);
            return;
        }
        clearLoading(position);
    }

    private void clearLoading(int i) {
        loadingIds.remove(String.valueOf(i));
        notifyDataSetChanged();
    }

    /**
     * The local path depends only on the item's file value, so loads of the same file reuse one
     * zip path.
     */
    public final String getLocalPath(ICategoryApi api) {
        return PathUtils.getZipPath(api.getFile());
    }

    /**
     * Returns null for an index outside 0 to getItemCount() - 1, for example -1 or items.size().
     */
    public ICategoryApi getItem(int itemIndex) {
        if (itemIndex < 0 || itemIndex > getItemCount() - 1) {
            return null;
        }
        return (ICategoryApi) items.get(itemIndex);
    }

    /**
     * Linear scan that returns the first position whose item id equals the argument. A null or
     * empty id, or no match, gives -1.
     */
    public int indexOfId(String id) {
        if (!TextUtils.isEmpty(id)) {
            int itemCount = getItemCount();
            for (int i = 0; i < itemCount; i++) {
                ICategoryApi item = getItem(i);
                if (id.equals(item.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int i) {
        ICategoryApi item = (ICategoryApi) items.get(i);
        // The item with id "-1" shows the built-in "none" drawable instead of a cover.
        if ("-1".equals(item.getId())) {
            GlideUtils.loadResourceDefault(requestManager, holder.iconView, R.drawable.none);
        } else {
            // Cover source, in order: a non-zero resource id, then a resized load when imageSize
            // is set, then a default-size load.
            if (item.getCoverId() != 0) {
                holder.iconView.setImageResource(item.getCoverId());
            } else if (imageSize != null) {
                GlideUtils.loadImageResized(requestManager, holder.iconView, item.getCover(), imageSize.x, imageSize.y);
            } else {
                GlideUtils.loadImageDefault(requestManager, holder.iconView, item.getCover());
            }
        }

        holder.iconView.setBackgroundColor(config.backgroundColor);
        // Selection changes the stroke colour here and, below, the caption colour.
        boolean selected = selectedPosition == i;
        holder.iconView.setStrokeColor(selected ? selectedStrokeColor : normalStrokeColor);
        String id = String.valueOf(i);
        if (loadingIds.contains(id)) {
            // The gear renderer is rebuilt to imageSize on each bind of a loading row, so the
            // spinner matches the cover size.
            if (imageSize != null) {
                holder.loadingView.setLoadingRenderer(
                        new GearLoadingRenderer.Builder(holder.loadingView.getContext())
                                .setWidth(imageSize.x).setHeight(imageSize.y).build());
            }
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.retryView.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedIds.contains(id)) {
                holder.retryView.setVisibility(View.VISIBLE);
            } else {
                holder.retryView.setVisibility(View.GONE);
            }
        }

        // Null when the layout without a caption was inflated.
        if (holder.captionView != null) {
            holder.captionView.setTextColor(selected ? selectedTextColor : normalTextColor);
            holder.captionView.setText(item.getName());
        }

        // The listener captures this bind's position i and item, and is replaced on the next bind
        // of the view.
        holder.iconView.setOnClickListener(v -> {
            if (downloadOnClick && (item.getLocalPath() == null || !FileUtils.isExist(item.getLocalPath()))) {
                selectedPosition = i;
                selectAndDownload(i);
                notifyDataSetChanged();
            } else {
                itemClickListener.onItemClick(i, item);
            }
        });
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setImageSize(Point size) {
        imageSize = size;
    }

    public void setDownloadOnClick(boolean clickDownload) {
        downloadOnClick = clickDownload;
    }

    /**
     * 选中并且下载
     */
    public void selectAndDownload(int i) {
        // The row is selected before any checks, so it stays selected even when the load below is
        // skipped.
        selectedPosition = i;
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        // Skips a row that is already loading, an index outside the list, or any request made
        // while ten loads are running.
        if (!loadingIds.contains(String.valueOf(i)) && i >= 0 && i < items.size() && loadingIds.size() < 10) {
            ICategoryApi iCategoryApi = getItem(i);
            if (iCategoryApi == null) {
                return;
            }
            // The path is set on the item before the file exists; the tap handler in
            // onBindViewHolder still checks that the file exists.
            String localPath = getLocalPath(iCategoryApi);
            iCategoryApi.setLocalPath(localPath);

            String url = iCategoryApi.getFile();
            // The key is added before the existence check; the branch that finds the file already
            // present removes it again below.
            loadingIds.add(String.valueOf(i));
            if (url != null && !FileUtils.isExist(localPath)) {
                notifyDataSetChanged();
                if (url.startsWith("asset://")) {
                    final int version = dataVersion;
                    ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                        @Override
                        public void onBackground() {
                            CoreUtils.assetRes2File(context.getAssets(), url.substring(8), localPath);
                        }

                        @Override
                        public void onEnd() {
                            super.onEnd();
                            // Same stale-data check as the download callbacks: the copy only
                            // counts if setData has not run since the copy started.
                            if (version == dataVersion) {
                                setDownloadedPath(i, localPath);
                            }
                        }
                    });
                    return;
                }
                downloadFile(i, url, localPath);
                return;
            }
            // Reached when the file already exists or the URL is null; the listener is told right
            // away, with no load.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(selectedPosition, iCategoryApi);
            }
            loadingIds.remove(String.valueOf(i));
            notifyDataSetChanged();
        }
    }

    public void setData(@Nullable List list, int selectedPos) {
        // Incrementing the version invalidates every pending load. The status lists are cleared
        // because their position keys refer to the old rows.
        dataVersion++;
        loadingIds.clear();
        failedIds.clear();
        items.clear();
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
        }
        selectedPosition = selectedPos;
        notifyDataSetChanged();
    }

    /**
     * Empties the loading list without changing dataVersion or rebinding, so pending asset copies
     * can still complete.
     */
    public void cancelAllDownloads() {
        loadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * Inner class so it can reach the adapter's request manager when it loads the retry icon.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {
        public ShapeableImageView iconView;
        public TextView captionView;
        public LoadingView loadingView;
        public ImageView retryView;

        public CategoryHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.icon);
            loadingView = itemView.findViewById(R.id.loading);
            retryView = itemView.findViewById(R.id.iv_fail_again);

            GlideUtils.loadRoundedResource(requestManager, retryView, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3);
            // May be null when the row layout has no caption view.
            captionView = itemView.findViewById(R.id.tvItemCaption);
        }
    }
}
