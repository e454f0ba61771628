/*
 * Shows a grid of ImageBean cells whose covers come either from a bundled drawable id or from
 * Glide, and turns a tap into either an itemClickListener callback or a download. Each item view
 * gets one BaseItemClickListener when it is created, kept in the view's tag so that
 * onBindViewHolder can hand it the current position. Downloads are keyed by adapter position. The
 * position goes into downloadingIndexes as a string, is passed to DownLoadUtils as the request id,
 * and comes back in the callbacks, which clear it and redraw the list. A finished download stores
 * the file as the item's local path and, if that item is still selected, reports the click.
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
import com.pelvovik.model.ImageBean;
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

import java.util.ArrayList;

public class AnimJumpAdapter extends BaseRVAdapter<AnimJumpAdapter.ImageHolder> {

    public final Context context;
    public final RequestManager requestManager;
    public final ArrayList<ImageBean> images = new ArrayList<>();
    public OnImAgeDeleteListener imageDeleteListener;
    /**
     * Positions with a download in flight, stored as decimal strings; startDownload caps it at 10
     * entries and onBindViewHolder shows a loading view for each one.
     */
    public final ArrayList<String> downloadingIndexes = new ArrayList<>();

    public AnimJumpAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vemultitrack_item_caption_jump_layout, parent, false);
        // Created once per view holder and reused across binds, so it cannot capture a position;
        // it relies on the one handed over in onBindViewHolder.
        BaseItemClickListener mItemClickListener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Position 2 never becomes the selection and always passes this check, so every
                // tap on it is forwarded; other positions react only when not already selected or
                // when allowReselect is on.
                if (selectedPosition != position || position == 2 || allowReselect) {
                    if (position != 2) {
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                    if (null != itemClickListener) {
                        ImageBean item = getItem(position);
                        // Positions 0 and 2 and any item whose local file exists are reported at
                        // once; anything else is downloaded first and reported later from
                        // setDownloadedPath. When itemClickListener is null, nothing happens, not
                        // even a download.
                        if (position == 0 || position == 2 || FileUtils.isExist(item.getLocalPath())) {
                            itemClickListener.onItemClick(position, item);
                            return;
                        }

                        startDownload(position);
                    }
                }
            }
        };
        view.setOnClickListener(mItemClickListener);
        view.setTag(mItemClickListener);
        return new ImageHolder(view);
    }

    /**
     * 根据ID选中item
     */
    public int selectByResourceId(String resourceId) {
        // Returns the new selection: the first index whose resource id equals resourceId, or -1
        // when it is empty or unmatched. The list is redrawn only if that differs from the old
        // selection; for example, ids [a, b, c] and "b" give 1.
        int oldSelectedPos = selectedPosition;
        selectedPosition = -1;
        if (!TextUtils.isEmpty(resourceId)) {
            for (int i = 0; i < images.size(); i++) {
                if (resourceId.equals(images.get(i).getResourceId())) {
                    selectedPosition = i;
                    break;
                }
            }
        } else {
            selectedPosition = -1;
        }
        if (selectedPosition != oldSelectedPos) {
            notifyDataSetChanged();
        }
        return selectedPosition;
    }

    public void startDownload(int position) {
        // A zero result from the network check only shows an alert; the method still goes on to
        // the checks below.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        //检查是否已经在下载中
        if (downloadingIndexes.contains(String.valueOf(position))
                || position < 0
                || position >= images.size()
                || downloadingIndexes.size() >= 10) {
            return;
        }
        // Marked before the download starts, so the loading view shows and a second tap on the
        // same cell is ignored.
        downloadingIndexes.add(String.valueOf(position));
        notifyDataSetChanged();

        ImageBean item = getItem(position);
        if (item == null) {
            return;
        }
        String url = item.getFileUrl();
        // The file name is the MD5 of the URL, so the same URL always maps to the same PNG path.
        String file = PathUtils.getDownloadPngPath(MD5.getMD5(url));
        downloadFile(position, url, file);
    }

    private void downloadFile(int position, String url, String filePicPath) {
        // The position doubles as the request id, which is why each callback casts requestId back
        // to int.
        new DownLoadUtils(context, position, url, filePicPath).DownFile(new IDownListener() {
            @Override
            public void onProgress(long postion, int per) {

            }

            @Override
            public void onFailed(long requestId, int code) {
                // A failure only clears the loading marker; the item gets no local path, so a
                // later tap tries again.
                onDownloadCanceled((int) requestId);
            }

            @Override
            public void Finished(long requestId, String file) {
                setDownloadedPath((int) requestId, file);
            }

            @Override
            public void Canceled(long requestId) {
                onDownloadCanceled((int) requestId);
            }
        });
    }

    private void setDownloadedPath(int position, String filePicPath) {
        // The list may have been replaced by setImages during the download; a position now out of
        // range is only cleared.
        if (position < 0 || position >= images.size()) {
            onDownloadCanceled(position);
            return;
        }
        ImageBean item = getItem(position);
        item.setLocalPath(filePicPath);
        //设置下载图片
        if (selectedPosition == position && null != itemClickListener) {
            itemClickListener.onItemClick(position, item);
        }
        // Also used on success, to drop the in-flight marker and redraw.
        onDownloadCanceled(position);
    }

    private void onDownloadCanceled(int position) {
        downloadingIndexes.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setOnImAgeDeleteListener(OnImAgeDeleteListener listener) {
        this.imageDeleteListener = listener;
    }

    /**
     * The second argument is stored directly as the selected position, with no range check.
     */
    public void setImages(ArrayList<ImageBean> lst, int resId) {
        this.images.clear();
        if (null != lst && !lst.isEmpty()) {
            this.images.addAll(lst);
        }
        this.selectedPosition = resId;
        notifyDataSetChanged();
    }

    /**
     * Uses ArrayList.get, so a position outside the list throws IndexOutOfBoundsException.
     */
    public ImageBean getItem(int position) {
        return images.get(position);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        BaseItemClickListener itemClickListener = (BaseItemClickListener) holder.itemView.getTag();
        itemClickListener.setPosition(position);
        holder.image.setChecked(selectedPosition == position);
        ImageBean item = getItem(position);
        // The delete icon shows only for items whose file URL starts with "/" and only when a
        // delete listener is set.
        if (item.getFileUrl().startsWith("/") && imageDeleteListener != null) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        // The lambda captures this bind's position, so it is replaced on every bind.
        holder.deleteView.setOnClickListener(v -> imageDeleteListener.onImageDelete(position));
        //如果coverId有效，表示使用的是资源贴纸
        if (item.getCoverId() != 0) {
            holder.coverView.setImageResource(item.getCoverId());
            holder.coverView.setVisibility(View.VISIBLE);
            holder.image.setImageResource(0);
        } else {
            holder.coverView.setVisibility(View.GONE);
            GlideUtils.loadImage(requestManager, holder.image, item.getCoverPath());
        }
        // Each notifyDataSetChanged rebinds the cells, which keeps the loading view in step with
        // downloadingIndexes.
        holder.loadingView.setVisibility(downloadingIndexes.contains(String.valueOf(position)) ? View.VISIBLE : View.GONE);
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {

        public ExtShapeableImageView image;
        public ImageView coverView, deleteView;

        public ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sdv_src);
            coverView = itemView.findViewById(R.id.ivCover);
            loadingView = itemView.findViewById(R.id.loading);
            deleteView = itemView.findViewById(R.id.iv_delete);
        }

        public LoadingView loadingView;
    }

    public interface OnImAgeDeleteListener {
        void onImageDelete(int position);
    }

}
