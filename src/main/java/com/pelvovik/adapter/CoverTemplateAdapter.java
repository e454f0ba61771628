/*
 * Lists cover templates as thumbnails and downloads a template's zip on demand, unzipping it in a
 * background task before reporting it as chosen. Choosing a row that is not downloaded only
 * selects it, and setSelectedPosition calls startDownload, which marks the row in loadingIds,
 * fetches the zip through DownLoadUtils and hands the file to onCoverDownloaded. A row already
 * downloaded is reported to itemClickListener at once, throttled to one click per second. Per-row
 * state lives in loadingIds and failedIds, keyed by position as a string, and onBindViewHolder
 * reads them to show a spinner or a retry icon.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.CoverTemplateInfo;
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
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CoverTemplateAdapter extends BaseRVAdapter<CoverTemplateAdapter.ItemHolder> {
    /**
     * Backing list; positions in it are also the keys of loadingIds and failedIds and the ids
     * handed to DownLoadUtils.
     */
    public final ArrayList<CoverTemplateInfo> coverList = new ArrayList<>();
    /**
     * Positions, as strings, whose download or unzip is still running; a row here shows the
     * spinner.
     */
    public final ArrayList<String> loadingIds = new ArrayList<>();
    /**
     * Positions whose download or unzip failed; a row here shows the retry icon unless it is
     * loading again, and onCoverDownloaded removes it before re-adding it if the unzip fails.
     */
    public final ArrayList<String> failedIds = new ArrayList<>();
    public final int loadingColor;
    public final Context context;
    public RequestManager glideManager;
    /**
     * Time of the last accepted click on a downloaded item; since it starts at construction time,
     * such clicks in the first second are ignored.
     */
    public long lastClickTime = System.currentTimeMillis();

    public CoverTemplateAdapter(Context context, RequestManager glideManager) {
        this.selectedPosition = 0;
        this.context = context;
        this.glideManager = glideManager;
        // Always 0 here, and passed to every LoadingView on bind.
        this.loadingColor = 0;
    }

    /**
     * Inner rather than static so its constructor can use the adapter's context and glideManager;
     * border, retry icon and loading view all get a corner radius of 3.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LoadingView loadingView;
        public ImageView coverView;
        public ExtListItemStyle borderView;
        public ImageView failView;

        public ItemHolder(View view) {
            super(view);
            borderView = (ExtListItemStyle) view.findViewById(R.id.item_border);
            coverView = (ImageView) view.findViewById(R.id.icon);
            loadingView = (LoadingView) view.findViewById(R.id.loading);
            failView = (ImageView) view.findViewById(R.id.iv_fail_again);
            borderView.setRoundRadius(3);
            borderView.setBackColor(ContextCompat.getColor(context, R.color.bg_gray));
            GlideUtils.loadRoundedResource(glideManager, failView, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3.0F);
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoverTemplateInfo info = getItem(position);
                // setSelectedPosition already calls startDownload for the selected position.
                if (!info.isdownloaded) {  //未下载
                    CoverTemplateAdapter.this.setSelectedPosition(position);
                } else {
                    // Throttle: with lastClickTime at 4500 ms, a click at 5000 ms (500 ms later)
                    // is dropped, while one at 5600 ms is taken and becomes the new lastClickTime.
                    if (System.currentTimeMillis() - lastClickTime > 1000L) {
                        lastClickTime = System.currentTimeMillis();
                        // Clicking the row that is already selected does nothing unless
                        // allowReselect is set.
                        if (allowReselect || selectedPosition != position) {
                            CoverTemplateAdapter.this.setSelectedPosition(position);
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(position, getItem(position));
                            }
                        }
                    }
                }

            }

        });
        holder.borderView.setSelected((selectedPosition == position));
        CoverTemplateInfo info = coverList.get(position);
        if (info != null) {
            GlideUtils.loadRoundedImage(glideManager, holder.coverView, info.getCover(), 3);
        }
        // Row state is looked up by position, not by template id.
        String key = String.valueOf(position);
        boolean isLoading = loadingIds.contains(key);
        holder.loadingView.setColor(loadingColor);
        // A running download hides the retry icon even if an earlier try failed.
        if (isLoading) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failView.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedIds.contains(key)) {
                holder.failView.setVisibility(View.VISIBLE);
            } else {
                holder.failView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind; payload 101, sent by setSelectedPosition,
        // redraws only the border and leaves cover image and loading state alone, and any other
        // first payload changes nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int object = (int) payloads.get(0);
            if (object == 101) {
                holder.borderView.setSelected((selectedPosition == position));
            }
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_cover_template, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Returns null for an out-of-range pos instead of throwing.
     */
    public CoverTemplateInfo getItem(int pos) {
        if (pos >= 0 && pos < coverList.size()) {
            return coverList.get(pos);
        }
        return null;
    }

    /**
     * Returns the index of the first template whose id equals resId, or -1 when resId is empty or
     * no template matches.
     */
    public int findPositionById(String resId) {
        int result = -1;
        if (!TextUtils.isEmpty(resId)) {
            int counts = getItemCount();
            for (int i = 0; i < counts; i++) {
                CoverTemplateInfo localMediaBean = getItem(i);
                String id = localMediaBean.getId();
                if (resId.equals(id)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    public void startDownload(int pos) {
        int status = CoreUtils.checkNetworkInfo(context);
        // Status 0 only shows the check-network alert. The method goes on and still tries the
        // download, whose failure marks the row failed.
        if (status == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        // Guards run in order: already loading, out of range, at the cap, then already downloaded;
        // each ends the call without starting anything.
        if (loadingIds.contains(String.valueOf(pos))) {
            return;
        }
        if (pos < 0 || pos >= coverList.size()) {
            return;
        }
        // at most 10 downloads at once
        if (loadingIds.size() >= 10) {
            return;
        }
        CoverTemplateInfo item = getItem(pos);
        if (item != null && !item.isdownloaded) {
            // The key goes in before the download starts, so onBindViewHolder shows the spinner
            // and a second call for this row returns early.
            loadingIds.add(String.valueOf(pos));
            notifyDataSetChanged();
            // The zip name comes from the MD5 of the URL, so the same URL always maps to the same
            // zip path.
            String zipPath = PathUtils.getZipPath(MD5.getMD5(item.getUrl()));
            downloadCover(pos, item.getUrl(), zipPath);

        }
    }

    @Override
    public int getItemCount() {
        return coverList.size();
    }

    @Override
    public void setSelectedPosition(int selectedPosition) {
        // Only a real change sends payload 101 to the old and new rows; e.g. moving from 2 to 5
        // redraws the borders of rows 2 and 5.
        if (selectedPosition != this.selectedPosition) {
            int pre = this.selectedPosition;
            this.selectedPosition = selectedPosition;
            notifyItemChanged(pre, 101);
            notifyItemChanged(this.selectedPosition, 101);
        }
        // Runs even when the position did not change, so selecting a failed row again retries its
        // download.
        if (this.selectedPosition >= 0 && this.selectedPosition < coverList.size()) {
            startDownload(this.selectedPosition);
        }
    }

    private void removeLoadingItem(int pos) {
        // Passing a String calls remove(Object) and drops that key; an int would call remove(int)
        // and drop whatever entry sits at that index.
        loadingIds.remove(String.valueOf(pos));
        notifyDataSetChanged();
    }

    private void onCoverDownloaded(final int pos, final String zipFile) {
        failedIds.remove(String.valueOf(pos));
        // The list may have been replaced by setData during the download; an out-of-range pos then
        // only clears the loading mark.
        if (pos < 0 || pos >= coverList.size()) {
            removeLoadingItem(pos);
            return;
        }
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Set in onBackground and read in onEnd; stays false when the zip is missing or unzip
            // returns empty or throws.
            boolean success;

            @Override
            public void onBackground() {
                CoverTemplateInfo info = getItem(pos);
                File zipFileObj = new File(zipFile);
                if (FileUtils.isExist(zipFileObj)) {
                    try {
                        // The target folder is named by the URL's hashCode under the cover
                        // template directory; the zip is deleted only after a non-empty unzip
                        // result.
                        String targetPath = PathUtils.resolvePath(PathUtils.getCoverTemplateDir(),
                                String.valueOf(info.getUrl().hashCode()));
                        String unzipped = FileUtils.unzip(PathUtils.getCanonicalPath(zipFileObj),
                                targetPath);
                        if (!TextUtils.isEmpty(unzipped)) {
                            info.setPath(unzipped);
                            FileUtils.deleteAll(zipFileObj);
                            success = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (!success && !failedIds.contains(String.valueOf(pos))) {
                    failedIds.add(String.valueOf(pos));
                }
                removeLoadingItem(pos);
                // Only a row still selected is reported; resetting lastClickTime makes a click in
                // the next second be ignored instead of reporting the item again.
                if (pos == selectedPosition && success) {
                    lastClickTime = System.currentTimeMillis();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(pos, getItem(pos));
                    }
                }
            }
        });

    }

    private void downloadCover(final int pos, final String url, final String zipFile) {
        // pos is passed as the download id, so each callback casts the long id back to the row
        // position.
        new DownLoadUtils(context, pos, url, zipFile).DownFile(new IDownListener() {
            @Override
            public void Canceled(long id) {
                // Cancel only clears the spinner and does not mark the row failed.
                removeLoadingItem((int) id);
            }

            @Override
            public void Finished(long id, String path) {
                onCoverDownloaded((int) id, path);

            }

            @Override
            public void onFailed(long id, int code) {
                String downKey = String.valueOf(id);
                if (!failedIds.contains(downKey)) {
                    failedIds.add(downKey);
                }

                // Deselects by assigning -1 directly, without notifying; the border updates when
                // removeLoadingItem's notifyDataSetChanged rebinds all rows.
                if (selectedPosition == id) {
                    selectedPosition = -1;
                }
                removeLoadingItem((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {
                // Progress is only logged; rows show no percentage.
                LogUtil.d(className, "onProgress:" + id + " /" + progress);
            }
        });

    }

    /**
     * selected is stored without a range check or a download; loadingIds and failedIds are kept,
     * and as position keys they then mark rows of the new list. A null or empty list leaves the
     * adapter empty.
     */
    public void setData(ArrayList<CoverTemplateInfo> list, int selected) {
        selectedPosition = selected;
        coverList.clear();
        if (list != null && list.size() > 0) {
            coverList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 清除缓存的下载队列
     */
    public void clearLoadingIds() {
        // Nothing is notified, so spinners stay until the next rebind; downloads already started
        // still call back, and startDownload may start the same position again.
        loadingIds.clear();
    }

}
