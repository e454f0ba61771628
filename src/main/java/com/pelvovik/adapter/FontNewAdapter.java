/*
 * Lists text font styles for a category, with one footer row after the fonts, and manages loading
 * each font file before it is used. A font's file is copied from the app's assets or downloaded
 * into the path that getLocalFilePath gives. While that runs, the font's position is held as a
 * string in loadingKeys; positions that failed are held in failedKeys, and the bound rows show a
 * spinner or a retry icon accordingly. Tapping, or setting the selection through
 * setSelectedPosition, calls loadFontAt when the file is missing. onFontDownloaded reports the
 * font to the inherited itemClickListener only if it is still selected. Long-pressing a font
 * toggles whether it is collected, in CollectUtils and FontData.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.database.FontData;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.CollectUtils;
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
 * 文字样式
 */
public class FontNewAdapter extends BaseRVAdapter<FontNewAdapter.CategoryHolder> {
    public final Context context;
    public final CategoryConfig config;
    public final RequestManager glideManager;
    /**
     * Compared with item ids when a tap checks whether a font needs a file, and with item names
     * when a long press decides whether a font can be collected.
     */
    public String defaultFontName, importFontName, localFontName;


    /**
     * 用于选择项显示
     */
    public final List<ICategoryApi> items = new ArrayList<>();
    /**
     * 下载中
     */
    public final ArrayList<String> loadingKeys = new ArrayList<>();
    /**
     * 已经下载失败
     */
    public final ArrayList<String> failedKeys = new ArrayList<>();

    /**
     * loadingKeys and failedKeys hold list positions as decimal strings, for example "3", so they
     * are only valid for the list that was current when they were added.
     */
    public FontNewAdapter(Context context, CategoryConfig config, RequestManager glideManager) {
        this.context = context;
        this.config = config;
        this.glideManager = glideManager;
        defaultFontName = context.getString(R.string.default_ttf);
        importFontName = context.getString(R.string.vemultitrack_import_ttf);
        localFontName = context.getString(R.string.local);
    }


    /**
     * Both key lists are cleared because they hold positions, which would point at the wrong fonts
     * in the new list.
     */
    public void updateItems(List<ICategoryApi> list, int selectedIndex) {
        items.clear();
        loadingKeys.clear();
        failedKeys.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        this.selectedPosition = selectedIndex;
        this.notifyDataSetChanged();
    }

    /**
     * Returns null for any index outside 0..size-1, for example the footer index, which equals
     * items.size().
     */
    public ICategoryApi getItemAt(int index) {
        if (index < 0 || index > items.size() - 1)
            return null;
        return items.get(index);
    }

    /**
     * An empty or null id never matches. Otherwise the first item whose getId equals id wins.
     */
    public int indexOfId(String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        for (int i = 0, c = items.size(); i < c; i++) {
            if (id.equals(getItemAt(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The footer row holds a single prompt text.
     */
    public class FontFootHolder extends CategoryHolder {
        public TextView promptText;

        public FontFootHolder(View view) {
            super(view);
            promptText = view.findViewById(R.id.tv_prompt);
        }
    }

    public class FontItemHolder extends CategoryHolder {
        /**
         * 收藏标记
         */
        public ImageView collectIcon;
        public ShapeableImageView selectImage;
        /**
         * 封面
         */
        public ShapeableImageView iconImage;

        /**
         * 字体名称
         */
        public TextView nameText;

        /**
         * 失败
         */
        public ImageView failIcon;

        /**
         * 加载中
         */
        public LoadingView loadingView;

        /**
         * The fail icon's rounded image is loaded once when the holder is made, because it never
         * changes between binds.
         */
        public FontItemHolder(View view) {
            super(view);
            collectIcon = view.findViewById(R.id.iv_collect);
            iconImage = view.findViewById(R.id.icon);
            selectImage = view.findViewById(R.id.ic_select);
            loadingView = view.findViewById(R.id.loading);
            failIcon = view.findViewById(R.id.iv_fail_again);
            nameText = view.findViewById(R.id.tv_name);
            GlideUtils.loadRoundedResource(glideManager, failIcon, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3);
        }
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        public CategoryHolder(View view) {
            super(view);
        }
    }


    /**
     * The download id is the list position, so each callback gets the position back. Each callback
     * compares the item now at that position with the captured item and ignores results for a list
     * that has since been replaced.
     */
    private void downloadFont(final int position, String url, final String zippath) {
        final ICategoryApi item = getItemAt(position);
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, zippath);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {

            }

            @Override
            public void Canceled(long id) {
                if (getItemAt((int) id) == item) {
                    clearLoading((int) id);
                }
            }

            @Override
            public void Finished(long id, String path) {
                if (getItemAt((int) id) == item) {
                    onFontDownloaded((int) id, path);
                }
            }

            @Override
            public void onFailed(long id, int progress) {
                if (getItemAt((int) id) != item) {
                    return;
                }
                if (!failedKeys.contains(String.valueOf(id))) {
                    failedKeys.add(String.valueOf(id));
                }
                // If the failed font was selected, the selection falls back to 0 when
                // config.isNone, and otherwise to -1, meaning nothing is selected.
                if (selectedPosition == id) {
                    selectedPosition = config.isNone ? 0 : -1;
                }
                clearLoading((int) id);
            }
        });
    }

    /**
     * Clears any earlier failure mark and stores the path. The listener is notified only if this
     * row is still selected: if the user picked another font while this one loaded, no callback
     * fires.
     */
    private void onFontDownloaded(int position, String localPath) {
        failedKeys.remove(String.valueOf(position));
        if (position >= 0 && position < items.size()) {
            ICategoryApi item = items.get(position);
            item.setLocalPath(localPath);
            if (selectedPosition == position && itemClickListener != null) {
                itemClickListener.onItemClick(position, getItemAt(position));
            }
            clearLoading(position);
        } else {
            clearLoading(position);
        }
    }

    /**
     * clear loading flag
     */
    private void clearLoading(int position) {
        // A full refresh redraws the spinner and fail icon on every row.
        loadingKeys.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    private String getLocalFilePath(ICategoryApi item) {
        return PathUtils.getZipPath(item.getFile());
    }

    @Override
    public FontNewAdapter.CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is a font row and 1 is the footer; any other type also falls back to a
        // footer.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font_new, parent, false);
            return new FontItemHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_foot, parent, false);
            return new FontFootHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_foot, parent, false);
        return new FontFootHolder(view);
    }


