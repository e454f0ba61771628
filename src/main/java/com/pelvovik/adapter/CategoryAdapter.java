package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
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

/**
 * 一个简单的Adapter 分类的图片，需要有logo
 */
@SuppressLint("NotifyDataSetChanged")
public class CategoryAdapter extends BaseRVAdapter<CategoryAdapter.CategoryHolder> {

    /**
     * Positions, as strings such as "3", of items whose file is being copied or downloaded;
     * selectAndDownload refuses new work once this holds 10 entries.
     */
    public final ArrayList loadingKeys = new ArrayList<>();
    /**
     * Positions, as strings, whose last download failed; bound rows show the retry icon for them
     * until a later finish or setItems clears the mark.
     */
    public final ArrayList failedKeys = new ArrayList<>();
    // Bumped whenever the list is replaced, so results of downloads started on an older list are ignored
    private int itemsGeneration;

    /**
     * Backing list of ICategoryApi objects; raw typed, so every read casts, and the list is filled
     * only through setItems.
     */
    public final List items = new ArrayList<>();
    public final CategoryConfig config;
    public final Context context;
    public final RequestManager requestManager;
    public boolean autoDownload = true;//是否选中时自动下载

    /**
     * Zero means onCreateViewHolder picks the built-in layout from config.isHorizontal; any other
     * value is inflated instead.
     */
    public int layoutId;
    /**
     * Stroke for unselected covers; the constructor loads a transparent colour, so only the
     * selected cover shows an outline.
     */
    public ColorStateList normalStroke;
    public ColorStateList selectedStroke;
    /**
     * When set, covers are loaded resized to x by y and the loading spinner is built at that size;
     * null keeps Glide's default load and the spinner's own size.
     */
    public Point coverSize = null;

    public CategoryAdapter(Context context, CategoryConfig config, RequestManager requestManager) {
        this.context = context;
        this.config = config;
        this.requestManager = requestManager;
        normalStroke = AppCompatResources.getColorStateList(context, R.color.transparent);
        selectedStroke = AppCompatResources.getColorStateList(context, R.color.main_orange);
    }

    public List getItems() {
        return items;
    }

    /**
     * Bounds-checked lookup: with three items, positions 0 to 2 return an item and -1 or 3 return
     * null rather than throwing.
     */
    public ICategoryApi getItem(int position) {
        if (position >= 0 && position <= getItemCount() - 1)
            return (ICategoryApi) items.get(position);
        return null;
    }

