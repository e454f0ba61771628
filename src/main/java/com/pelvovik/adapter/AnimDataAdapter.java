/*
 * Lists animation presets and downloads and unpacks each preset's archive when it is selected.
 * Selecting a row calls startDownload. Downloads already in progress, presets already downloaded
 * and entries without a URL are skipped, and at most 10 run at once. Finished archives are
 * unzipped on a pool thread, and a successful unzip of the still-selected row is reported through
 * itemClickListener. Progress is tracked in downloadingIds and failedIds, keyed by list position
 * as a string, which onBindViewHolder reads to show a loading or retry indicator. Row 0 is drawn
 * as a "none" entry, and updateAnim edits a row found by resource id.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.ui.ExtShapeableImageView;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 动画管理 Adapter
 */

public class AnimDataAdapter extends BaseRVAdapter<AnimDataAdapter.AnimHolder> {

    public final Context context;
    public final RequestManager requestManager;
    public final ArrayList<AnimInfo> animList = new ArrayList<>();

    /**
     * Positions with a running download; each removal or addition triggers a full refresh.
     * setDataAndSelect does not clear it, but clearDownloads does.
     */
    public final ArrayList<String> downloadingIds = new ArrayList<>();
    public final ArrayList<String> failedIds = new ArrayList<>(); //下载失败的集合

    /**
     * Static, so every instance shares the value last computed by a constructor: 4dp in pixels,
     * used as the corner radius for the images.
     */
    public static int itemSpacing;
    public int layoutRes;

    /**
     * A layoutRes of 0 chooses the pad or phone item layout from the SDK's UI config.
     */
    public AnimDataAdapter(Context context, RequestManager requestManager, @LayoutRes int layoutRes) {
        this.context = context;
        this.requestManager = requestManager;
        itemSpacing = CoreUtils.dip2px(context, 4);
        if (layoutRes == 0) {
            this.layoutRes = SdkEntry.getSdkService().getUIConfig().isPad() ? R.layout.item_pad_anim : R.layout.item_anim;
        } else {
            this.layoutRes = layoutRes;
        }
    }

    @Override
    public int getItemCount() {
        return animList.size();
    }

    @Override
    public void setSelectedPosition(int position) {
        // After the base call updates selectedPosition, an in-range selection starts its download.
        super.setSelectedPosition(position);
        if (selectedPosition >= 0 && selectedPosition < animList.size()) {
            startDownload(selectedPosition);
        }
    }

    public void setData(ArrayList<AnimInfo> data) {
        setDataAndSelect(data, 0);
    }

    /**
     * Sets selectedPosition directly, so no download starts; null or empty data leaves an empty
     * list.
     */
    public void setDataAndSelect(ArrayList<AnimInfo> data, int index) {
        selectedPosition = index;
        animList.clear();
        if (data != null && !data.isEmpty()) {
            animList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final AnimHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        holder.icon.setChecked(selectedPosition == position);
        holder.caption.setSelected(selectedPosition == position);
        ((BaseItemClickListener) holder.paintButton.getTag()).setPosition(position);
        AnimInfo animInfo = animList.get(position);
        if (animInfo != null) {
            if (holder.customLayout != null) {
                holder.customLayout.setVisibility(View.GONE);
            }

            // The paint button appears only on the selected row and only if that preset is in
            // paint mode.
            holder.paintButton.setVisibility(selectedPosition == position && animInfo.isPaintMode() ? View.VISIBLE : View.GONE);
            holder.caption.setText(animInfo.getName());
            // Row 0 always shows the gray "none" drawable and ignores the item's cover.
            if (position == 0) {
                GlideUtils.loadRoundedResource(requestManager, holder.icon, R.drawable.none_gray, itemSpacing);
            } else {
                // A preset named "custom" shows the custom layout instead of a cover image.
                if ("custom".equals(animInfo.getName())) {
                    holder.icon.setImageResource(0);
                    if (holder.customLayout != null) {
                        holder.customLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    GlideUtils.loadRoundedImage(requestManager, holder.icon, animInfo.getCover(), itemSpacing);
                }
            }
        }

        String posStr = String.valueOf(position);
        // Downloading takes precedence: the spinner is shown and the retry icon hidden; a recorded
        // failure shows the retry icon only when not downloading.
        if (downloadingIds.contains(posStr)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.retryIcon.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedIds.contains(posStr)) {
                holder.retryIcon.setVisibility(View.VISIBLE);
            } else {
                holder.retryIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public AnimHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Taps on a row that is still downloading are ignored; otherwise the row is
                // selected and reported at once, before any download finishes.
                if (downloadingIds.contains(String.valueOf(position))) {
                    return;
                }

                setSelectedPosition(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getItem(position));
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);

        AnimHolder holder = new AnimHolder(view);
        BaseItemClickListener paintListener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Unlike the row click, the paint button does not check for a running download.
                setSelectedPosition(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getItem(position));
                }
            }
        };
        holder.paintButton.setOnClickListener(paintListener);
        holder.paintButton.setTag(paintListener);

