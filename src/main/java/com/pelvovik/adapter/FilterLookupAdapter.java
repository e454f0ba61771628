/*
 * Displays remote filters as a grid of rounded covers with names, favourite marks and per-item
 * loading or retry badges, plus a single full-width prompt row when the list is empty and the
 * footer is enabled. Selecting a position through setSelectedPosition starts a download of that
 * filter's file into a cache path built from the MD5 of its URL. When the download finishes, the
 * local path is set on the item and persisted through FilterData, and the click listener fires
 * again if the item is still selected. Download and failure state lives in two string lists keyed
 * by adapter position, and every state change refreshes the whole list.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.database.FilterData;
import com.pelvovik.ui.ExtCircleSimpleDraweeView;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.CollectUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.model.IApiInfo;
import com.dalrivio.camera.model.WebFilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜查找适配器。
 * 该适配器展示远程滤镜示例图，并处理滤镜素材的查询、下载与选中回调。
 */
@SuppressLint("NotifyDataSetChanged")
public class FilterLookupAdapter extends BaseRVAdapter<FilterLookupAdapter.FilterLookupHolder> {

    public final Context context;
    public final List<WebFilterInfo> items = new ArrayList<>();
    /**
     * Positions, as decimal strings, with a download in progress; startDownload stops adding once
     * it holds 10, and binding shows the loading view for these positions.
     */
    public final ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * Positions, as strings, whose last download failed; binding shows the retry icon for them,
     * and an entry is removed only when a later download at that position finishes.
     */
    public final ArrayList<String> failedIds = new ArrayList<>();
    public final RequestManager requestManager;
    /**
     * Four density-independent pixels converted to pixels, shared by cover images, the retry icon
     * and the loading overlay so their corners match.
     */
    public final int cornerRadius;
    /**
     * When true and the list is empty, the adapter reports one footer row instead of zero rows.
     */
    public boolean showEmptyFooter;

    /**
     * Read when each item holder is created, so a change through setTitleBgColor affects only
     * holders inflated afterwards.
     */
    public int titleBgColor;

    public FilterLookupAdapter(@NonNull Context context, RequestManager requestManager, boolean empty) {
        this.showEmptyFooter = empty;
        this.context = context;
        this.requestManager = requestManager;
        this.cornerRadius = CoreUtils.dip2px(context, 4.0F);
        titleBgColor = ContextCompat.getColor(context, R.color.vecamera_filter_title_bg);
    }

    @NonNull
    @Override
    public FilterLookupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is a filter cell whose layout depends on whether the UI config reports a pad;
        // type 1 is the empty-state footer; any other type gets a bare holder on the footer
        // layout.
        if (viewType == 0) {
            View view = (SdkEntry.getSdkService().getUIConfig().isPad()) ? LayoutInflater.from(parent.getContext()).inflate(com.pelvovik.R.layout.pad_fresco_list_item, parent, false)
                    : LayoutInflater.from(parent.getContext()).inflate(com.pelvovik.R.layout.fresco_list_item, parent, false);
            return new FilterItemHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.pelvovik.R.layout.item_collect_foot, parent, false);
            return new FilterFootHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(com.pelvovik.R.layout.item_collect_foot, parent, false);
        FilterLookupHolder holder = new FilterLookupHolder(view);
        return holder;

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        //设置占位布局
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Only the footer sits at a position at or past items.size(), so it spans the full row
            // while each filter takes one span.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position >= items.size()) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull FilterLookupHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Under a staggered grid the same full-width rule is set on attach, since there is no span
        // lookup to consult.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(holder.getItemViewType() == 1);

