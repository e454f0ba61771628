/*
 * Binds a list of ICategoryApi items to tiles that show a cover, a selection frame, an adjust
 * panel and the item's download state, and turns a tap into either a download or a listener call.
 * A tile whose file is not on disk goes through startDownload, which either copies a bundled asset
 * on a background thread or fetches a remote file with DownLoadUtils. Both routes end in
 * onDownloadFinished, which stores the local path and calls itemClickListener only if that item is
 * still selected. Download and failure state is kept as string positions in downloadingKeys and
 * failedKeys, and each change is followed by a full notifyDataSetChanged.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.ui.loading.render.circle.rotate.GearLoadingRenderer;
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

@SuppressLint("NotifyDataSetChanged")
public class MagnifierAdapter extends BaseRVAdapter<MagnifierAdapter.CategoryHolder> {

    public final Context context;
    public final CategoryConfig config;
    public final RequestManager requestManager;
    /**
     * Backing list, refilled in place by setItems and never reassigned, so the position keys below
     * always index into it.
     */
    public final List<ICategoryApi> items = new ArrayList<>();
    // Positions (as strings) whose download is in progress
    public final ArrayList<String> downloadingKeys = new ArrayList<>();
    // Positions (as strings) whose download failed
    public final ArrayList<String> failedKeys = new ArrayList<>();
    // Bumped whenever the list is replaced, so results of downloads started on an older list are ignored
    private int itemsGeneration;

    public MagnifierAdapter(Context context, CategoryConfig config, RequestManager requestManager) {
        this.context = context;
        this.config = config;
        this.requestManager = requestManager;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_magnifier_layout, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        ICategoryApi itemModel = items.get(position);
        // Position 0 is treated as the "none" entry: only that tile shows iconNoneView.
        if (position == 0) {
            holder.iconNoneView.setVisibility(View.VISIBLE);
        } else {
            holder.iconNoneView.setVisibility(View.GONE);
        }

        // A non-zero cover id is a drawable resource. The tile then gets a flat config background
        // and draws that resource, or the selected "none" drawable, in iconNoneView. Otherwise the
        // cover URL is loaded through Glide at 204x270.
        if (itemModel.getCoverId() != 0) {
            holder.iconView.setBackground(null);
            holder.iconView.setBackgroundColor(config.backgroundColor);
            holder.iconView.setImageResource(0);
            holder.iconNoneView.setImageResource(selectedPosition == position ? R.drawable.vemultitrack_mangnifier_none_p : itemModel.getCoverId());
        } else {
            GlideUtils.loadImageWithSize(requestManager, holder.iconView, itemModel.getCover(), 204, 270);
        }

        if (selectedPosition == position) {
            holder.bgView.setBackground(ContextCompat.getDrawable(holder.iconView.getContext(), R.drawable.vemultitrack_magnifier_shape_bg));
        } else {
            holder.bgView.setBackground(ContextCompat.getDrawable(holder.iconView.getContext(), R.drawable.vemulititrack_item_magnifier_bg_n));
        }

        // The adjust panel appears only on the selected tile, and never on the "none" entry at
        // position 0.
        if (selectedPosition == position && position >= 1) {
            holder.adjustLayout.setVisibility(View.VISIBLE);
        } else {
            holder.adjustLayout.setVisibility(View.GONE);
        }

        String key = String.valueOf(position);
        if (downloadingKeys.contains(key)) {
            // The renderer height keeps the 204:270 cover ratio. For example, if 56dp is 168px,
            // the height is 168 / 204 * 270 = 222.35, which the int cast makes 222px.
            final int width = CoreUtils.dpToPixel(56);
            holder.loadingView.setLoadingRenderer(new GearLoadingRenderer.Builder(holder.loadingView.getContext())
                    .setWidth(width)
                    .setHeight((int) (width * 1.0f / 204 * 270))
                    .build());
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failView.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);

            // The failure icon shows only while no download runs for this position, so starting a
            // retry hides it.
            if (failedKeys.contains(key)) {
                holder.failView.setVisibility(View.VISIBLE);
            } else {
                holder.failView.setVisibility(View.GONE);
            }
        }
        // The lambda captures the position and item from bind time. This holds because every state
        // change rebinds all rows. The selection is set before startDownload so that
        // onDownloadFinished finds this tile selected and forwards it.
        holder.iconView.setOnClickListener(view -> {
            selectedPosition = position;
            if (itemModel.getLocalPath() == null || !FileUtils.isExist(itemModel.getLocalPath())) {
                startDownload(selectedPosition);
            } else {
                itemClickListener.onItemClick(position, itemModel);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * selectedPosition is stored without a range check. A null or empty list leaves the adapter
     * empty.
     */
    public void setItems(List<ICategoryApi> categories, int selectedPosition) {
        items.clear();
        if (categories != null && categories.size() > 0) {
            items.addAll(categories);
        }
        this.selectedPosition = selectedPosition;
        // After the increment, any callback that captured the previous generation returns early
        // instead of touching the new list.
        itemsGeneration++;
        downloadingKeys.clear();
        failedKeys.clear();
        notifyDataSetChanged();
    }

    public void selectById(String backgroundId) {
        // With an empty id or no match, the selection falls back to the "none" entry at 0 when
        // config.isNone is set, and to -1 (nothing selected) otherwise.
        selectedPosition = config.isNone ? 0 : -1;
        if (!TextUtils.isEmpty(backgroundId)) {
            for (int i = 0; i < items.size(); i++) {
                ICategoryApi configItem = items.get(i);
                if (backgroundId.equals(configItem.getId())) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The selection changes before any guard, so even a rejected call still moves the highlight on
     * the next refresh.
     */
    public void startDownload(int position) {
        selectedPosition = position;

        // A result of 0 from checkNetworkInfo only shows an alert; execution continues.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }

        if (downloadingKeys.contains(String.valueOf(position))
                || position < 0 || position >= items.size()) {
            return;
        }

        // At most 10 downloads are tracked at once. Further requests are dropped, not queued.
        if (downloadingKeys.size() >= 10) {
            return;
        }

        ICategoryApi itemModel = getItem(position);
        if (itemModel == null) return;

        // The local path is set before the file exists. The click handler checks FileUtils.isExist
        // rather than only a non-null path, so a pending path still leads back here.
        String localPath = buildLocalPath(itemModel);
        itemModel.setLocalPath(localPath);
        String fileUrl = itemModel.getFile();

        downloadingKeys.add(String.valueOf(position));

        // With no URL or a file already present, the item is reported at once and the key just
        // added is removed, so the tile never stays in the loading state.
        if (fileUrl == null || FileUtils.isExist(localPath)) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(selectedPosition, itemModel);
            }
            downloadingKeys.remove(String.valueOf(position));
            notifyDataSetChanged();
            return;
        }

        notifyDataSetChanged();

        if (fileUrl.startsWith("asset://")) {
            final int generation = itemsGeneration;
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    String assetName = fileUrl.substring(8);
                    CoreUtils.assetRes2File(context.getAssets(), assetName, localPath);
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    // If setItems ran during the copy, it already cleared the keys, so the result
                    // is dropped.
                    if (generation == itemsGeneration) {
                        onDownloadFinished((int) position, localPath);
                    }
                }
            });
        } else {
            downloadFile((int) position, fileUrl, localPath);
        }
    }

    /**
     * Returns null for any index outside 0..getItemCount()-1 instead of throwing.
     */
    public ICategoryApi getItem(int position) {
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }

        return items.get(position);
    }

    /**
     * Declared as an inner class so its constructor can use the adapter's requestManager to load
     * the failure icon once per holder.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {
        public ShapeableImageView bgView;
        public ShapeableImageView iconView, iconNoneView;
        public LoadingView loadingView;
        public ImageView failView;
        public ViewGroup adjustLayout;

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);
            bgView = itemView.findViewById(R.id.bg);
            iconView = itemView.findViewById(R.id.icon);
            iconNoneView = itemView.findViewById(R.id.iconNone);
            loadingView = itemView.findViewById(R.id.loading);
            failView = (ImageView) itemView.findViewById(R.id.iv_fail_again);
            adjustLayout = (ViewGroup) itemView.findViewById(R.id.llAdjust);
            GlideUtils.loadRoundedResource(requestManager, failView, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3.0F);
        }
    }

    private String buildLocalPath(ICategoryApi itemModel) {
        return PathUtils.getZipPath(itemModel.getFile());
    }

    /**
     * The position is passed as the download id, and each callback casts downloadID back to int as
     * the list position and key. Progress events are ignored.
     */
    private void downloadFile(int position, String url, String localPath) {
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, localPath);
        final int generation = itemsGeneration;
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {

            @Override
            public void Canceled(long downloadID) {
                if (generation != itemsGeneration) return;
                removeDownloading((int) downloadID);
            }

            @Override
            public void Finished(long downloadID, String filePath) {
                if (generation != itemsGeneration) return;
                onDownloadFinished((int) downloadID, filePath);
            }

            @Override
            public void onProgress(long downloadID, int progress) {

            }

            @Override
            public void onFailed(long downloadID, int errorType) {
                if (generation != itemsGeneration) return;
                String key = String.valueOf(downloadID);
                if (!failedKeys.contains(key)) {
                    failedKeys.add(key);
                }

                // When the failed item was selected, the selection returns to the same fallback
                // that selectById uses.
                if (selectedPosition == downloadID) {
                    selectedPosition = config.isNone ? 0 : -1;
                }
                removeDownloading((int) downloadID);
            }
        });
    }

    /**
     * The failure mark is removed before the range check, so even an out-of-range position loses
     * it.
     */
    private void onDownloadFinished(int position, String filePath) {
        failedKeys.remove(String.valueOf(position));
        if (position < 0 || position >= items.size()) {
            removeDownloading(position);
            return;
        }

        ICategoryApi itemModel = items.get(position);
        itemModel.setLocalPath(filePath);

        if (selectedPosition == position) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, getItem(position));
            }
        }

        removeDownloading(position);
    }

    /**
     * Every way a download ends passes through here, which clears the spinner and rebinds all
     * rows.
     */
    private void removeDownloading(int position) {
        downloadingKeys.remove(String.valueOf(position));
        notifyDataSetChanged();
    }
}