        return holder;
    }

    /**
     * 开始下载
     */
    public void startDownload(int position) {
        // Without a network only an alert is shown; the method still continues.
        if (CoreUtils.checkNetworkInfo(context) == 0) { //无网络
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        if (downloadingIds.contains(String.valueOf(position)))
            return;

        if (position >= 0 && position < animList.size()) {
            // With 10 or more downloads running, the request is dropped, not queued.
            if (downloadingIds.size() < 10) {
                AnimInfo animInfo = getItem(position);
                // These cases return before the position is marked, so no spinner appears for
                // them.
                if (animInfo == null || animInfo.isDownloaded() || TextUtils.isEmpty(animInfo.getInternetFile()))
                    return;

                downloadingIds.add(String.valueOf(position));
                notifyDataSetChanged();

                // Archive path derives from the MD5 of the preset name, so presets sharing a name
                // share a path.
                String zipPath = PathUtils.getZipPath(MD5.getMD5(animInfo.getName()));
                download(position, animInfo.getInternetFile(), zipPath);
            }
        }
    }

    public final void download(int position, String url, String zipPath) {
        // The position is passed in, and each callback treats its ret argument as that position.
        new DownLoadUtils(context, position, url, zipPath).DownFile(new IDownListener() {
            @Override
            public void onFailed(long ret, int code) {
                // A failure records the position for the retry icon and resets a failed selection
                // to row 0; removeDownloading then refreshes the list.
                String posStr = String.valueOf(ret);
                if (!failedIds.contains(posStr)) {
                    failedIds.add(posStr);
                }
                if (selectedPosition == ret) {
                    selectedPosition = 0;
                }
                removeDownloading((int) ret);
            }

            @Override
            public void onProgress(long ret, int percent) {

            }

            @Override
            public void Canceled(long ret) {
                removeDownloading((int) ret);
            }

            @Override
            public void Finished(long ret, String fileName) {
                // The downloading mark stays until unzipping ends, so the spinner covers both
                // stages.
                unzipDownloaded((int) ret, fileName);
            }
        });
    }

    /**
     * 解压
     */
    public final void unzipDownloaded(int position, String zipPath) {
        // A new completion clears any earlier failure mark for this row.
        failedIds.remove(String.valueOf(position));
        if (position >= 0 && position < animList.size()) {
            AnimInfo item = animList.get(position);
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                private boolean unzipFailed;

                @Override
                public void onBackground() {
                    try {
                        // The archive is deleted and the item marked downloaded only after
                        // extraction succeeds, so a failed extraction can be attempted again.
                        FileUtils.unzip(zipPath, item.getLocalFilePath());
                        FileUtils.deleteAll(zipPath);
                        item.setDownloaded(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        unzipFailed = true;
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    if (unzipFailed) {
                        String posStr = String.valueOf(position);
                        if (!failedIds.contains(posStr)) {
                            failedIds.add(posStr);
                        }
                        // A failed unzip of the selected row moves the selection back to row 0.
                        if (selectedPosition == position) {
                            selectedPosition = 0;
                        }
                    } else if (position == selectedPosition) {
                        // Only a successful unzip of the row that is still selected is reported as
                        // a click.
                        itemClickListener.onItemClick(position, item);
                    }
                    // Runs on both outcomes, clearing the spinner.
                    removeDownloading(position);
                }
            });
        } else {
            // An out-of-range position, such as one left from a replaced list, only has its mark
            // cleared.
            removeDownloading(position);
        }
    }

    public final void removeDownloading(int position) {
        downloadingIds.remove(String.valueOf(position));
        // Refreshes every row, since rows are not tracked by id.
        notifyDataSetChanged();
    }

    /**
     * Inner, not static, so each holder can use the adapter's requestManager.
     */
    public class AnimHolder extends RecyclerView.ViewHolder {

        public TextView caption;
        public ExtShapeableImageView icon;
        public LoadingView loadingView;
        public ImageView retryIcon;
        public TextView paintButton;
        public ViewGroup customLayout;

        public AnimHolder(View v) {
            super(v);
            caption = v.findViewById(R.id.tvItemCaption);
            icon = v.findViewById(R.id.iv_icon);
            loadingView = v.findViewById(R.id.loading);
            retryIcon = v.findViewById(R.id.iv_fail_again);
            paintButton = v.findViewById(R.id.tvChangePaint);
            customLayout = v.findViewById(R.id.llCustom);
            // The retry image is loaded once per holder; binding only toggles its visibility.
            GlideUtils.loadRoundedResource(requestManager, retryIcon,
                    R.drawable.ic_fail_again,
                    itemSpacing);
        }
    }

    /**
     * 根据资源 ID 获取在列表的位置
     */
    public int indexOfResource(String resourceId) {
        // A linear scan returns the first row whose resource id matches, or -1 for an empty id or
        // no match.
        if (TextUtils.isEmpty(resourceId))
            return -1;
        int n = getItemCount();
        for (int i = 0; i < n; i++) {
            if (resourceId.equals(getItem(i).getResourceId()))
                return i;
        }
        return -1;
    }

    public AnimInfo getItem(int index) {
        // Out-of-range indexes give null instead of throwing.
        if (index >= 0 && index < animList.size())
            return animList.get(index);
        return null;
    }

    /**
     * 更新动画
     *
     */
    public void updateAnim(String resId, int animId, boolean out, boolean paintMode, int writeMode) {
        // Unknown resource ids are ignored; otherwise the row is updated in place and rebound with
        // its index as the payload.
        int index = indexOfResource(resId);
        if (index < 0)
            return;

        AnimInfo info = getItem(index);
        info.setAnimId(animId, out);
        info.setPaintMode(paintMode);
        info.setWriteMode(writeMode);
        notifyItemChanged(index, "" + index);
    }

    /**
     * 清空下载状态并取消全部下载
     */
    public void clearDownloads() {
        // Both sets of marks are cleared without a list refresh, and all downloads are cancelled.
        downloadingIds.clear();
        failedIds.clear();
        DownLoadUtils.forceCancelAll();
    }
}
