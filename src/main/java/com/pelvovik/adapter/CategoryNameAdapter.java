package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.ui.loading.LoadingView;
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
 * 一个简单的Adapter 分类是文字 需要有itemClicklistener
 */

@SuppressLint("NotifyDataSetChanged")
public class CategoryNameAdapter extends BaseRVAdapter<CategoryNameAdapter.CategoryHolder> {

    /**
     * Positions, as strings, of items being copied or downloaded; at most 10 are accepted, and
     * bind shows a spinner for each.
     */
    public final ArrayList loadingKeys = new ArrayList<>();
    /**
     * Positions, as strings, whose download failed; bind shows the retry icon for them until a
     * finish or setItems clears the mark.
     */
    public final ArrayList failedKeys = new ArrayList<>();
    // Bumped whenever the list is replaced, so results of downloads started on an older list are ignored
    private int itemsGeneration;

    /**
     * Raw-typed list of ICategoryApi objects, replaced only through setItems; reads cast each
     * element.
     */
    public final List items = new ArrayList<>();
    public final CategoryConfig config;
    public final Context context;
    public final RequestManager requestManager;
    /**
     * Stroke colours for the selection frame; the unselected one is transparent, so only the
     * selected row shows an outline.
     */
    public ColorStateList normalStroke;
    public ColorStateList selectedStroke;

    public CategoryNameAdapter(Context context, CategoryConfig config, RequestManager requestManager) {
        super();
        this.context = context;
        this.config = config;
        this.requestManager = requestManager;
        normalStroke = AppCompatResources.getColorStateList(context, R.color.transparent);
        selectedStroke = AppCompatResources.getColorStateList(context, R.color.main_orange);
    }

    /**
     * Returns null outside 0 to getItemCount() - 1, so callers can pass an unchecked position.
     */
    public ICategoryApi getItem(int position) {
        if (position >= 0 && position <= getItemCount() - 1)
            return (ICategoryApi) items.get(position);
        return null;
    }

    /**
     * Returns the first position whose id matches, or -1 for a null or empty id or no match.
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
        // The tag holds the listener made in onCreateViewHolder; updating its position here keeps
        // one listener per view correct as rows are recycled.
        BaseItemClickListener listener = (BaseItemClickListener) holder.itemView.getTag();
        listener.setPosition(position);

        ICategoryApi api = (ICategoryApi) items.get(position);
        //设置图标
        if ("-1".equals(api.getId())) {
            holder.icon.setImageResource(R.drawable.none);
        }
        else if (api.getCoverId() != 0) {
            holder.icon.setImageResource(api.getCoverId());
        } else {
            GlideUtils.loadImageDefault(requestManager, holder.icon, api.getCover());
        }
        //设置选中的样式
        holder.icon.setBackgroundColor(config.backgroundColor);
        holder.selectIcon.setBackgroundColor(config.backgroundColor);

        // The selection outline goes on selectIcon, a separate view from the item icon, which
        // keeps no stroke here.
        holder.selectIcon.setStrokeColor(selectedPosition == position ? selectedStroke : normalStroke);
        //设置文字
        holder.captionView.setText(api.getName());
        final String key = String.valueOf(position);
        if (loadingKeys.contains(key)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failIcon.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedKeys.contains(key)) {
                holder.failIcon.setVisibility(View.VISIBLE);
                // Unlike the image adapter, the retry icon is loaded on each bind that shows it,
                // not once when the holder is created.
                GlideUtils.loadRoundedResource(requestManager, holder.failIcon, R.drawable.ic_fail_again, 3);
            } else
                holder.failIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (config.isHorizontal)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_hor_name, viewGroup, false);
        else
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_name, viewGroup, false);

        // Fires only when the tapped row is not already selected, unless allowReselect is set. It
        // assigns the field directly rather than calling setSelectedPosition, so a tap reports the
        // item but does not start a download.
        BaseItemClickListener itemClickListener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (selectedPosition != position || allowReselect) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (CategoryNameAdapter.this.itemClickListener != null)
                        CategoryNameAdapter.this.itemClickListener
                                .onItemClick(position, getItem(selectedPosition));
                }
            }
        };
        view.setOnClickListener(itemClickListener);
        view.setTag(itemClickListener);

        return new CategoryHolder(view);
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        public ShapeableImageView selectIcon;
        public ShapeableImageView icon;
        public LoadingView loadingView;
        public ImageView failIcon;
        public TextView captionView;

        public CategoryHolder(View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.si_select);
            icon = itemView.findViewById(R.id.icon);
            loadingView = itemView.findViewById(R.id.loading);
            failIcon = itemView.findViewById(R.id.iv_fail_again);
            captionView = itemView.findViewById(R.id.tvItemCaption);
            loadingView.setRound(3);
        }
    }


    /**
     * Drops a position's loading mark and rebinds every row so the spinner disappears.
     */
    private void clearLoading(int position) {
        loadingKeys.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    /**
     * The local path is derived from the file address, so asset and network files resolve to the
     * same zip location.
     */
    private String resolveLocalPath(ICategoryApi api) {
        return PathUtils.getZipPath(api.getFile());
    }


    /**
     * Unlike the image adapter, this does not change the selection and makes no callback when the
     * file already exists or no address is given. The loading mark is added only after that check,
     * so nothing is added and removed again. With no network an alert is shown but the method
     * still goes on.
     */
    public void selectAndDownload(final int position) {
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
        final String path = resolveLocalPath(api);
        api.setLocalPath(path);
        final String url = api.getFile();//需要下载的url
        if (url == null || FileUtils.isExist(path)) {
            //已经下载了 或者不需要下载
            return;
        }
        loadingKeys.add(key);
        notifyDataSetChanged();
        //表示是从asset读取
        if (url.startsWith("asset://")) {
            // Captured so a copy that ends after setItems does not update a position that now
            // belongs to another item.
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
        // The position doubles as the download id, and the callbacks cast the id back to int to
        // find the row.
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
                // If the failed item is selected, the selection drops to 0 when config.isNone is
                // set and to -1 otherwise.
                if (selectedPosition == id)
                    selectedPosition = config.isNone ? 0 : -1;
                clearLoading((int) id);
            }
        });
    }

    /**
     * The failed mark is cleared before the bounds check, so a finish always removes it, even for
     * a position now outside the list.
     */
    private void onDownloadFinished(int position, String localPath) {
        failedKeys.remove(String.valueOf(position));
        if (position < 0 || position >= items.size()) {
            clearLoading(position);
            return;
        }
        ((ICategoryApi) items.get(position)).setLocalPath(localPath);
        // Only the item still selected is reported; files finishing for other rows are stored
        // silently.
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
     * After the base class stores the value, an in-range selection starts selectAndDownload, so
     * selecting from code fetches the item's file. -1 or an out-of-range value only changes the
     * selection.
     */
    @Override
    public void setSelectedPosition(int selectedPosition) {
        super.setSelectedPosition(selectedPosition);
        if (this.selectedPosition >= 0 && this.selectedPosition < items.size()) {
            //下载
            selectAndDownload(this.selectedPosition);
        }
    }

    /**
     * Null or empty input empties the list. The position is stored without checks and without the
     * download that setSelectedPosition would start. Bumping the generation and clearing the marks
     * detaches pending work from the old positions.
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
     * Clears the loading marks and cancels all DownLoadUtils downloads; failed marks and the
     * selection are kept.
     */
    public void cancelAll() {
        loadingKeys.clear();
        DownLoadUtils.forceCancelAll();
    }
}
