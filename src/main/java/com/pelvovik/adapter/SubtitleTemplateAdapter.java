/*
 * Shows subtitle templates in a RecyclerView and fetches each one's file on demand. Selecting a
 * row calls startDownload, which marks the row in downloadingIds and saves the URL's file in the
 * download folder, as a .pag when the URL contains ".pag" and as a .zip otherwise. When the
 * download finishes, a .pag is used where it lies and a zip is unzipped into the template's own
 * local path. On success the item click fires if the row is still selected; on failure the row
 * joins failedIds and loses the selection. onBindViewHolder turns both position lists into the
 * spinner or the retry icon, and each change to them ends in notifyDataSetChanged.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.WordTemplateInfo;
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

import java.io.IOException;
import java.util.ArrayList;

public class SubtitleTemplateAdapter extends BaseRVAdapter<SubtitleTemplateAdapter.TemplateHolder> {

    public final ArrayList<WordTemplateInfo> templates = new ArrayList<>();
    /**
     * Row positions, as decimal strings, of downloads under way; startDownload lets in at most 10.
     */
    public final ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * Row positions whose download or unzip failed; such rows show the retry icon.
     */
    public final ArrayList<String> failedIds = new ArrayList<>();
    public final Context context;
    public RequestManager requestManager;

    public SubtitleTemplateAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    /**
     * Each in-range selection also tries a download; startDownload returns early for templates
     * already downloaded, rows already downloading, empty URLs and calls past the limit.
     */
    @Override
    public void setSelectedPosition(int position) {
        super.setSelectedPosition(position);
        if (selectedPosition >= 0 && selectedPosition < templates.size()) {
            startDownload(selectedPosition);
        }
    }

    /**
     * Replaces only the list and the selection; downloadingIds and failedIds are kept, so their
     * marks stay on the same positions.
     */
    public void setData(ArrayList<WordTemplateInfo> list, int position) {
        templates.clear();
        if (list != null && list.size() > 0)
            templates.addAll(list);
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void cancelAllDownloads() {
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }


    /**
     * The position is passed to DownLoadUtils as the download id, and each callback treats its id
     * as that position. Finished hands the saved path to handleDownloadedFile; onFailed marks the
     * row failed and clears the selection if it was this row; Canceled only removes the
     * downloading mark.
     */
    private void downloadTemplate(final int position, String url, String localPath) {
        DownLoadUtils load = new DownLoadUtils(context, position, url, localPath);
        load.setConfig(0, 50, 100);
        load.DownFile(new IDownListener() {
            @Override
            public void Canceled(long paramLong) {
                clearDownloading((int) paramLong);
            }

            @Override
            public void Finished(long paramLong, String path) {
                handleDownloadedFile((int) paramLong, path);
            }

            @Override
            public void onFailed(long paramLong, int code) {
                String posStr = String.valueOf(paramLong);
                if (!failedIds.contains(posStr)) {
                    failedIds.add(posStr);
                }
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
    private void handleDownloadedFile(int position, String downloadPath) {
        // Clearing the failure mark first means a retry that succeeds hides the retry icon.
        failedIds.remove(String.valueOf(position));
        if (position >= 0 && position < templates.size()) {
            WordTemplateInfo template = templates.get(position);
            String unzipPath = "";
            // ".pag" is matched anywhere in the URL. These files are used in place, without
            // unzipping; as for a zip, the selected item's click is fired once it is here.
            if (template.getUrl().contains(".pag")) {//动效模板
                template.setTextTemplateLocalPath(downloadPath);
                clearDownloading(position);
                if (selectedPosition == position && itemClickListener != null) {
                    itemClickListener.onItemClick(selectedPosition, getTemplate(selectedPosition));
                }
                return;
            }

            // An IOException leaves unzipPath empty, so it falls into the same failure branch as
            // an empty result.
            try {
                unzipPath = FileUtils.unzip(context, downloadPath, template.getTemplateLocalPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(unzipPath)) {
                // The zip is deleted only after a non-empty unzip result.
                FileUtils.deleteAll(downloadPath);
                if (selectedPosition == position && itemClickListener != null) {
                    itemClickListener.onItemClick(selectedPosition, getTemplate(selectedPosition));
                }
            } else {
                // The row is marked failed at most once, and a failed selection is dropped so the
                // border no longer shows it.
                if (!failedIds.contains(String.valueOf(position))) {
                    failedIds.add(String.valueOf(position));
                }
                if (selectedPosition == position)
                    selectedPosition = -1;
            }
            clearDownloading(position);
        } else {
            clearDownloading(position);
        }
    }

    private void clearDownloading(int pos) {
        downloadingIds.remove(String.valueOf(pos));
        notifyDataSetChanged();
    }

    public WordTemplateInfo getTemplate(int position) {
        // Same bounds as 0 <= position < getItemCount(); out of range gives null.
        return (position >= 0 && position <= getItemCount() - 1) ? templates.get(position) : null;
    }


    /**
     * Returns the first position whose template resource id equals the argument, or -1 for empty
     * input or no match.
     */
    public int indexOfResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId))
            return -1;

        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            if (resourceId.equals(getTemplate(i).getTemplateResourceId()))
                return i;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(TemplateHolder holder, int position) {
        // On every bind, a fresh cover listener gets this position and holder, and the row's
        // tagged listener is moved to this position.
        OnDownLoadListener downListener = new OnDownLoadListener();
        downListener.setPosition(position, holder);
        holder.coverImage.setOnClickListener(downListener);
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        String templateIcon = templates.get(position).getIcon();
        // Icons whose URL contains ".gif" in any letter case go through loadImageWithPlaceholder,
        // and all others are rounded; both use radius 20, like the border.
        if (!TextUtils.isEmpty(templateIcon) && templateIcon.toLowerCase().contains(".gif")) {
            GlideUtils.loadImageWithPlaceholder(requestManager, holder.coverImage, templateIcon, 20);
        } else {
            GlideUtils.loadRoundedImage(requestManager, holder.coverImage, templateIcon, 20);
        }
        holder.borderView.setSelected(selectedPosition == position);
        String posStr = String.valueOf(position);
        // Downloading takes precedence: a row in both lists shows only the spinner.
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
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subtitle_template, parent, false);
        // Created once per holder and kept as the view's tag so onBindViewHolder can update its
        // position. A click on a new row, or on the same row when allowReselect is set, updates
        // the selection and reports the template. The rows are redrawn after every click.
        BaseItemClickListener clickListener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (selectedPosition != position || allowReselect) {
                    selectedPosition = position;
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(selectedPosition, getTemplate(selectedPosition));
                    }
                }
                notifyDataSetChanged();
            }
        };
        itemView.setOnClickListener(clickListener);
        itemView.setTag(clickListener);
        return new TemplateHolder(itemView);
    }

    /**
     * Without a network only an alert is shown; the guards below decide whether to download.
     */
    public void startDownload(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        // 检查位置是否有效
        if (downloadingIds.contains(String.valueOf(position)) || position < 0 || position >= templates.size() || downloadingIds.size() >= 10) {
            return;
        }

        WordTemplateInfo template = getTemplate(position);
        if (template == null || template.isDown()) {
            return;
        }

        String templateUrl = template.getUrl();
        if (TextUtils.isEmpty(templateUrl)) {
            return;
        }
        // The mark is set and the rows redrawn before the download, so the spinner shows at once.
        downloadingIds.add(String.valueOf(position));
        notifyDataSetChanged();
        // Files are named by the MD5 of the URL: a URL containing ".pag" is saved as
        // subtitleTemplate_<md5>.pag and any other as subtitleTemplate_<md5>.zip.
        // handleDownloadedFile repeats the same ".pag" test to choose between use in place and
        // unzip.
        String fileName = MD5.getMD5(templateUrl);
        String downloadPath = PathUtils.resolvePath(PathUtils.getDownloadDir(), "subtitleTemplate_" + fileName + ".zip");
        if (template.getUrl().contains(".pag")) {// 动效字幕模板
            downloadPath = PathUtils.resolvePath(PathUtils.getDownloadDir(), "subtitleTemplate_" + fileName + ".pag");
        }
        downloadTemplate(position, templateUrl, downloadPath);
    }

    public class TemplateHolder extends RecyclerView.ViewHolder {
        public ExtListItemStyle borderView;
        public ImageView coverImage;
        public LoadingView loadingView;
        public ImageView retryImage;

        public TemplateHolder(View itemView) {
            super(itemView);
            borderView = itemView.findViewById(R.id.item_border);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            loadingView = itemView.findViewById(R.id.loading);
            retryImage = itemView.findViewById(R.id.iv_fail_again);
            borderView.setRoundRadius(20);
            GlideUtils.loadRoundedResource(requestManager, retryImage, R.drawable.ic_fail_again, 20);
        }
    }

    /**
     * Cover click handler. It keeps the holder so that, for a downloaded template, it can run the
     * row's own tagged click listener at this position, which gives the same result as tapping the
     * row. An undownloaded template is selected and fetched; setSelectedPosition already calls
     * startDownload, so the second call returns early once the position is marked downloading.
     */
    public class OnDownLoadListener implements View.OnClickListener {
        public int position;
        public TemplateHolder holder;

        private OnDownLoadListener() {
        }

        public void setPosition(int position, TemplateHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            boolean isDown = getTemplate(position).isDown();
            if (isDown) {// 已经下载过了
                BaseItemClickListener itemClickListener = (BaseItemClickListener) holder.itemView.getTag();
                itemClickListener.setPosition(position);
                itemClickListener.onClick(holder.itemView);
            } else {
                setSelectedPosition(position);
                startDownload(position);
            }
        }
    }
}
