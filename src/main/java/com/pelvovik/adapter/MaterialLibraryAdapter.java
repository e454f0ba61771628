/*
 * Shows a grid of MaterialLibrary entries that mixes section titles, which span 3 columns, with
 * media tiles showing a cover, title, duration and download state. Tapping a tile or its preview
 * button starts a DownLoadUtils download when no file exists at
 * PathUtils.getDownloadMediaPath(url). If the file exists, a tile tap reports the item to
 * itemClickListener and the preview button opens SelectMediaActivity's preview launcher.
 * In-progress and failed downloads are tracked as string positions, and every download callback
 * ends in onDownloadCanceled, which drops the in-progress key and rebinds all rows.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

public class MaterialLibraryAdapter extends BaseRVAdapter<MaterialLibraryAdapter.MaterialHolder> {

    public final Context context;
    public final RequestManager requestManager;
    public final ArrayList<MaterialLibrary> items = new ArrayList<>();
    // Positions (as strings) whose download is in progress
    public final ArrayList<String> downloadingKeys = new ArrayList<>();
    // Positions (as strings) whose download failed
    public final ArrayList<String> failedKeys = new ArrayList<>();

    public MaterialLibraryAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    @NonNull
    @Override
    public MaterialHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 2 marks title rows, as returned by getItemViewType. All other rows use the
        // tile layout.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_title, parent, false);
            return new HolderTitle(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_material, parent, false);
        HolderNormal holderNormal = new HolderNormal(view);
        // One listener per tile holder, kept as the view's tag. onBindViewHolder updates its
        // position so recycled holders report the row they show.
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View view) {
                selectedPosition = position;
                MaterialLibrary item = items.get(position);
                String localPath = PathUtils.getDownloadMediaPath(item.getUrl());
                // Whether a file is present is decided from the derived path, not a stored flag,
                // so a file saved earlier is used without a download.
                if (!PathUtils.fileExists(localPath)) {
                    startDownload(position);
                } else {
                    itemClickListener.onItemClick(position, item);
                    notifyDataSetChanged();
                }
            }
        };
        holderNormal.itemView.setOnClickListener(listener);
        holderNormal.itemView.setTag(listener);
        return holderNormal;
    }

    @Override
    public void onBindViewHolder(@NonNull MaterialHolder holder, int position) {
        MaterialLibrary item = items.get(position);
        BaseItemClickListener listener = (BaseItemClickListener) holder.itemView.getTag();
        // Only tile holders get a tag, so a null tag identifies a title holder.
        if (null == listener) {
            holder.titleView.setText(item.getTitle());
        } else {
            holder.nameView.setText(item.getTitle());
            listener.setPosition(position);
            GlideUtils.loadRoundedImage(requestManager, holder.coverView, item.getCoverUrl(), 0);
            holder.timeView.setText(DateTimeUtils.formatDuration(item.getDuration()));
            // A new lambda per bind captures this position. If the file is missing, the tap starts
            // the download instead of a preview.
            holder.previewView.setOnClickListener(v -> {
                selectedPosition = position;
                MaterialLibrary playItem = items.get(position);
                String localPath = PathUtils.getDownloadMediaPath(playItem.getUrl());
                if (!PathUtils.fileExists(localPath)) {
                    startDownload(position);
                    return;
                }
                // The preview opens only when the context is a SelectMediaActivity with a launcher
                // set. A failure to build the MediaObject is rethrown unchecked.
                if (context instanceof SelectMediaActivity) {
                    ActivityResultLauncher<MediaObject> launcher = ((SelectMediaActivity) context).getPreviewLauncher();
                    if (launcher != null) {
                        try {
                            launcher.launch(new MediaObject(localPath));
                        } catch (InvalidArgumentException e) {
                            throw new RuntimeException(e);
                        }
                        return;
                    }
                }
            });

            boolean isDownloading = downloadingKeys.contains(String.valueOf(position));
            holder.loadingView.setVisibility(isDownloading ? View.VISIBLE : View.GONE);

            // The tile shows one of four states: a spinner while downloading, nothing once the
            // file is local, the retry icon after a recorded failure, and the download icon
            // otherwise.
            if (isDownloading) {
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.downloadView.setVisibility(View.GONE);
                holder.failView.setVisibility(View.GONE);
            } else {
                holder.loadingView.setVisibility(View.GONE);
                String localPath = PathUtils.getDownloadMediaPath(item.getUrl());
                boolean isLocal = PathUtils.fileExists(localPath);
                if (isLocal) {
                    holder.downloadView.setVisibility(View.GONE);
                    holder.failView.setVisibility(View.GONE);
                } else {
                    if (failedKeys.contains(String.valueOf(position))) {
                        holder.downloadView.setVisibility(View.GONE);
                        holder.failView.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadView.setVisibility(View.VISIBLE);
                        holder.failView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public MaterialLibrary getItem(int position) {
        return position < items.size() && position >= 0 ? items.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        MaterialLibrary it = items.get(position);
        return it.isTitle() ? 2 : 1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The cast requires a GridLayoutManager, and a null manager keeps the default span sizes.
        // Titles take 3 spans and tiles take 1.
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (null != manager) {
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    MaterialLibrary it = items.get(position);
                    return it.isTitle() ? 3 : 1;
                }
            });
        }
    }

    /**
     * Download and failure keys are left as they are, so they stay tied to positions in the new
     * list.
     */
    public void setItems(ArrayList<MaterialLibrary> categories) {
        items.clear();
        if (categories != null && categories.size() > 0) {
            items.addAll(categories);
        }
        notifyDataSetChanged();
    }

    /**
     * A result of 0 from checkNetworkInfo only shows an alert. The key is added and rows are
     * rebound before the download starts, so the spinner appears at once.
     */
    public void startDownload(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        if (downloadingKeys.contains(String.valueOf(position))
                || position < 0 || position >= items.size()) {
            return;
        }

        // At most 10 downloads are tracked at once. Further taps are dropped, not queued.
        if (downloadingKeys.size() >= 10) {
            return;
        }

        downloadingKeys.add(String.valueOf(position));
        notifyDataSetChanged();

        MaterialLibrary item = getItem(position);
        if (null != item) {
            String localPath = PathUtils.getDownloadMediaPath(item.getUrl());
            downloadFile((int) position, item.getUrl(), localPath);
        }
    }

    /**
     * The position is passed as the download id, and each callback casts downloadID back to int.
     * The filePath from Finished is not used, because the path is always derived again from the
     * URL.
     */
    private void downloadFile(int position, String url, String localPath) {
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, localPath);
        downLoadUtils.DownFile(new IDownListener() {

            @Override
            public void Canceled(long downloadID) {
                onDownloadCanceled((int) downloadID);
            }

            @Override
            public void Finished(long downloadID, String filePath) {
                onDownloadFinished((int) downloadID);
            }

            @Override
            public void onProgress(long downloadID, int progress) {

            }

            @Override
            public void onFailed(long downloadID, int errorType) {
                String key = String.valueOf(downloadID);
                if (!failedKeys.contains(key)) {
                    failedKeys.add(key);
                }

                // When the failed item was selected, nothing stays selected.
                if (selectedPosition == downloadID) {
                    selectedPosition = -1;
                }
                onDownloadCanceled((int) downloadID);
            }
        });
    }

    private void onDownloadCanceled(int position) {
        downloadingKeys.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    /**
     * The item is reported only if it is still selected. An out-of-range position just has its key
     * cleared.
     */
    public final void onDownloadFinished(int position) {
        failedKeys.remove(String.valueOf(position));
        if (position < 0 || position >= items.size()) {
            onDownloadCanceled(position);
            return;
        }

        MaterialLibrary item = getItem(position);
        if (selectedPosition == position) {
            if (null != itemClickListener) {
                itemClickListener.onItemClick(position, item);
            }
        }

        onDownloadCanceled(position);
    }

    /**
     * Clears the in-progress marks and cancels all DownLoadUtils downloads. No rebind happens
     * here, so rows change at the next notify.
     */
    public void clearDownloads() {
        downloadingKeys.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * Declared as an inner class so it can use the adapter's requestManager for the failure icon.
     * Its loading view has no rounding.
     */
    public class HolderNormal extends MaterialHolder {
        public HolderNormal(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            timeView = itemView.findViewById(R.id.tv_time);
            downloadView = itemView.findViewById(R.id.iv_down);
            previewView = itemView.findViewById(R.id.btn_preview);
            loadingView = itemView.findViewById(R.id.loading);
            loadingView.setRound(0);
            nameView = itemView.findViewById(R.id.tvName);
            failView = (ImageView) itemView.findViewById(R.id.iv_fail_again);
            GlideUtils.loadRoundedResource(requestManager, failView, R.drawable.ic_fail_again_big, 0);
        }
    }

    public static class HolderTitle extends MaterialHolder {
        public HolderTitle(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Base holder that declares every view field. Each subclass fills only its own fields and
     * leaves the rest null.
     */
    public static class MaterialHolder extends RecyclerView.ViewHolder {
        public ImageView coverView, downloadView, previewView, failView;
        public TextView timeView, titleView, nameView;
        public LoadingView loadingView;

        public MaterialHolder(View itemView) {
            super(itemView);
        }
    }
}
