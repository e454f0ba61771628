/*
 * Shows a grid of sticker styles with a selection stroke, a loading or failure mark, and favorite
 * and audio badges; edit mode appends a footer row and enables long-press actions. Tapping a
 * remote style that is not yet downloaded selects it and starts a download. Downloads are tracked
 * by position strings in downloadingIds, up to 10 at a time, with failures kept in failedIds. A
 * downloaded png or gif is recorded as it is. Any other download is unzipped on a background task,
 * its config.json is read into the style, and the style is stored through StickerData and
 * StickerUtils. When the item is still selected, a "Sticker_download_success" local broadcast
 * carries its position. Failure, cancellation and the background task's onEnd remove the position
 * from downloadingIds and refresh the list.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.database.StickerData;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.CollectUtils;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.pelvovik.utils.net.StickerUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerDataAdapter extends BaseRVAdapter<StickerDataAdapter.StickerDataHolder> {

    /**
     * Holds StyleInfo objects in display order and is cast on each read; the download and failure
     * marks refer to indexes into this list.
     */
    public final ArrayList styleList = new ArrayList<>();
    /**
     * Entries are positions written as strings, such as "3", so a mark stays with the position
     * even if setStyles later puts a different style there.
     */
    public final ArrayList downloadingIds = new ArrayList<>();
    public final ArrayList failedIds = new ArrayList<>();
    public final Context context;
    public final RequestManager requestManager;
    public final ColorStateList selectedStroke;
    public final ColorStateList normalStroke;
    /**
     * setEditMode and setHideAudio only store their flag; rows change on the next rebind.
     */
    public boolean editMode = false;
    public boolean hideAudio = false;
    /**
     * Keeps the style that was at this position when the request began, so Finished can drop the
     * result if the list has since been replaced.
     */
    private void downloadFile(int position, String url, String targetPath) {
        final StyleInfo requestedStyle = getStyle(position);
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, targetPath);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onFailed(long position, int resultCode) {
                String id = String.valueOf(position);
                if (!failedIds.contains(id)) {
                    failedIds.add(id);
                }
                if (selectedPosition == position) {
                    selectedPosition = -1;
                }
                removeDownloadingId((int) position);
            }

            @Override
            public void Canceled(long position) {
                removeDownloadingId((int) position);
            }

            @Override
            public void onProgress(long l, int i) {
            }

            @Override
            public void Finished(long position, String targetPath) {
                if (getStyle((int) position) != requestedStyle) {
                    removeDownloadingId((int) position);
                    return;
                }
                handleDownloadedFile((int) position, targetPath);
            }

        });
    }

    /**
     * The failure mark is cleared first, so a retry that succeeds hides the retry icon. A position
     * outside styleList only releases its loading mark.
     */
    private void handleDownloadedFile(final int position, final String targetPath){
        failedIds.remove(String.valueOf(position));
        if (position < 0 || position >= styleList.size()) {
            removeDownloadingId(position);
            return;
        }

        final StyleInfo style = (StyleInfo) styleList.get(position);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // The caption is the download URL. A caption containing "png" or "gif" points to a
                // plain image, so the downloaded file becomes mlocalpath directly; StickerData is
                // updated and the broadcast sent only if this item is still selected.
                if (style.caption.indexOf("png") != -1 || style.caption.indexOf("gif") != -1) {
                    style.mlocalpath = targetPath;
                    style.isdownloaded = true;
                    if (position != selectedPosition) {
                        return;
                    }

                    Intent intent = new Intent("Sticker_download_success");
                    StickerData.getInstance().replace(style);
                    style.isdownloaded = true;
                    intent.putExtra("downloaded_item_position", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    return;
                }

                File file = new File(targetPath);
                // A missing file ends the task without a failure mark; onEnd still clears the
                // loading mark.
                if (!FileUtils.isExist(file)) {
                    return;
                }

                String previousPath = style.mlocalpath;
                try {
                    // The unzip folder is named after the target path's hash under the special
                    // directory, so the same download always unpacks into the same folder.
                    String unzipDir = PathUtils.resolvePath(PathUtils.getSpecialDir(),
                            String.valueOf(targetPath.hashCode()));
                    String srcDir = FileUtils.unzip(PathUtils.getCanonicalPath(file), unzipDir);
                    // An empty result from unzip leaves the style unchanged and not marked as
                    // failed.
                    if (!TextUtils.isEmpty(srcDir)) {
                        File configFile = new File(srcDir, "config.json");
                        // mlocalpath becomes the folder that holds config.json, which is the unzip
                        // result itself, and readConfig fills in the style from that file.
                        style.mlocalpath = configFile.getParent();
                        CommonStyleUtils.readConfig(configFile, style);
                        // The zip is deleted only after the config has been read, and before the
                        // style is marked downloaded and registered.
                        FileUtils.deleteAll(file);

                        style.isdownloaded = true;
                        StickerData.getInstance().replace(style);
                        StickerUtils.getInstance().addStyle(style);
                        if (position != selectedPosition) {
                            return;
                        }

                        Intent intent = new Intent("Sticker_download_success");
                        intent.putExtra("downloaded_item_position", position);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                } catch (IOException e) {
                    // On IOException the style stays not downloaded and is marked failed; onEnd
                    // still clears the loading mark.
                    e.printStackTrace();
                    style.mlocalpath = previousPath;
                    if (!failedIds.contains(String.valueOf(position))) {
                        failedIds.add(String.valueOf(position));
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                removeDownloadingId(position);
            }
        });
    }

    /**
     * Refreshes the whole list so the row's loading and failure icons rebind from the updated
     * marks.
     */
    private void removeDownloadingId(int position) {
        downloadingIds.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    /**
     * The first item starts selected. The stroke color lists are looked up once and reused on
     * every full bind.
     */
    public StickerDataAdapter(Context context, RequestManager requestManager) {
        selectedPosition = 0;
        this.context = context;
        this.requestManager = requestManager;
        selectedStroke = AppCompatResources.getColorStateList(context, R.color.progress_between);
        normalStroke = AppCompatResources.getColorStateList(context, R.color.transparent);
    }


    /**
     * Sets the selection directly, so unlike setSelectedPosition it starts no download; a null or
     * empty list leaves the grid empty.
     */
    public void setStyles(ArrayList customStyles, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        styleList.clear();
        if (customStyles != null && customStyles.size() > 0) {
            styleList.addAll(customStyles);
        }
        notifyDataSetChanged();
    }

    public void clearDownloadingIds() {
        downloadingIds.clear();
    }

    public StyleInfo getStyle(int position) {
        if (position >= 0 && position < styleList.size()) {
            return (StyleInfo) styleList.get(position);
        }
        return null;
    }

    /**
     * Scans up to getItemCount, which in edit mode includes the footer; getStyle returns null
     * there, so the footer is skipped. Returns -1 for an empty id or no match.
     */
    public int indexOfResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return -1;
        }

        int itemCount = getItemCount();
        for (int position = 0; position < itemCount; position++) {
            StyleInfo style = getStyle(position);
            if (style != null && style.resourceId != null
                    && style.resourceId.equals(resourceId)) {
                return position;
            }
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(StickerDataHolder holder, final int position) {
        if (holder instanceof StickerItemHolder) {
            StickerItemHolder stickerItemHolder = (StickerItemHolder) holder;
            // Only a tap on a different item does anything beyond selecting: a local or already
            // downloaded style is passed to the listener, and a remote style that is not
            // downloaded starts a download without calling the listener. The selection is set and
            // the list refreshed in every case.
            stickerItemHolder.icon.setOnClickListener(v -> {
                if (selectedPosition != position) {
                    if (getStyle(position).isLocal()) {
                        itemClickListener.onItemClick(position, getStyle(position));
                    } else {
                        if (!getStyle(position).isdownloaded) {
                            selectedPosition = position;
                            startDownload(position);
                        } else {
                            itemClickListener.onItemClick(position, getStyle(position));
                        }
                    }
                }
                selectedPosition = position;
                notifyDataSetChanged();
            });

            if (editMode) {
                // Long press on a local style deletes its file, removes it from the list and saves
                // the collection. On a remote style it toggles the favorite and shows an alert;
                // removing a favorite also reports position -1 with null to the listener.
                stickerItemHolder.icon.setOnLongClickListener(v -> {
                    StyleInfo styleInfo = getStyle(position);
                    if (styleInfo.isLocal()) {
                        PathUtils.deleteFile(styleInfo.mlocalpath);
                        styleList.remove(position);
                        CollectUtils.save();
                        notifyDataSetChanged();
                    } else {
                        if (!CollectUtils.isCollected(styleInfo)) {
                            CollectUtils.addCollect(styleInfo);
                            showAlert(context, context.getString(R.string.vemultitrack_collection_successful));
                        } else {
                            CollectUtils.removeCollect(styleInfo);
                            showAlert(context, context.getString(R.string.vemultitrack_cancel_favorite));
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(-1, null);
                            }
                        }
                        CollectUtils.save();
                        notifyDataSetChanged();
                    }
                    return true;
                });
            } else {
                stickerItemHolder.icon.setOnLongClickListener(null);
            }
            stickerItemHolder.selectIcon.setStrokeColor(position == selectedPosition ? selectedStroke : normalStroke);
            StyleInfo styleInfo = (StyleInfo) styleList.get(position);
            // The favorite badge shows only in edit mode and only for a collected style.
            stickerItemHolder.favoriteIcon.setVisibility(editMode && CollectUtils.isCollected(styleInfo) ? View.VISIBLE : View.GONE);
            if (styleInfo != null) {
                // The audio icon shows when the style has audio and hideAudio is false.
                stickerItemHolder.audioIcon.setVisibility(styleInfo.hasAudio() && !hideAudio ? View.VISIBLE : View.GONE);
                // Local icons load with Glide's default options, and remote icons load rounded
                // with radius 0.
                if (styleInfo.isLocal()) {
                    GlideUtils.loadImageDefault(requestManager, stickerItemHolder.icon,
                            styleInfo.icon);
                } else {
                    GlideUtils.loadRoundedImage(requestManager, stickerItemHolder.icon,
                            styleInfo.icon, 0);
                }
            }
            // The loading mark wins over the failure mark; a position in both lists shows only the
            // loading view.
            String id = String.valueOf(position);
            if (downloadingIds.contains(id)) {
                stickerItemHolder.loading.setVisibility(View.VISIBLE);
                stickerItemHolder.failIcon.setVisibility(View.GONE);
            } else {
                stickerItemHolder.loading.setVisibility(View.GONE);
                if (failedIds.contains(id)) {
                    stickerItemHolder.failIcon.setVisibility(View.VISIBLE);
                } else {
                    stickerItemHolder.failIcon.setVisibility(View.GONE);
                }
            }

        } else if (holder instanceof StickerFootHolder) {

        } else if (holder instanceof StickerImportHolder) {
            // The import entry reports itself to the listener when it becomes selected, with no
            // download step.
            holder.itemView.setOnClickListener(v -> {
                if (selectedPosition != position) {
                    itemClickListener.onItemClick(position, getStyle(position));
                }
                selectedPosition = position;
                notifyDataSetChanged();
            });

        }
    }

    /**
     * Only the first payload is read. A non-empty payload other than 101 leaves the row as it was,
     * and this path looks up the stroke colors again instead of reusing the stored ones.
     */
    @Override
    public void onBindViewHolder(StickerDataHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        if (holder instanceof StickerItemHolder) {
            StickerItemHolder stickerItemHolder = (StickerItemHolder) holder;
            // payload 101: refresh only the selection stroke
            if ((Integer) payloads.get(0) == 101) {
                stickerItemHolder.selectIcon.setStrokeColor(AppCompatResources.getColorStateList(context, position == selectedPosition ? R.color.progress_between : R.color.transparent));
            }
        }
    }

    @Override
    public StickerDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 builds a sticker cell and -1 the import cell; any other type, which
        // getItemViewType gives only as 1, builds the footer.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_sticker,
                    parent, false);
            return new StickerItemHolder(view);
        } else if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_import,
                    parent, false);
            return new StickerImportHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_foot,
                    parent, false);
            return new StickerFootHolder(view);
        }
    }

    /**
     * In a staggered grid, only the footer (type 1) spans all columns; other rows are reset to a
     * single column when a view is reused.
     */
    @Override
    public void onViewAttachedToWindow(StickerDataHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            boolean fullSpan = holder.getItemViewType() == 1;
            p.setFullSpan(fullSpan);
            holder.itemView.setLayoutParams(p);
        }
    }

    @Override
    public int getItemCount() {
        // Edit mode adds one extra row for the footer.
        if (editMode) {
            return styleList.size() + 1;
        }
        return styleList.size();
    }

    // 1: footer, -1: import entry (pid 100), 0: sticker
    @Override
    public int getItemViewType(int position) {
        // With 5 styles in edit mode, the count is 6, so position 5 gives 5 + 1 >= 6 and becomes
        // the footer.
        if (editMode) {
            if (position + 1 >= getItemCount()) {
                return 1;
            } else if (getStyle(position).pid == 100) {
                return -1;
            } else {
                return 0;
            }
        } else if (getStyle(position).pid == 100) {
            return -1;
        } else {
            return 0;
        }
    }

    public void setHideAudio(boolean hide) {
        hideAudio = hide;
    }

    /**
     * Selects the first style whose icon equals the URL, using the base setter so that no download
     * starts; with no match, the selection is unchanged.
     */
    public void selectByIcon(String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl)) {
            for (int i = 0; i < styleList.size(); i++) {
                if (((StyleInfo) styleList.get(i)).icon.equals(iconUrl)) {
                    super.setSelectedPosition(i);
                    break;
                }
            }
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Shows an alert when the network check returns 0. It then returns without action for a
     * position that is already downloading or out of range, when 10 downloads are running, or for
     * a style that is null, already downloaded or an import entry (pid 100).
     */
    public void startDownload(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        if (downloadingIds.contains(String.valueOf(position)) || position < 0 || position >= styleList.size() || downloadingIds.size() >= 10) {
            return;
        }

        StyleInfo style = getStyle(position);
        if (style == null || style.isdownloaded || style.pid == 100) {
            return;
        }
        downloadingIds.add(String.valueOf(position));
        notifyDataSetChanged();
        // "png" is checked before "gif", so a caption containing both saves as png; a zip is named
        // by the MD5 of the caption, and the image files by the caption's hash.
        String targetPath = (style.caption.indexOf("png") != -1) ? PathUtils.getDownloadFile(style.caption.hashCode() + ".png") :
                (style.caption.indexOf("gif") != -1) ? PathUtils.getDownloadFile(style.caption.hashCode() + ".gif") :
                        PathUtils.getZipPath(MD5.getMD5(style.caption));

        downloadFile(position, style.caption, targetPath);
    }

    /**
     * In a grid layout, positions past the styles (the footer) take the full row width, and each
     * style takes one cell.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position >= styleList.size() ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Selecting a position inside the style list also starts its download, subject to
     * startDownload's own checks.
     */
    @Override
    public void setSelectedPosition(int selectedPosition) {
        super.setSelectedPosition(selectedPosition);
        if (this.selectedPosition >= 0 && this.selectedPosition < styleList.size()) {
            startDownload(this.selectedPosition);
        }
    }

    public class StickerDataHolder extends RecyclerView.ViewHolder {

        public StickerDataHolder(View itemView) {
            super(itemView);
        }
    }

    public class StickerItemHolder extends StickerDataHolder {
        public ShapeableImageView icon;
        public LoadingView loading;
        public ShapeableImageView selectIcon;
        public ImageView favoriteIcon;
        public ImageView failIcon;
        public ImageView audioIcon;
        public ImageView deleteIcon;

        public StickerItemHolder(View itemView) {
            super(itemView);
            favoriteIcon = itemView.findViewById(R.id.iv_collect);
            icon = itemView.findViewById(R.id.icon);
            selectIcon = itemView.findViewById(R.id.ic_select);
            loading = itemView.findViewById(R.id.loading);
            failIcon = (ImageView) itemView.findViewById(R.id.iv_fail_again);
            audioIcon = (ImageView) itemView.findViewById(R.id.ic_audio);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
            // The retry icon and the loading view both use a corner radius of 3, matching the
            // rounded cell.
            GlideUtils.loadRoundedResource(requestManager, failIcon, R.drawable.ic_fail_again, 3);
            loading.setRound(3);
        }
    }

    public class StickerFootHolder extends StickerDataHolder {
        public StickerFootHolder(View itemView) {
            super(itemView);
        }
    }

    public class StickerImportHolder extends StickerDataHolder {
        public View importLayout;

        public StickerImportHolder(View itemView) {
            super(itemView);
            importLayout = itemView.findViewById(R.id.importLayout);
        }
    }
}