            holder.itemView.setLayoutParams(p);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer type is returned only when the list is empty, so a non-empty list never shows
        // it.
        if (showEmptyFooter && items.isEmpty()) {
            return 1;
        }
        return 0;

    }

    @Override
    public int getItemCount() {
        int count = items.size();
        // An empty list with the footer enabled gives 1 row; five filters give 5, with no footer
        // after them.
        if (count == 0 && showEmptyFooter) {
            return 1;
        }
        return count;

    }

    @Override
    public void onBindViewHolder(@NonNull FilterLookupHolder holder, final int position) {

        if (holder instanceof FilterItemHolder) {
            FilterItemHolder fresco = (FilterItemHolder) holder;
            WebFilterInfo filterInfo = (WebFilterInfo) items.get(position);
            // The listener captures the position from bind time; this is safe because every change
            // calls notifyDataSetChanged, which rebinds all cells with fresh positions.
            fresco.iconView.setOnClickListener(v -> {
                if (selectedPosition == position && !allowReselect) {
                    return;
                }

                selectedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, null);
                }
            });
            // Long press toggles the favourite state, saves the favourites and refreshes so the
            // collect mark updates; returning true keeps the press from also counting as a click.
            fresco.iconView.setOnLongClickListener(v -> {

                WebFilterInfo info = (WebFilterInfo) items.get(position);
                boolean collect = CollectUtils.isCollected(info);
                if (!collect) {
                    CollectUtils.addCollect(info);
                    showAlert(context, context.getString(com.pelvovik.R.string.vemultitrack_collection_successful));
                } else {
                    CollectUtils.removeCollect(info);
                    showAlert(context, context.getString(com.pelvovik.R.string.vemultitrack_cancel_favorite));
                }
                CollectUtils.save();
                notifyDataSetChanged();
                return true;
            });

            boolean isInUse = CollectUtils.isCollected(filterInfo);
            fresco.collectView.setVisibility(isInUse ? View.VISIBLE : View.GONE);

            // The checkable image view is always hidden here; selection is shown through its
            // checked state and the border view.
            fresco.imageView.setVisibility(View.GONE);
            fresco.iconView.setVisibility(View.VISIBLE);

            // A non-empty cover URL is loaded remotely; otherwise the bundled cover resource is
            // used.
            String cover = filterInfo.getCover();
            if (!TextUtils.isEmpty(cover)) {
                GlideUtils.loadRoundedImage(requestManager, fresco.iconView, cover, cornerRadius);

            } else {
                GlideUtils.loadRoundedResource(requestManager, fresco.iconView, filterInfo.getCoverResId(), cornerRadius);
            }

            fresco.titleView.setText(filterInfo.getName());
            fresco.imageView.setChecked(selectedPosition == position);
            fresco.borderView.setSelected(selectedPosition == position);
            // Download state is looked up by position, so a loading item shows the spinner and
            // hides the retry icon even if it failed before.
            String id = String.valueOf(position);
            if (downloadingIds.contains(id)) {
                fresco.loadingView.setVisibility(View.VISIBLE);
                fresco.failView.setVisibility(View.GONE);
            } else {
                fresco.loadingView.setVisibility(View.GONE);

                if (failedIds.contains(id)) {
                    fresco.failView.setVisibility(View.VISIBLE);
                } else {
                    fresco.failView.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof FilterFootHolder) {
            FilterFootHolder filterFootHolder = (FilterFootHolder) holder;
            // The footer exists only when the list is empty, but the check still hides the prompt
            // if items arrive before it is rebound.
            if (!items.isEmpty()) {
                filterFootHolder.promptView.setVisibility(View.GONE);
            } else {
                filterFootHolder.promptView.setVisibility(View.VISIBLE);

                filterFootHolder.promptView.setText(context.getString(com.pelvovik.R.string.collect_tipss, context.getString(com.pelvovik.R.string.edit_menu_filter), context.getString(com.pelvovik.R.string.edit_menu_filter)));
            }
        }
    }

    /**
     * The selection is set directly, without the overridden setSelectedPosition, so loading a new
     * list never starts a download; a null or empty list leaves the adapter empty.
     */
    public void setItems(List list, int selectedPos) {
        this.items.clear();
        if (list != null && list.size() > 0) {
            this.items.addAll(list);
        }
        selectedPosition = selectedPos;
        notifyDataSetChanged();
    }

    /**
     * Clears cached download states without touching database content.
     */
    public void clearDownloads() {
        // Failed positions are kept, so retry icons remain after cancelling.
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    public WebFilterInfo getItem(int position) {
        int count = items.size();
        // With three items, positions 0 to 2 return a filter, while -1, 3 or any position in an
        // empty list return null.
        if (position < 0 || count <= 0 || position > count - 1) {
            return null;
        }
        return (WebFilterInfo) items.get(position);
    }

    public int findPositionByResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return -1;
        }
        // getItemCount includes the footer row, but getItem returns null for it and the loop skips
        // it; the match is on the network ID.
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            WebFilterInfo fliter = getItem(i);
            if (fliter == null || !resourceId.equals(fliter.getNetworkId())) {
                continue;
            }
            return i;
        }
        return -1;
    }

    public void selectByFile(String file) {
        if (!TextUtils.isEmpty(file)) {
            for (int j = 0; j < items.size(); j++) {
                if (("" + items.get(j).getUrl()).equals(file)) {
                    // The base setter is used, so matching a file only selects the cell and does
                    // not start a download; "" + url turns a null URL into text instead of
                    // throwing.
                    super.setSelectedPosition(j);
                    break;
                }
            }
        }

    }

    @Override
    public void setSelectedPosition(int position) {
        super.setSelectedPosition(position);
        // The base adapter stores the position first; a download starts only for a position inside
        // the list, so -1 clears the selection without one.
        if (this.selectedPosition >= 0 && this.selectedPosition < items.size()) {
            startDownload(selectedPosition);
        }
    }

    public class FilterLookupHolder extends RecyclerView.ViewHolder {

        public FilterLookupHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class FilterItemHolder extends FilterLookupHolder {

        public ExtCircleSimpleDraweeView imageView;
        public ExtListItemStyle borderView;
        public TextView titleView;
        public LoadingView loadingView;
        public ImageView iconView;
        public ImageView collectView;
        public ImageView failView;


        public FilterItemHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(com.pelvovik.R.id.tvItemCaption);
            // The caption background must be a GradientDrawable in the item layout, or this cast
            // throws while the cell is created.
            GradientDrawable mDrawable = (GradientDrawable) titleView.getBackground();
            mDrawable.setColor(titleBgColor);
            collectView = itemView.findViewById(com.pelvovik.R.id.iv_collect);
            borderView = itemView.findViewById(com.pelvovik.R.id.ivBorder);
            iconView = itemView.findViewById(com.pelvovik.R.id.icon);
            imageView = itemView.findViewById(com.pelvovik.R.id.ivItemImage);
            loadingView = itemView.findViewById(com.pelvovik.R.id.loading);
            failView = (ImageView) itemView.findViewById(com.pelvovik.R.id.iv_fail_again);
            loadingView.setRound(cornerRadius);

            // The retry icon is loaded once per holder; binding only toggles its visibility.
            GlideUtils.loadRoundedResource(requestManager, failView, com.pelvovik.R.drawable.ic_fail_again, cornerRadius);

        }
    }

    public class FilterFootHolder extends FilterLookupHolder {

        public TextView promptView;

        public FilterFootHolder(@NonNull View itemView) {
            super(itemView);
            promptView = itemView.findViewById(com.pelvovik.R.id.tv_prompt);
        }
    }

    public void setTitleBgColor(int titleBgColor) {
        this.titleBgColor = titleBgColor;
    }

    public void startDownload(int position) {
        // A zero result shows the network prompt, but the method still goes on to queue the
        // download.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, com.pelvovik.R.string.please_check_network);
        }
        String id = String.valueOf(position);
        if (downloadingIds.contains(id)) {
            return;
        }
        if (position >= 0 && position < items.size()) {
            // At most 10 positions can be downloading; further requests are dropped, not queued.
            if (downloadingIds.size() < 10) {
                WebFilterInfo info = getItem(position);
                // Items whose file already exists are skipped, so reselecting a downloaded filter
                // does nothing here.
                if (info != null && !info.isExistFile(context)) {
                    String url = info.getUrl();
                    if (url != null) {
                        downloadingIds.add(String.valueOf(position));
                        notifyDataSetChanged();
                        downloadFile(position, info.getUrl(), getCachePath(info));
                    }
                }
            }
        }
    }

    private void downloadFile(int position, String url, String path) {

        // The adapter position is passed as the download key, and each callback turns the key back
        // into a position.
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, path);
        downLoadUtils.setConfig(0L, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void Canceled(long key) {
                clearDownloading((int) key);
            }

            @Override
            public void Finished(long key, String path) {
                int position = (int) key;
                WebFilterInfo current = getItem(position);
                // The list may have been replaced while downloading; if the position is now empty
                // or holds a different URL, the file is not applied and only the loading state is
                // cleared.
                if (current == null || !url.equals(current.getUrl())) {
                    clearDownloading(position);
                    return;
                }
                applyDownloadedFile(position, path);
            }

            @Override
            public void onProgress(long key, int per) {

            }

            @Override
            public void onFailed(long key, int error) {
                // The failed position is recorded once and deselected so the cell no longer looks
                // chosen; clearDownloading then refreshes the list to show the retry icon.
                String id = String.valueOf(key);
                if (!failedIds.contains(id)) {
                    failedIds.add(id);
                }
                if (selectedPosition == key) {
                    selectedPosition = -1;
                }
                clearDownloading((int) key);
            }


        });
    }

    private void applyDownloadedFile(int position, String path) {
        String id = String.valueOf(position);
        // A success at this position clears any earlier failure mark before the bounds check.
        failedIds.remove(id);

        if (position < 0 || position >= items.size()) {
            clearDownloading(position);
            return;
        }

        WebFilterInfo info = (WebFilterInfo) items.get(position);
        info.setLocalPath(path);
        // The local path is written to the item and saved through FilterData, so isExistFile can
        // find it next time.
        FilterData.getInstance().update(info);

        // The listener fires only if the user has not moved on, letting it apply the filter that
        // just finished.
        if (selectedPosition == position && itemClickListener != null) {
            itemClickListener.onItemClick(position, null);
        }

        clearDownloading(position);
    }

    private void clearDownloading(int position) {
        String id = String.valueOf(position);
        // Removing the entry and refreshing hides the spinner; a position that is not in the list
        // is simply not removed.
        downloadingIds.remove(id);
        notifyDataSetChanged();
    }

    public final String getCachePath(WebFilterInfo info) {
        // The same URL always maps to the same file name under the filter directory, so repeated
        // downloads of one filter share a file.
        String fileName = PathUtils.getFilterDir() + "/" + MD5.getMD5(info.getUrl());
        return fileName;
    }

}
