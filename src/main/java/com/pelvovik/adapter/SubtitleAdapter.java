/*
 * Shows subtitle styles in a RecyclerView and fetches each style's zip on demand before it can be
 * applied. Selecting a row calls startDownload, either through setSelectedPosition or by a tap on
 * its cover. startDownload marks the row in downloadingIds and hands the caption URL to
 * DownLoadUtils. When the download finishes, the listener unzips the file, reads its config.json
 * into the StyleInfo, saves it through SubData and fires the item click if the row is still
 * selected. downloadingIds and failedIds hold row positions as decimal strings, which
 * onBindViewHolder turns into the loading spinner or the retry icon, and each change to them ends
 * in notifyDataSetChanged so all rows are redrawn.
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
import com.pelvovik.database.SubData;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SubtitleAdapter extends BaseRVAdapter<SubtitleAdapter.StyleHolder> {
    /**
     * Border back colours, read once from resources in the constructor: titleBarColor for the
     * selected row and itemBgColor for the rest.
     */
    public final int itemBgColor, titleBarColor;

    public final ArrayList<StyleInfo> styleList = new ArrayList<>();
    /**
     * Positions, as strings such as "3", of rows whose download has started and not yet ended;
     * startDownload lets in at most 10 at once.
     */
    public final ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * Positions of rows whose last download or unzip failed; they show the retry icon until
     * setData or a finished download removes them.
     */
    public final ArrayList<String> failedIds = new ArrayList<>();

    /**
     * When true, the style's icon is passed to Glide as it is; when false, it is loaded only if it
     * names an existing file.
     */
    public final boolean isLocal;
    public final Context context;
    public RequestManager requestManager;

    public SubtitleAdapter(Context context, boolean isLocal, RequestManager requestManager) {
        this.isLocal = isLocal;
        this.context = context;
        this.requestManager = requestManager;
        itemBgColor = ContextCompat.getColor(context, R.color.vemultitrack_item_bg);
        titleBarColor = ContextCompat.getColor(context, R.color.fragment_titlebar_bg);
    }


    @Override
    public int getItemCount() {
        return styleList.size();
    }

    /**
     * Every in-range selection also tries a download; startDownload itself ignores styles already
     * downloaded, rows already downloading and calls past the limit of 10.
     */
    @Override
    public void setSelectedPosition(int position) {
        super.setSelectedPosition(position);
        if (selectedPosition >= 0 && selectedPosition < styleList.size())
            startDownload(selectedPosition);
    }

    public void setData(ArrayList<StyleInfo> list, int selected) {
        // Only this adapter's marks are dropped; downloads still running are matched to their
        // style when they end.
        downloadingIds.clear();
        failedIds.clear();
        styleList.clear();
        if (list != null && list.size() > 0)
            styleList.addAll(list);
        selectedPosition = selected;
        notifyDataSetChanged();
    }


    /**
     * Click handler for a row's cover, made fresh on each bind with that row's position. An
     * undownloaded style is selected and fetched. A downloaded one is selected and reported
     * through itemClickListener only if it is not already the selection, so a tap on the current
     * row does nothing.
     */
    public class OnDownLoadListener implements View.OnClickListener {
        public int position;

        private OnDownLoadListener() {
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!getStyle(position).isdownloaded) {
                setSelectedPosition(position);
                // setSelectedPosition has already called startDownload for this position; if that
                // call added it to downloadingIds, this second call returns at the first guard.
                startDownload(position);
            } else if (selectedPosition != position) {
                setSelectedPosition(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getStyle(position));
                }
            }
        }
    }

    public void cancelAllDownloads() {
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * The position is passed to DownLoadUtils as the download id, and the callbacks treat their id
     * as that position. target is the style at that position when the download began; if setData
     * has since put a different object there, Finished and onFailed drop the result instead of
     * writing it into the wrong style. Canceled is not checked this way and only clears the mark.
     */
    private void downloadStyle(final int position, String url, String localPath) {
        final StyleInfo target = getStyle(position);
        DownLoadUtils load = new DownLoadUtils(context, position, url, localPath);
        load.setConfig(0, 50, 100);
        load.DownFile(new IDownListener() {
            @Override
            public void Canceled(long paramLong) {
                clearDownloading((int) paramLong);
            }

            @Override
            public void Finished(long paramLong, String path) {
                if (getStyle((int) paramLong) != target) {
                    return;
                }
                handleDownloadedFile((int) paramLong, path);
            }

            @Override
            public void onFailed(long paramLong, int code) {
                if (getStyle((int) paramLong) != target) {
                    return;
                }
                String posStr = String.valueOf(paramLong);
                if (!failedIds.contains(posStr)) {
                    failedIds.add(posStr);
                }
                // A failed selection is dropped so the border no longer shows it as chosen.
                if (selectedPosition == paramLong)
                    selectedPosition = -1;

                clearDownloading((int) paramLong);
            }

            @Override
            public void onProgress(long id, int progress) {
            }
        });
    }

    // 处理下载完成后的文件解压和清理
    private void handleDownloadedFile(int position, String downloadUrl) {
        // A new success clears any earlier failure mark for the row.
        failedIds.remove(String.valueOf(position));
        if (position >= 0 && position < styleList.size()) {
            StyleInfo style = styleList.get(position);
            File jsonZip = new File(downloadUrl);
            if (FileUtils.isExist(jsonZip) && style != null) {
                String unzipPath = null;
                try {
                    // The output folder under the subtitle directory is named by the String hash
                    // of the downloaded file's path, so the same zip path always unzips to the
                    // same place.
                    String outputDir = PathUtils.resolvePath(PathUtils.getSubsDir(), downloadUrl.hashCode() + "");
                    unzipPath = FileUtils.unzip(PathUtils.getCanonicalPath(jsonZip), outputDir);
                    if (!TextUtils.isEmpty(unzipPath)) {
                        File configFile = new File(unzipPath, "config.json");
                        // getParent of unzipPath/config.json is unzipPath itself, so mlocalpath is
                        // the unzipped folder.
                        style.mlocalpath = configFile.getParent();
                        // The config is read into the style before it is marked downloaded and
                        // saved with SubData.replace, so the stored record carries the parsed
                        // values; the zip is deleted only after a non-empty unzip result.
                        CommonStyleUtils.readConfig(configFile, style);
                        style.isdownloaded = true;
                        FileUtils.deleteAll(jsonZip);
                        SubData.getInstance().replace(style);
                        // The click fires only if this row is still the selection; otherwise the
                        // style is just saved for later.
                        if (position == selectedPosition && itemClickListener != null) {
                            itemClickListener.onItemClick(position, getStyle(position));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only an IOException marks the row failed here; an empty unzip result just
                    // ends the download.
                    failedIds.add(String.valueOf(position));
                }
            }
            // Reached on every outcome for an in-range row, and the else branch does the same, so
            // the spinner is always removed.
            clearDownloading(position);
        } else {
            clearDownloading(position);
        }
    }

    /**
     * Drops the row's downloading mark and redraws all rows so the spinner and retry icon follow
     * the new marks.
     */
    private void clearDownloading(int pos) {
        downloadingIds.remove(String.valueOf(pos));
        notifyDataSetChanged();
    }


    public StyleInfo getStyle(int position) {
        return (position >= 0 && position < styleList.size()) ? styleList.get(position) : null;
    }

    /**
     * Linear search for the first style whose resourceId equals the argument; null or empty input
     * gives -1, as does no match.
     */
    public int indexOfResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return -1;
        }
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            if (resourceId.equals(getStyle(i).resourceId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(StyleHolder holder, int position) {
        // A new click handler is attached on every bind so it carries this position; only
        // selectedPosition gets the selected border and titleBarColor.
        OnDownLoadListener downListener = new OnDownLoadListener();
        downListener.setPosition(position);
        holder.coverImage.setOnClickListener(downListener);
        holder.borderView.setSelected(selectedPosition == position);
        holder.borderView.setBackColor(selectedPosition == position ? titleBarColor : itemBgColor);
        // 设置图片
        StyleInfo style = getStyle(position);
        if (style != null) {
            if (isLocal) {
                GlideUtils.loadRoundedImage(requestManager, holder.coverImage, style.icon, 3);
            } else {
                String downloadedPath = style.icon;
                File file = new File(downloadedPath);
                if (file.exists()) {
                    GlideUtils.loadRoundedImage(requestManager, holder.coverImage, downloadedPath, 3);
                }
            }
        }
        // Downloading takes precedence: a row in both lists shows only the spinner.
        String posStr = String.valueOf(position);
        if (downloadingIds.contains(posStr)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.retryImage.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedIds.contains(posStr)) {
                holder.retryImage.setVisibility(View.VISIBLE);
            } else {
                holder.retryImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subtitle, parent, false);
        return new StyleHolder(itemView);
    }


    /**
     * Without a network only an alert is shown; the guards below decide whether to start. A
     * download starts only for an in-range, not yet downloaded style that is not already
     * downloading, while fewer than 10 are running. The caption is used as the URL, and the zip
     * path comes from PathUtils.getZipPath of its MD5.
     */
    public void startDownload(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        // 检查位置是否有效
        if (downloadingIds.contains(String.valueOf(position)) || position < 0 || position >= styleList.size() || downloadingIds.size() >= 10) {
            return;
        }

        StyleInfo style = getStyle(position);
        if (style != null && !style.isdownloaded) {
            // The mark is set and the rows redrawn before the download starts, so the spinner
            // appears at once.
            downloadingIds.add(String.valueOf(position));
            notifyDataSetChanged();
            String fileName = MD5.getMD5(style.caption);
            String downloadPath = PathUtils.getZipPath(fileName);
            downloadStyle(position, style.caption, downloadPath);
        }
    }


    /**
     * Inner rather than static so it can load the retry icon with the adapter's requestManager;
     * radius 3 matches the rounded cover images.
     */
    public class StyleHolder extends RecyclerView.ViewHolder {
        public ExtListItemStyle borderView;
        public ImageView coverImage;
        public LoadingView loadingView;
        public ImageView retryImage;

        public StyleHolder(View itemView) {
            super(itemView);
            borderView = (ExtListItemStyle) itemView.findViewById(R.id.item_border);
            coverImage = (ImageView) itemView.findViewById(R.id.sdv_src);
            loadingView = itemView.findViewById(R.id.loading);
            retryImage = (ImageView) itemView.findViewById(R.id.iv_fail_again);
            borderView.setRoundRadius(3);
            GlideUtils.loadRoundedResource(requestManager, retryImage, R.drawable.ic_fail_again, 3);
        }
    }
}
