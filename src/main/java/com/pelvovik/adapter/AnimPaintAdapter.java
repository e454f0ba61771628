/*
 * Lists AnimPaint effects, with index 0 drawn as a title-only "none" entry and the rest drawn by
 * icon, and applies a tapped effect either at once or after downloading and unzipping it. A tap
 * sets selectedPosition first. If the effect has no local files, its zip is fetched to a path
 * built from the MD5 of its URL, with the position used as the request id. On success,
 * unzipAndApply extracts it, stores the result as the local path, deletes the zip and reports the
 * item only if it is still selected. On failure, the position goes into failedIndexes and the
 * selection is dropped. Every outcome ends in onDownloadCanceled, which clears the in-flight
 * marker and redraws.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnimPaintAdapter extends BaseRVAdapter<AnimPaintAdapter.ItemHolder> {
    public final ArrayList<AnimPaint> paints = new ArrayList<>();
    public final Context context;
    /**
     * Positions with a download running, stored as strings; startDownload allows at most 10 at a
     * time.
     */
    public final ArrayList<String> downloadingIndexes = new ArrayList<>();
    /**
     * Positions whose last download or unzip failed, as strings; a later successful download
     * removes the entry.
     */
    public final ArrayList<String> failedIndexes = new ArrayList<>();
    public RequestManager requestManager;
    /**
     * Border colours for unselected and selected cells, read once from resources in the
     * constructor.
     */
    public final int normalColor, checkedColor;

    public AnimPaintAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
        this.normalColor = ContextCompat.getColor(context, R.color.vemultitrack_item_bg);
        this.checkedColor = ContextCompat.getColor(context, R.color.fragment_titlebar_bg);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anim_paint_layout, parent, false);
        ItemHolder mItemHolder = new ItemHolder(view);
        BaseItemClickListener mClickListener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // A tap on the current selection does nothing unless allowReselect is on.
                if (selectedPosition == position && !allowReselect) {
                    return;
                }
                // Set before any download starts, so that unzipAndApply can tell whether the user
                // still wants this effect when it finishes.
                selectedPosition = position;
                AnimPaint anim = getItem(position);

                if (position == 0) {
                    //这个是特效为 无的item
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, anim);
                    }
                } else {
                    if (FileUtils.isExist(anim.getLocalPath())) {
                        if (null != itemClickListener) {
                            itemClickListener.onItemClick(position, anim);
                        }
                    } else {
                        // The item is already marked selected here, but the listener is only
                        // called later from unzipAndApply.
                        startDownload(selectedPosition);
                    }
                }
                notifyDataSetChanged();
            }
        };
        view.setOnClickListener(mClickListener);
        view.setTag(mClickListener);
        return mItemHolder;
    }

    public void startDownload(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        // Skips a position already downloading, a position out of range, and any new request once
        // 10 are running; the network alert above does not stop the method.
        if (downloadingIndexes.contains(String.valueOf(position))
                || position < 0 || position >= paints.size() || downloadingIndexes.size() >= 10) {
            return;
        }

        AnimPaint obj = getItem(position);
        if (obj == null) {
            return;
        }
        String url = obj.getUrl();
        // Returning before the position is marked means an item without a URL never shows as
        // downloading.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        downloadingIndexes.add(String.valueOf(position));
        notifyDataSetChanged();

        // The MD5 of the URL names the zip, so the same URL always maps to the same file.
        String file = PathUtils.getZipPath(MD5.getMD5(obj.getUrl()));
        downloadFile(position, url, file);
    }

    private void downloadFile(int position, String url, final String zipFile) {
        new DownLoadUtils(context, position, url, zipFile).DownFile(new IDownListener() {
            @Override
            public void onProgress(long postion, int per) {

            }

            @Override
            public void onFailed(long requestId, int code) {
                String s = String.valueOf(requestId);
                // Kept as a string key so the same form can be removed in unzipAndApply.
                if (!failedIndexes.contains(s)) failedIndexes.add(s);
                // A failed effect loses the selection, so it is not drawn as the chosen one.
                if (selectedPosition == requestId)
                    selectedPosition = -1;
                onDownloadCanceled((int) requestId);
            }

            @Override
            public void Finished(long requestId, String file) {
                // The position doubles as the request id, so the cast recovers it.
                unzipAndApply((int) requestId, file);
            }

            @Override
            public void Canceled(long requestId) {
                onDownloadCanceled((int) requestId);
            }
        });
    }

    private void unzipAndApply(int position, String file) {
        String key = String.valueOf(position);
        // Cleared first, so a retry that succeeds drops an earlier failure mark.
        failedIndexes.remove(key);
        if (position < 0 || position >= paints.size()) {
            onDownloadCanceled(position);
            return;
        }

        AnimPaint obj = getItem(position);
        String unzipDir = null;
        try {
            // The item's current local path is passed as the unzip target; the returned directory
            // replaces it only when that directory exists.
            unzipDir = FileUtils.unzip(context, file, obj.getLocalPath());
        } catch (IOException e) {
            e.printStackTrace();
            if (!failedIndexes.contains(key)) failedIndexes.add(key);
            if (selectedPosition == position)
                selectedPosition = -1;
        }
        // Only an existing extracted directory is stored; only then is the zip deleted and the
        // item reported.
        if (FileUtils.isExist(unzipDir)) {
            obj.setLocalPath(unzipDir);
            FileUtils.deleteAll(file);
            // selectedPosition equals position here, so this reports the item that was just
            // unpacked.
            if (null != itemClickListener && selectedPosition == position) {
                itemClickListener.onItemClick(selectedPosition, getItem(selectedPosition));
            }
        }
        onDownloadCanceled(position);
    }

    private void onDownloadCanceled(int position) {
        downloadingIndexes.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paints.size();
    }

    /**
     * selected is stored as given; -1 matches no position, so no cell is highlighted.
     */
    public void setPaints(List<AnimPaint> lst, int selected) {
        this.paints.clear();
        if (lst != null && lst.size() > 0) {
            this.paints.addAll(lst);
        }
        this.selectedPosition = selected;
        notifyDataSetChanged();
    }

    public AnimPaint getItem(int position) {
        // Returns null instead of letting ArrayList.get throw for an index outside the list.
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return paints.get(position);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        BaseItemClickListener itemHolder = (BaseItemClickListener) holder.itemView.getTag();
        itemHolder.setPosition(position);
        // The selected cell gets checkedColor on its border and the selected state; every other
        // cell gets normalColor.
        holder.borderView.setBackColor(selectedPosition == position ? checkedColor : normalColor);
        // Position 0 is always drawn as the text-only entry, whatever its AnimPaint holds.
        if (position == 0) {//无
            holder.titleView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.GONE);
            AnimPaint info = getItem(position);
            GlideUtils.loadImage(requestManager, holder.iconView, info.getIcon());
        }
        holder.borderView.setSelected(selectedPosition == position);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * 文字
         */
        public TextView titleView;
        public ImageView iconView;
        public ExtListItemStyle borderView;

        public ItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            borderView = (ExtListItemStyle) itemView.findViewById(R.id.item_border);

        }
    }

}
