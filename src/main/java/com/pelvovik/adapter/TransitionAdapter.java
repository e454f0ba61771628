/*
 * Shows a list of transitions in a RecyclerView and downloads a transition's file when a row that
 * has no local or built-in copy is tapped. The row layout is chosen once from the SDK UI config:
 * pad or phone. A tap goes through onItemClick to startDownload, which marks the row as
 * downloading and calls downloadFile. The download callbacks lead either to processDownloadedFile
 * or to a failed mark, and both paths end in removeLoadingState, which redraws the list. Download
 * and failure state is kept as row positions converted to strings in downloadingIds and failedIds.
 * That state therefore belongs to a position rather than an item, and setData drops it whenever
 * the list is replaced.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.database.TransitionData;
import com.pelvovik.demo.beats.TransitionHelper;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every state change redraws the whole list with notifyDataSetChanged, so the lint warning for
 * that call is silenced.
 */
@SuppressLint("NotifyDataSetChanged")
public class TransitionAdapter extends BaseRVAdapter<TransitionAdapter.ViewHolder> {
    public final Context context;
    public final ArrayList<TransitionInfo> transitions;

    /**
     * Holds the positions, as decimal strings, of rows with a download in flight. startDownload
     * refuses new work when the row is already listed or when the list holds 10 entries.
     */
    public final ArrayList<String> downloadingIds;
    /**
     * Holds the positions, as strings, whose last download or unzip failed. Such a row shows
     * failIcon until a later finished download removes its mark or setData clears the list.
     */
    public final ArrayList<String> failedIds;

    /**
     * Read once in the constructor. It picks the row layout and the cover view, and decides which
     * holder fields exist.
     */
    public final boolean isPad;
    public final RequestManager requestManager;