    /**
     * Linear scan returning the first position whose id equals the argument; a null or empty id,
     * or no match, gives -1.
     */
    public int indexOfId(String id) {
        if (TextUtils.isEmpty(id))
            return -1;
        for (int a = 0, count = getItemCount(); a < count; a++) {
            if (id.equals(getItem(a).getId()))
                return a;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, final int position) {
        // Icon precedence: the id "-1" shows the built-in "none" drawable, then a non-zero cover
        // resource id, and only otherwise the cover address through Glide.
        ICategoryApi api = (ICategoryApi) items.get(position);
        //设置图标
        if ("-1".equals(api.getId())) {
            GlideUtils.loadResourceDefault(requestManager, holder.icon, R.drawable.none);
        } else if (api.getCoverId() != 0) {
            holder.icon.setImageResource(api.getCoverId());
        } else {
            if (coverSize != null) {
                GlideUtils.loadImageResized(requestManager, holder.icon, api.getCover(), coverSize.x, coverSize.y);
            } else {
                GlideUtils.loadImageDefault(requestManager, holder.icon, api.getCover());
            }
        }
        //设置选中的样式
        holder.icon.setBackgroundColor(config.backgroundColor);
        holder.icon.setStrokeColor(selectedPosition == position ? selectedStroke : normalStroke);
        // Loading wins over failed, so an item being retried shows only the spinner even if its
        // failed mark is still present.
        final String key = String.valueOf(position);
        if (loadingKeys.contains(key)) {
            if (coverSize != null) {
                holder.loadingView.setLoadingRenderer(new GearLoadingRenderer.Builder(holder.loadingView.getContext()).setWidth(coverSize.x).setHeight(coverSize.y).build());
            }
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failIcon.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedKeys.contains(key)) {
                holder.failIcon.setVisibility(View.VISIBLE);
            } else
                holder.failIcon.setVisibility(View.GONE);
        }
        // The listener captures this bind's position; every selection change calls
        // notifyDataSetChanged, so rows are rebound and captured positions stay current.
        holder.icon.setOnClickListener(view -> {
            //需要自动下载
            if (autoDownload) {
                //已经下载了 检测下
                if (api.getLocalPath() != null && FileUtils.isExist(api.getLocalPath())) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    itemClickListener.onItemClick(position, api);
                    return;
                }
                // selectAndDownload records the selection and reports the item itself, at once
                // when no download is needed or later from onDownloadFinished.
                selectAndDownload(position);
                notifyDataSetChanged();
            } else
                itemClickListener.onItemClick(position, api);
        });
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (layoutId != 0)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        else
            view = config.isHorizontal ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_hor, viewGroup, false) : LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category, viewGroup, false);
        return new CategoryHolder(view);
    }

    /**
     * Holds one row's views; the retry icon and loading corner radius are set once here because
     * they do not change between binds.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {
        public ShapeableImageView icon;
        public LoadingView loadingView;
        public ImageView failIcon;

        public CategoryHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            loadingView = itemView.findViewById(R.id.loading);
            failIcon = itemView.findViewById(R.id.iv_fail_again);
            GlideUtils.loadRoundedResource(requestManager, failIcon, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3);
        }
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setCoverSize(Point coverSize) {
        this.coverSize = coverSize;
    }

    /**
     * Moves the selection before any early return, so the outline moves even when the request is
     * skipped as already loading or over the limit of 10. With no network an alert is shown but
     * the method carries on, so asset files and files already on disk still resolve.
     */
    public void selectAndDownload(final int position) {
        this.selectedPosition = position;
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        String key = String.valueOf(position);
        //是否正在下载
        if (loadingKeys.contains(key))
            return;
        if (position < 0 || position >= items.size())
            return;
        if (loadingKeys.size() >= 10) {
            //需要做限制了
            return;
        }
        final ICategoryApi api = getItem(position);
        if (api == null)
            return;
        // The target path is stored on the item before the existence check, so later taps can find
        // the file through getLocalPath.
        final String path = resolveLocalPath(api);
        api.setLocalPath(path);
        final String url = api.getFile();//需要下载的url
        // The key is added before the shortcut check; the shortcut removes it again, so only the
        // copy and download routes leave the row marked as loading.
        loadingKeys.add(key);
        // No file address, or a file already at the path: report the item straight away instead of
        // copying or downloading.
        if (url == null || FileUtils.isExist(path)) {
            //已经下载了 或者不需要下载
            if (itemClickListener != null)
                itemClickListener.onItemClick(selectedPosition, api);
            loadingKeys.remove(String.valueOf(position));
            notifyDataSetChanged();
            return;
        }
        notifyDataSetChanged();
        //表示是从asset读取
        if (url.startsWith("asset://")) {
            // The generation is captured when the job starts; if setItems runs before onEnd,
            // positions refer to a different list and the result is dropped.
            final int generation = itemsGeneration;
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    CoreUtils.assetRes2File(context.getAssets(),
                            url.substring(8),
                            path);
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    if (generation == itemsGeneration) {
                        onDownloadFinished(position, path);
                    }
                }
            });
            return;
        }
        startDownload(position, url, path);
    }

    //需要自行控制下载
    private void startDownload(final int position, String url, final String path) {
        // The item position is passed as the download id; each callback casts the id back to int
        // and uses it as the position.
        DownLoadUtils utils = new DownLoadUtils(context, position, url, path);
        final int generation = itemsGeneration;
        utils.setConfig(0, 50, 100);
        utils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int state) {

            }

            @Override
            public void Canceled(long id) {
                if (generation != itemsGeneration) return;
                clearLoading((int) id);
            }

            @Override
            public void Finished(long id, String localPath) {
                if (generation != itemsGeneration) return;
                onDownloadFinished((int) id, localPath);
            }

            @Override
            public void onFailed(long id, int error) {
                if (generation != itemsGeneration) return;
                String pos = String.valueOf(id);
                if (!failedKeys.contains(pos))
                    failedKeys.add(pos);
                // If the failed item is still selected, the selection falls back to 0 when
                // config.isNone is set and to -1, meaning nothing selected, otherwise.
                if (selectedPosition == id)
                    selectedPosition = config.isNone ? 0 : -1;
                clearLoading((int) id);
            }
        });
    }

    /**
     * Shared end point for asset copies and downloads; it clears the failed mark first, even when
     * the position is now out of range.
     */
    private void onDownloadFinished(int position, String localPath) {
        failedKeys.remove(String.valueOf(position));
        if (position < 0 || position >= items.size()) {
            clearLoading(position);
            return;
        }
        ((ICategoryApi) items.get(position)).setLocalPath(localPath);
        // Only the item still selected is reported, so files for items the user has moved away
        // from are stored without a callback.
        if (selectedPosition == position) {
            //选中的要回调
            if (itemClickListener != null)
                itemClickListener.onItemClick(position, getItem(position));
        }
        clearLoading(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null or empty list leaves the adapter empty, and the selection is stored unchecked. Marks
     * are cleared because their position keys would now point at different items.
     */
    public void setItems(List list, int selectPosition) {
        items.clear();
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
        }
        selectedPosition = selectPosition;
        itemsGeneration++;
        loadingKeys.clear();
        failedKeys.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears only the loading marks and cancels every DownLoadUtils download; failed marks and the
     * selection stay as they are.
     */
    public void cancelAll() {
        loadingKeys.clear();
        DownLoadUtils.forceCancelAll();
    }

    private void clearLoading(int position) {
        loadingKeys.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    /**
     * The same zip path is derived for asset and network files, so both routes write to, and
     * check, one location per file address.
     */
    private String resolveLocalPath(ICategoryApi api) {
        return PathUtils.getZipPath(api.getFile());
    }
}