    @Override
    public void onBindViewHolder(FontNewAdapter.CategoryHolder holder, int position) {
        if (holder instanceof FontItemHolder) {
            FontItemHolder fontHolder = (FontItemHolder) holder;
            // The lambdas capture the bind-time position. Every change to items or keys ends in
            // notifyDataSetChanged, which rebinds them.
            fontHolder.selectImage.setOnClickListener(v -> {
                // A tap on the row that is already selected is ignored unless allowReselect is
                // set.
                if (selectedPosition != position || allowReselect) {
                    ICategoryApi tag = getItemAt(position);
                    // A font counts as ready if its local file exists or its id is the default or
                    // local font name; ready fonts are reported at once.
                    if (PathUtils.fileExists(tag.getLocalPath()) || tag.getId().equals(defaultFontName) || tag.getId().equals(localFontName)) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, tag);
                        }
                    } else {
                        // loadFontAt first resets localPath to the zip path. If that file already
                        // exists, no loading key is added, so the check below reports the font at
                        // once; otherwise the report waits for onFontDownloaded.
                        loadFontAt(position);
                        if (!loadingKeys.contains(String.valueOf(position)) && PathUtils.fileExists(tag.getLocalPath()) && itemClickListener != null) {
                            itemClickListener.onItemClick(position, tag);
                        }
                    }
                    // The selection moves even while the font is still loading, so
                    // onFontDownloaded can report it when the file arrives.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
            // A long press toggles collection for every font except the import and default
            // entries, saves the result, and always consumes the event.
            fontHolder.selectImage.setOnLongClickListener(v -> {
                ICategoryApi tag = items.get(position);
                if (!tag.getName().equals(importFontName) && !tag.getName().equals(defaultFontName)) {
                    if (!CollectUtils.isCollected(tag)) {
                        CollectUtils.addCollect(tag);
                        FontData.getInstance().insert(tag);
                        showAlert(context, context.getString(R.string.vemultitrack_collection_successful));
                    } else {
                        // 移除
                        CollectUtils.removeCollect(tag);
                        showAlert(context, context.getString(R.string.vemultitrack_cancel_favorite));
                        FontData.getInstance().delete(tag.getFile(), tag.getUpdatetime());
                        if (itemClickListener != null) {
                            // The listener receives -1 and null when a font is removed from the
                            // collection.
                            itemClickListener.onItemClick(-1, null);
                        }
                    }
                    CollectUtils.save();
                    notifyDataSetChanged();
                    return true;
                }
                return true;
            });
            ICategoryApi item = items.get(position);
            fontHolder.collectIcon.setVisibility(CollectUtils.isCollected(item) ? View.VISIBLE : View.GONE);

            fontHolder.nameText.setVisibility(View.GONE);
            fontHolder.iconImage.setVisibility(View.VISIBLE);
            // The cover is chosen in this order: a network URL, then a drawable resource id, then
            // the font name shown as text.
            if (!TextUtils.isEmpty(item.getCover())) {//网络封面
                GlideUtils.loadImageDefault(glideManager, fontHolder.iconImage, item.getCover());
            } else if (item.getCoverId() != 0) {//本地封面
                GlideUtils.loadResourceDefault(glideManager, fontHolder.iconImage, item.getCoverId());
            } else {//字体名称
                fontHolder.nameText.setVisibility(View.VISIBLE);
                fontHolder.iconImage.setVisibility(View.GONE);
                fontHolder.nameText.setText(item.getName());
            }
            //图片边框
            fontHolder.selectImage.setStrokeColor(selectedPosition == position ? AppCompatResources.getColorStateList(context, R.color.main_orange) : AppCompatResources.getColorStateList(context, R.color.transparent));
            String mask = String.valueOf(position);
            //字体加载
            if (loadingKeys.contains(mask)) {
                fontHolder.loadingView.setVisibility(View.VISIBLE);
                fontHolder.failIcon.setVisibility(View.GONE);
            } else {
                fontHolder.loadingView.setVisibility(View.GONE);
                //字体加载失败
                if (failedKeys.contains(mask)) {
                    fontHolder.failIcon.setVisibility(View.VISIBLE);
                } else {
                    fontHolder.failIcon.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof FontFootHolder) {
            FontFootHolder fontHolder = (FontFootHolder) holder;
            // The footer shows a different prompt when this is the collection category and it has
            // fewer than two items.
            if ("_collect_id".equals(config.sortApi.getId()) && items.size() < 2) {
                fontHolder.promptText.setText(context.getString(R.string.collect_tipss, context.getString(R.string.subtitle_font_style), context.getString(R.string.subtitle_font_style)));
            } else {
                fontHolder.promptText.setText(context.getString(R.string.collect_tips));
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(FontNewAdapter.CategoryHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid, only the footer (type 1) spans all columns.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) lp;
            params.setFullSpan(holder.getItemViewType() == 1 ? true : false);
            holder.itemView.setLayoutParams(params);
        }
    }

    /**
     * A null id changes nothing. An empty or unmatched id resets the selection to 0 when
     * config.isNone, and otherwise to -1.
     */
    public void selectById(String id) {
        if (id == null) {
            return;
        }
        selectedPosition = config.isNone ? 0 : -1;
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(items.get(i).getId())) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void loadFontAt(int position) {
        // The offline prompt is shown, but the method still goes on to the checks below.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }

        if (loadingKeys.contains(String.valueOf(position))) {
            return;
        }

        if (position < 0 || position >= items.size()) {
            return;
        }

        // At most 10 loads are tracked at once; further requests are dropped until one finishes.
        if (loadingKeys.size() >= 10) {
            return;
        }

        ICategoryApi item = getItemAt(position);
        if (item == null) {
            return;
        }
        // The target path comes from getZipPath and is written into the item before any load
        // starts, so the tap handler can test it right after this call.
        final String localPath = getLocalFilePath(item);
        item.setLocalPath(localPath);
        final String file = item.getFile();
        if (file != null && !FileUtils.isExist(localPath)) {
            loadingKeys.add(String.valueOf(position));
            notifyDataSetChanged();
            if (file.startsWith("asset://")) {
                ThreadPoolUtils.ThreadPoolRunnable runnable = new ThreadPoolUtils.ThreadPoolRunnable() {
                    @Override
                    public void onBackground() {
                        CoreUtils.assetRes2File(context.getAssets(), file.substring(8), localPath);
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        if (getItemAt(position) == item) {
                            onFontDownloaded(position, localPath);
                        }
                    }
                };
                ThreadPoolUtils.execute(runnable);
            } else {
                downloadFont(position, file, localPath);
            }
        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the footer: with 3 fonts the count is 4, and position 3 is view type
        // 1.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position + 1 >= getItemCount()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // In a GridLayoutManager, the footer position (items.size()) spans every
                    // column and fonts take one column each.
                    if (position >= items.size()) {
                        return gridManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void setSelectedPosition(int selectedPosition) {
        // Setting the selection from code also starts loading that font when its index is within
        // the list.
        super.setSelectedPosition(selectedPosition);
        if (this.selectedPosition >= 0 && this.selectedPosition < items.size()) {
            loadFontAt(this.selectedPosition);
        }
    }
}
