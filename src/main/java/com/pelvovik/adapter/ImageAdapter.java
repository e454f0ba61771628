/*
 * Lists ImageBean items and either reports a tapped item to the item click listener or first
 * downloads its file. Positions of running downloads are kept in loadingIndices, which also drives
 * each row's loading view, with at most 10 at once. setImages increments listVersion, so download
 * callbacks started for an earlier list can tell it was replaced and find their item again by
 * identity. Position 1 behaves as an action: tapping it always fires and never moves the
 * selection.
 */
package com.pelvovik.adapter;

import android.content.Context;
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
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.ImageBean;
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

public class ImageAdapter extends BaseRVAdapter<ImageAdapter.ImageHolder> {
    public final ArrayList<ImageBean> images = new ArrayList<>();
    /**
     * Positions are stored as strings so that remove(String) removes by value; with Integer
     * values, remove(int) would remove by index.
     */
    public final ArrayList<String> loadingIndices = new ArrayList<>();
    /**
     * Incremented on every setImages; each download captures it at start to detect that the list
     * was replaced.
     */
    private int listVersion;

    public final Context context;
    public final RequestManager requestManager;
    /**
     * Besides receiving deletes, its presence decides whether delete buttons are shown at all.
     */
    public OnImAgeDeleteListener deleteListener;

    public ImageAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    /**
     * 接口回调，删除
     */
    public interface OnImAgeDeleteListener {
        void onDelete(int position);
    }

    public void setOnImAgeDeleteListener(OnImAgeDeleteListener listener) {
        deleteListener = listener;
    }

    /**
     * Clears the loading marks and bumps the version, so callbacks from downloads of the old list
     * no longer touch these rows by position.
     */
    public void setImages(ArrayList<ImageBean> mImages, int index) {
        images.clear();
        listVersion++;
        loadingIndices.clear();
        if (mImages != null && mImages.size() > 0) {
            images.addAll(mImages);
        }
        this.selectedPosition = index;
        notifyDataSetChanged();
    }

    private ImageBean getImage(int pos) {
        return images.get(pos);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_image_layout_pad, viewGroup, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_image_layout, viewGroup, false);
        }
        BaseItemClickListener clickListener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Row 1 always passes this check and never becomes the selection. Without an item
                // click listener a tap only changes selection and starts no download.
                if ((selectedPosition != position) || (position == 1) || (allowReselect)) {
                    if (position != 1) {
                        selectedPosition = position;
                    }

                    notifyDataSetChanged();

                    if (itemClickListener != null) {
                        ImageBean image = getImage(position);
                        // Rows 0 and 1 are reported even without a local file.
                        if (FileUtils.isExist(image.getLocalPath()) || position < 2) {
                            itemClickListener.onItemClick(position, image);
                        } else {
                            downloadImage(position);
                        }
                    }
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new ImageHolder(view);
    }

    /**
     * Linear search by local path; an empty path or no match selects row 0. The chosen index is
     * returned.
     */
    public int selectByPath(String path) {
        selectedPosition = 0;
        if (!TextUtils.isEmpty(path)) {
            for (int i = 0; i < images.size(); i++) {
                if (path.equals(images.get(i).getLocalPath())) {
                    selectedPosition = i;
                    break;
                }
            }
        } else {
            selectedPosition = 0;
        }
        notifyDataSetChanged();
        return selectedPosition;
    }

    public void downloadImage(int pos) {
        // Only warns; the download below is still attempted.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        // Starts nothing if the row is already loading, out of range, or 10 downloads are already
        // marked.
        if (!loadingIndices.contains(String.valueOf(pos)) && (pos >= 0 && pos < images.size()) &&
                (loadingIndices.size() < 10)) {
            loadingIndices.add(String.valueOf(pos));
            notifyDataSetChanged();
            ImageBean bean = getImage(pos);
            if (bean != null) {
                String fileName = MD5.getMD5(bean.getFileUrl());
                String localPath = PathUtils.getDownloadPngPath(fileName);

                startDownload(pos, bean.getFileUrl(), localPath);
            }
        }
    }


    private void startDownload(final int pos, String src, String dest) {
        // Both the list version and the bean itself are captured so Finished can locate the item
        // if the list changes.
        final int version = listVersion;
        final ImageBean item = getImage(pos);
        DownLoadUtils down = new DownLoadUtils(context, pos, src, dest);
        down.setConfig(0, 50, 100);
        down.DownFile(new IDownListener() {
            @Override
            public void Finished(long sid, String mLocalPath) {
                // sid is the position passed to DownLoadUtils. If the list was replaced meanwhile,
                // the result goes to the item wherever it now is (-1 when it is gone).
                applyDownloadResult(version == listVersion ? (int) sid : images.indexOf(item), mLocalPath);
            }

            @Override
            public void Canceled(long sid) {
                if (version != listVersion) {
                    return;
                }
                removeLoading((int) sid);
            }

            @Override
            public void onProgress(long sid, int cur) {
            }

            @Override
            public void onFailed(long sid, int state) {
                // A stale failure is dropped, since setImages already cleared every loading mark.
                if (version != listVersion) {
                    return;
                }
                removeLoading((int) sid);
            }
        });
    }

    /**
     * Stores the local path and reports the item only if it is still selected. The loading mark is
     * always cleared; for -1 that removes nothing but still refreshes.
     */
    private void applyDownloadResult(int pos, String path) {
        if (pos >= 0 && pos < images.size()) {
            ImageBean bean = getImage(pos);
            bean.setLocalPath(path);

            if (selectedPosition == pos && itemClickListener != null) {
                itemClickListener.onItemClick(pos, bean);
            }
            removeLoading(pos);
        } else {
            removeLoading(pos);
        }
    }

    private void removeLoading(int pos) {
        loadingIndices.remove(String.valueOf(pos));
        notifyDataSetChanged();
    }

    /**
     * Marks are cleared without notify, so visible loading views stay until the next bind.
     */
    public void cancelAllDownloads() {
        loadingIndices.clear();
        DownLoadUtils.forceCancelAll();
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);

        holder.cover.setStrokeColor(AppCompatResources
                .getColorStateList(context, selectedPosition == position ? R.color.main_orange : R.color.transparent));
        ImageBean bean = getImage(position);

        // A file URL starting with "/" marks a local image, which can be deleted only when a
        // delete listener is set.
        if (bean.getFileUrl().startsWith("/") && deleteListener != null) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // The lambda captures the bound position; it is reset on every bind, so a recycled holder
        // reports its current row.
        holder.deleteButton.setOnClickListener(view -> deleteListener.onDelete(position));

        // A non-zero cover id is a drawable resource; otherwise the cover path is loaded.
        if (bean.getCoverId() != 0) {
            GlideUtils.loadResource(requestManager, holder.cover, bean.getCoverId());
        } else {
            GlideUtils.loadImage(requestManager, holder.cover, bean.getCoverPath());
        }

        holder.loading.setVisibility(loadingIndices.contains(String.valueOf(position)) ?
                View.VISIBLE : View.GONE);
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public ShapeableImageView cover;
        public LoadingView loading;
        public ImageView deleteButton;

        public ImageHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.sdv_src);
            loading = itemView.findViewById(R.id.loading);
            deleteButton = itemView.findViewById(R.id.iv_delete);
        }
    }
}