    public TransitionAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        this.transitions = new ArrayList<>();
        this.downloadingIds = new ArrayList<>();
        this.failedIds = new ArrayList<>();
        this.requestManager = requestManager;
    }

    /**
     * Drops only the in-flight marks and keeps failedIds. It cancels every download that
     * DownLoadUtils tracks, not just this adapter's. No redraw is requested, so rows keep their
     * spinner until the next bind.
     */
    public void clearDownloads() {
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * Only the upper bound is checked, so callers must pass a position of 0 or more. Any position
     * at or past the item count returns null.
     */
    public TransitionInfo getItemAt(int position) {
        if (position < getItemCount()) {
            return transitions.get(position);
        }
        return null;
    }

    /**
     * Searches linearly for the first row whose resource id equals the given one. It returns -1
     * for an empty or null id or when nothing matches. Duplicate ids resolve to the lowest
     * position.
     */
    public int indexOfResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return -1;
        }
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            TransitionInfo transitionInfo = getItemAt(i);
            if (resourceId.equals(transitionInfo.getResourceId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives the storage location of the item's file as TransitionHelper derives it. startDownload
     * writes it into the item before downloading, and processDownloadedFile checks it for a zip
     * name.
     */
    public final String getLocalPath(TransitionInfo transitionInfo) {
        return TransitionHelper.getLocalFilePath(transitionInfo);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (isPad) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pad_item_transiton_layout, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transiton_layout, parent, false);
        }
        return new ViewHolder(view);
    }

    /**
     * Pad variant of the delayed GIF cover load: it rounds with radius 5 into coverImage, the same
     * as the immediate pad load.
     */
    public final void loadGifCoverSmall(ViewHolder holder, String resUrl) {
        GlideUtils.loadRoundedImage(requestManager,
                holder.coverImage,
                resUrl,
                5);
    }

    /**
     * Phone variant of the delayed GIF cover load: it rounds with radius 10 into iconImage.
     */
    public final void loadGifCover(ViewHolder holder, String resUrl) {
        GlideUtils.loadRoundedImage(requestManager,
                holder.iconImage,
                resUrl,
                10);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A recycled holder may still have a delayed cover load queued for its previous row.
        // Removing it first keeps that old cover from landing on this row.
        holder.itemView.removeCallbacks(holder.pendingCoverLoad);
        holder.pendingCoverLoad = null;
        TransitionInfo item = transitions.get(position);
        if (item != null) {
            holder.titleText.setText(item.getName());
            String resUrl = item.getCover();
            // GIF covers are staggered. The first six rows wait position × 230 ms, so row 3 waits
            // 690 ms and row 5 waits 1150 ms. Later rows wait a random 0 to 1999 ms, which spreads
            // the loads over time.
            int delay = 0;
            if (position < 6) {
                delay = position * 230;
            } else {
                delay = (int) (Math.random() * 2000);
            }

            if (isPad) {
                // Any URL containing "gif", in any letter case, takes the delayed path. Other URLs
                // and empty URLs are loaded at once.
                if (!TextUtils.isEmpty(resUrl) && resUrl.toLowerCase().contains("gif")) {
                    holder.pendingCoverLoad = () -> loadGifCoverSmall(holder, resUrl);
                    holder.itemView.postDelayed(holder.pendingCoverLoad, delay);
                } else {
                    GlideUtils.loadRoundedImage(requestManager,
                            holder.coverImage,
                            resUrl,
                            5);
                }

                // On pad the selection shows as the checked state of the cover. On phone it shows
                // as the selected state of the border.
                holder.coverImage.setChecked(selectedPosition == position);
            } else {
                if (!TextUtils.isEmpty(resUrl) && resUrl.toLowerCase().contains("gif")) {
                    holder.pendingCoverLoad = () -> loadGifCover(holder, resUrl);
                    holder.itemView.postDelayed(holder.pendingCoverLoad, delay);
                } else {
                    GlideUtils.loadRoundedImage(requestManager,
                            holder.iconImage,
                            resUrl,
                            10);
                }

                holder.borderStyle.setSelected(selectedPosition == position);
            }
        }

        // The title's checked state follows the selection even when the item is null.
        holder.titleText.setChecked(selectedPosition == position);

        // The lambda captures the position at bind time. It stays correct because every change to
        // the list or the selection redraws all rows.
        holder.itemView.setOnClickListener(v -> onItemClick(position, item, v));

        // Download state is looked up by position string. A row in flight shows the spinner and
        // hides the fail icon, so downloading takes precedence over an earlier failure.
        String key = String.valueOf(position);
        if (downloadingIds.contains(key)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failIcon.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedIds.contains(key)) {
                holder.failIcon.setVisibility(View.VISIBLE);
            } else {
                holder.failIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The row is selected first, even when it must download, so processDownloadedFile can forward
     * the item to the listener once the file is ready. Rows with a local or built-in file are
     * reported to the listener at once.
     */
    public final void onItemClick(int position, TransitionInfo item, View view) {
        selectedPosition = position;
        if (!item.isExistFile(context) && !item.isBuiltIn()) {
            startDownload(position);
        } else {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, transitions.get(position));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * After a possible network alert, the method returns early in this order: the row is already
     * downloading, the position is out of range, 10 downloads are running, the item is null, or a
     * file now exists. Each early return leaves the row unmarked.
     */
    public void startDownload(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        if (downloadingIds.contains(String.valueOf(position))) {
            return;
        }
        if (position < 0 || position >= transitions.size()) {
            return;
        }
        if (downloadingIds.size() >= 10) {
            return;
        }
        TransitionInfo item = transitions.get(position);
        if (item == null) {
            return;
        }
        String localPath = getLocalPath(item);
        // The item keeps the computed path even when no download follows.
        item.setLocalPath(localPath);
        if (item.isExistFile(context) || item.isBuiltIn()) {
            return;
        }

        // The row is marked and redrawn before the download starts, so the spinner shows while it
        // runs.
        downloadingIds.add(String.valueOf(position));
        notifyDataSetChanged();
        downloadFile(position, item.getFile(), localPath);
    }

    private void downloadFile(int position, String url, String localPath) {
        // A result for a row that no longer holds this item (the list was replaced) is ignored.
        final TransitionInfo target = getItemAt(position);
        // The row position is passed as the download id, and each callback casts it back to find
        // the row.
        DownLoadUtils downUtils = new DownLoadUtils(context, position, url, localPath);
        downUtils.setConfig(0, 50, 100);
        downUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
            }

            @Override
            public void Finished(long id, String path) {
                // The row counts as unchanged only if it holds the very same object, compared by
                // reference, not merely an equal one.
                if (getItemAt((int) id) != target) {
                    return;
                }
                processDownloadedFile((int) id, path);
            }

            @Override
            public void Canceled(long id) {
                // A cancellation clears only the spinner. It sets no failure mark and does not
                // compare against the target.
                removeLoadingState((int) id);
            }

            @Override
            public void onFailed(long id, int error) {
                if (getItemAt((int) id) != target) {
                    return;
                }
                String key = String.valueOf(id);
                if (!failedIds.contains(key)) {
                    failedIds.add(key);
                }
                // When the failed row is the selected one, the selection goes back to row 0.
                if (selectedPosition == id) {
                    selectedPosition = 0;
                }
                removeLoadingState((int) id);
            }
        });

    }

    /**
     * Handles a finished download. It clears any earlier failure, unpacks zip files into a folder
     * and types the item from the contents, then stores the final path on the item. It then
     * notifies the listener if the row is still selected, persists the item through TransitionData
     * and clears the spinner.
     */
    private void processDownloadedFile(int position, String path) {
        failedIds.remove(String.valueOf(position));
        // For a position outside the list, only the spinner is dropped and nothing is stored.
        if (position < 0 || position >= transitions.size()) {
            removeLoadingState(position);
            return;
        }
        TransitionInfo transitionInfo;
        transitionInfo = transitions.get(position);
        // Only items whose local path contains "zip" are unpacked. Any other download keeps the
        // path that DownLoadUtils reported.
        if (getLocalPath(transitionInfo).toLowerCase().contains("zip".toLowerCase())) {
            // The extract folder sits inside the transition folder and is named after the hash
            // code of the downloaded path, so the same path always unpacks to the same place.
            String zipPath = PathUtils.resolvePath(PathUtils.getTransitionDir(), String.valueOf(path.hashCode()));
            try {
                String downloadedFile = path;
                // From here on, path names the extracted folder, and downloadedFile keeps the
                // archive for deletion.
                path = FileUtils.unzip(path, zipPath);
                File[] files = new File(path).listFiles();
                // The archive is deleted only when the folder can be listed. If listFiles returns
                // null, the folder path is stored as it is.
                if (files != null) {
                    FileUtils.deleteAll(downloadedFile);
                    // The transition type is taken from the unzipped contents: glsl, nested zip, json, then image
                    boolean isGlsl = false;
                    // Every later scan reuses isGlsl as a flag meaning a type was found, so the
                    // first scan that matches wins.
                    for (File file : files) {
                        if (file.getName().toLowerCase().contains("glsl")) {
                            isGlsl = true;
                            transitionInfo.setGlsl();
                            // The file name is appended to the directory string directly, so the
                            // folder returned by unzip must end in a separator for path to be a
                            // file path.
                            path += file.getName();
                            break;
                        }
                    }

                    if (!isGlsl) {
                        for (File file : files) {
                            if (file.getName().toLowerCase().contains("zip")) {
                                transitionInfo.setJson();
                                // A nested zip is unpacked into the same folder. path becomes that
                                // result, and the item is typed as JSON.
                                path = FileUtils.unzip(PathUtils.getCanonicalPath(file), zipPath);
                                // Setting the flag here skips the json and image scans, even
                                // though the type has been set to JSON.
                                isGlsl = true;
                                break;
                            }
                        }
                    }
                    if (!isGlsl) {
                        for (File file : files) {
                            // A json file sets the type but leaves path as the folder, unlike the
                            // glsl and image cases.
                            if (file.getName().toLowerCase().contains("json")) {
                                transitionInfo.setJson();
                                isGlsl = true;
                                break;
                            }
                        }
                    }
                    // If no name contains glsl, zip, json, jpg or jfif, the type is left unchanged
                    // and path stays the unzipped folder. Matching uses contains, so these words can
                    // appear anywhere in a name.
                    if (!isGlsl) {
                        for (File fileCheck : files) {
                            if (fileCheck.getName().toLowerCase().contains("jpg") ||
                                    fileCheck.getName().toLowerCase().contains("jfif")) {
                                path += fileCheck.getName();
                                transitionInfo.setJpg();
                                break;
                            }
                        }
                    }
                }

            } catch (IOException e) {
                // If unzip itself throws, the row is marked as failed and nothing is stored.
                e.printStackTrace();
                String key = String.valueOf(position);
                if (!failedIds.contains(key)) {
                    failedIds.add(key);
                }
                removeLoadingState(position);
                return;
            }
        }
        // Reached for both zip and non-zip downloads. The item's path is overwritten with the file
        // or folder found above.
        transitionInfo.setLocalPath(path);
        // Only a row that is still selected is reported, so a download started by a tap applies
        // itself once it is ready.
        if (selectedPosition == position && itemClickListener != null) {
            itemClickListener.onItemClick(position, transitions.get(position));
        }
        TransitionData.getInstance().insertOrReplace(transitionInfo);

        removeLoadingState(position);
    }

    /**
     * Always redraws the whole list, which also refreshes any fail icons changed just before the
     * call.
     */
    private void removeLoadingState(int position) {
        downloadingIds.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return transitions.size();
    }

    public void setData(List<TransitionInfo> transitionInfoList, int position) {
        // Only this adapter's marks are dropped: forceCancelAll would also stop the downloads of
        // other pages and panels.
        downloadingIds.clear();
        failedIds.clear();
        transitions.clear();
        if (transitionInfoList != null && transitionInfoList.size() > 0) {
            transitions.addAll(transitionInfoList);
        }
        // The given position becomes the selection without a bounds check. A value of -1, or one
        // past the end, leaves no row selected.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * An inner class, not a static one, so the constructor can use the adapter's requestManager
     * and isPad.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public CheckedTextView titleText;
        /**
         * Set only on pad, while borderStyle and iconImage are set only on phone. Each stays null
         * in the other layout, and onBindViewHolder touches only the matching views.
         */
        public ExtRoundRectSimpleDraweeView coverImage;
        public ExtListItemStyle borderStyle;
        public ImageView iconImage;

        public LoadingView loadingView;
        public ImageView failIcon;
        /**
         * The delayed GIF cover load posted to itemView, kept so the next bind can cancel it.
         */
        public Runnable pendingCoverLoad;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.transition_item_text);
            loadingView = itemView.findViewById(R.id.loading);
            failIcon = itemView.findViewById(R.id.iv_fail_again);
            GlideUtils.loadRoundedResource(requestManager,
                    failIcon,
                    R.drawable.ic_fail_again,
                    10);
            loadingView.setRound(10);
            if (isPad) {
                coverImage = itemView.findViewById(R.id.ivItemImage2);
                coverImage.setCornersRadius(10);
            } else {
                borderStyle = itemView.findViewById(R.id.item_border);
                borderStyle.setRoundRadius(10);
                iconImage = itemView.findViewById(R.id.iv_icon);
            }
            // Marquee scrolling needs single line, selected and focusable states set together, so
            // long titles scroll instead of being cut.
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleText.setSingleLine(true);
            titleText.setSelected(true);
            titleText.setFocusable(true);
            titleText.setFocusableInTouchMode(true);
        }
    }
}
