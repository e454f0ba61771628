/*
 * Binds a list of ICategoryApi music items into list rows or square grid cells, showing cover,
 * name, id and duration, and puts each row in a use, downloading or download state. That state
 * comes from whether the item's local file exists and from the downloadingIds and failedIds lists.
 * The adapter registers with the MusicManager singleton under its own tag, so play-state and
 * progress broadcasts reach it. A play click either plays the local file through MusicManager or
 * starts a download. A download copies an asset or network file into a cache path derived from the
 * file URL, then copies it to the item's local path and rebinds the list. In square mode the use
 * button and the cover toggle one selected position.
 */
package com.pelvovik.demo.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class MusicAdapter extends BaseRVAdapter<MusicAdapter.MusicHolder> implements OnMusicPlayListener {
    public final Context context;
    public final boolean isSquare;
    public final RequestManager glideManager;
    /**
     * Hash-code string used as this adapter's key in MusicManager's listener map and as the tag
     * passed to play, so isCurrent and onPlayProgress match only playback started from this
     * adapter.
     */
    public final String tag; //标记
    public final ArrayList<ICategoryApi> items = new ArrayList<>();
    /**
     * Ids of items with a download in flight; rows whose id is listed show the progress bar, and
     * downloadItem refuses new downloads once it holds 10.
     */
    public final ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * Ids whose last download reported failure; such rows show the failure icon until a later
     * download of the same item finishes.
     */
    public final ArrayList<String> failedIds = new ArrayList<>();
    /**
     * Corner radius in pixels for cropped cover images: 2dp in square mode, 7dp in list mode.
     */
    public final int iconRadius;
    /**
     * Selected position in square mode, or -1 when nothing is selected.
     */
    public int selectedPosition2 = -1;

    /**
     * Registering here keeps this adapter in the singleton's listener map until
     * MusicManager.release clears that map.
     */
    public MusicAdapter(Context context, RequestManager glideManager, boolean isSquare) {
        this.glideManager = glideManager;
        this.context = context;
        this.tag = String.valueOf(hashCode());
        this.isSquare = isSquare;
        if (isSquare) {
            iconRadius = CoreUtils.dip2px(context, 2);
        } else {
            iconRadius = CoreUtils.dip2px(context, 7);
        }
        //通知适配器更新数据
        MusicManager.getInstance().addListener(tag, this);
    }

    /**
     * MusicManager sends every progress event to all listeners with its current tag, so events
     * from another adapter's playback are dropped here. The matching row gets a partial rebind
     * with the progress as payload.
     */
    @Override
    public void onPlayProgress(String tag, String path, float progress) {
        if (!this.tag.equals(tag)) return;
        int position = indexOfLocalPath(path);
        if (position >= 0) {
            notifyItemChanged(position, progress);
        }
    }

    /**
     * Any play or pause rebinds every row, so the playing highlight moves to the right row.
     */
    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        notifyDataSetChanged();
    }

    /**
     * The list is cleared first, so a null or empty argument leaves the adapter empty. The
     * elements are copied into this adapter's own list rather than keeping the caller's list.
     */
    public void setData(ArrayList<ICategoryApi> data) {
        this.items.clear();
        if (data != null && data.size() > 0) {
            this.items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for any position outside 0..size-1, for example -1 or size.
     */
    @Nullable
    public ICategoryApi getItem(int position) {
        if (position >= 0 && position <= getItemCount() - 1) {
            return items.get(position);
        }
        return null;
    }

    public int getCheckedPosition() {
        return selectedPosition2;
    }

    /**
     * The payload, when present, is the float progress sent by onPlayProgress through
     * notifyItemChanged.
     */
    @Override
    public void onBindViewHolder(@NonNull MusicHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.size() > 0) {
            float progress = (float) payloads.get(0);
        }
    }

    /**
     * Cover precedence: a positive resource id, then a non-empty cover URL cropped to iconRadius,
     * then the default music cover. The author line shows the item's id, which MusicLocalFragment
     * fills with the artist or a fallback.
     */
    @Override
    public void onBindViewHolder(@NonNull MusicHolder holder, @SuppressLint("RecyclerView") int position) {
        ICategoryApi item = items.get(position);
        if (item.getCoverId() > 0) {
            GlideUtils.loadResource(glideManager, holder.coverView, item.getCoverId());
        } else if (!TextUtils.isEmpty(item.getCover())) {
            GlideUtils.loadCroppedImage(glideManager, holder.coverView, item.getCover(), iconRadius);
        } else {
            GlideUtils.loadResource(glideManager, holder.coverView, R.drawable.ic_music_cover);
        }
        holder.nameText.setText(item.getName());
        holder.authorText.setText(item.getId());
        holder.timeText.setText(DateTimeUtils.formatDuration(item.getDuration(), false));
        // An existing local file means the item is ready, so only the use button shows.
        if (FileUtils.isExist(item.getLocalPath())) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.useButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.nameText.setSelected(false);
            holder.authorText.setSelected(false);
            holder.timeText.setSelected(false);
            holder.playButton.setImageResource(R.drawable.ic_music_cd_play);
            if (downloadingIds.contains(item.getId())) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.useButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else if (failedIds.contains(item.getId())) {
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.useButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadButton.setImageResource(R.drawable.ic_music_download_fail);
            } else {
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.useButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadButton.setImageResource(R.drawable.ic_music_download);
            }
        }
        // The playing highlight needs all three: the file exists, MusicManager's current track is
        // this path under this adapter's tag, and the player is playing.
        if (FileUtils.isExist(item.getLocalPath()) && MusicManager.getInstance().isCurrent(tag, item.getLocalPath()) && MusicManager.getInstance().isPlaying()) {
            holder.nameText.setSelected(true);
            holder.authorText.setSelected(true);
            holder.timeText.setSelected(true);
            holder.playButton.setImageResource(R.drawable.ic_music_cd_playing);
        } else {
            holder.nameText.setSelected(false);
            holder.authorText.setSelected(false);
            holder.timeText.setSelected(false);
            holder.playButton.setImageResource(R.drawable.ic_music_cd_play);
        }

        // The click handlers capture the bound position and item, and are replaced on every
        // rebind.
        holder.playButton.setOnClickListener(v -> onPlayClick(position, item));
        holder.downloadButton.setOnClickListener(v -> downloadItem(position));
        // In square mode, tapping the selected position clears it to -1, and tapping any other
        // position selects it. Playback is stopped before the click is reported, so choosing a
        // track never leaves a preview playing.
        holder.useButton.setOnClickListener(v -> {
            if (isSquare) {
                if (position == selectedPosition2) {
                    this.selectedPosition2 = -1;
                } else {
                    this.selectedPosition2 = position;
                }
                notifyDataSetChanged();
            }
            if (itemClickListener != null) {
                if (MusicManager.getInstance().isPlaying()) {
                    MusicManager.getInstance().stopPlayer();
                    notifyDataSetChanged();
                }
                itemClickListener.onItemClick(position, getItem(position));
            }
        });

        // In square mode the cover does exactly what the use button does.
        if (isSquare) {
            holder.coverView.setOnClickListener(v -> {
                if (isSquare) {
                    if (position == selectedPosition2) {
                        this.selectedPosition2 = -1;
                    } else {
                        this.selectedPosition2 = position;
                    }
                    notifyDataSetChanged();
                }
                if (itemClickListener != null) {
                    if (MusicManager.getInstance().isPlaying()) {
                        MusicManager.getInstance().stopPlayer();
                        notifyDataSetChanged();
                    }
                    itemClickListener.onItemClick(position, getItem(position));
                }
            });
            // The use button's selected state mirrors selectedPosition2, so only one cell appears
            // chosen.
            holder.useButton.setSelected(position == selectedPosition2);
        }

    }

    /**
     * The layout follows isSquare. MusicHolder looks up the same view ids in either layout.
     */
    @NonNull
    @Override
    public MusicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        if (isSquare) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_square, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
        }
        return new MusicHolder(itemView);
    }

    /**
     * An existing file goes to MusicManager.play, which pauses instead when this same track is
     * already playing. Otherwise the item is downloaded first. The rebind refreshes the play
     * icons.
     */
    public final void onPlayClick(int position, ICategoryApi item) {
        if (FileUtils.isExist(item.getLocalPath())) {
            MusicManager.getInstance().play(context, tag, item.getLocalPath());
        } else {
            downloadItem(position);
        }
        notifyDataSetChanged();
    }

    /**
     * The network alert is only informational; the guards below decide whether a download starts.
     */
    public void downloadItem(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }

        if (position < 0 || position >= items.size()) return;
        ICategoryApi item = getItem(position);
        if (item == null || item.getFile() == null) return;
        if (downloadingIds.contains(item.getId())) return;
        // At most 10 downloads run at once; further requests are ignored, not queued.
        if (downloadingIds.size() >= 10) return;
        String localPath = item.getLocalPath();
        // The derived local path is stored on the item, so later binds and onDownloadFinished
        // check the same file.
        if (TextUtils.isEmpty(localPath)) {
            localPath = PathUtils.getMusicPath(item.getFile());
            item.setLocalPath(localPath);
        }
        final String url = item.getFile();
        if (url == null) return;
        // A file already at the local path needs no download.
        if (FileUtils.isExist(localPath)) return;
        // The id is marked before the download starts, so the rebind immediately shows the
        // progress bar and repeated clicks hit the duplicate check above.
        downloadingIds.add(item.getId());
        notifyDataSetChanged();
        final String cachePath = buildCachePath(item);
        if (url.startsWith("asset://")) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    CoreUtils.assetRes2File(context.getAssets(), url.substring(8), cachePath);
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    downloadingIds.remove(item.getId());
                    // The position is looked up again by item because the list may have changed
                    // during the copy; indexOf gives -1 if the item is gone.
                    onDownloadFinished(items.indexOf(item), cachePath);
                }
            });
        } else {
            startDownload(position, url, cachePath);
        }
    }

    /**
     * The name comes from the URL string's hashCode, so the same URL always maps to the same cache
     * file.
     */
    private String buildCachePath(ICategoryApi item) {
        return PathUtils.getDownloadFile(item.getFile().hashCode() + ".mp3");
    }

    private void startDownload(int position, String url, String cachePath) {
        // The position serves as the download id. Callbacks map the result back through the item
        // captured here, since the list may be replaced while the download runs.
        final ICategoryApi item = items.get(position);
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, cachePath);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long data, int percent) {
            }

            @Override
            public void Finished(long data, String path) {
                downloadingIds.remove(item.getId());
                onDownloadFinished(items.indexOf(item), path);
            }

            @Override
            public void onFailed(long data, int reason) {
                // A failure is recorded once per id, so the row shows the failure icon after the
                // rebind.
                String cid = item.getId();
                if (!failedIds.contains(cid)) failedIds.add(cid);
                downloadingIds.remove(cid);
                clearDownloading(items.indexOf(item));
            }

            @Override
            public void Canceled(long data) {
                // A cancel records no failure, so the row returns to the plain download icon.
                downloadingIds.remove(item.getId());
                clearDownloading(items.indexOf(item));
            }
        });
    }

    /**
     * Position -1 (the item left the list) only refreshes the view. Otherwise the cached file is
     * copied synchronously to the item's local path, which makes FileUtils.isExist true on the
     * next bind, and any earlier failure mark is cleared.
     */
    private void onDownloadFinished(int position, String cachePath) {
        if (position < 0 || position >= items.size()) {
            clearDownloading(position);
            return;
        }
        ICategoryApi item = items.get(position);
        String localPath = item.getLocalPath();
        if (TextUtils.isEmpty(localPath)) {
            localPath = PathUtils.getMusicPath(item.getFile());
            item.setLocalPath(localPath);
        }
        FileUtils.syncCopyFile(new File(cachePath), new File(localPath), null);
        clearDownloading(position);
        failedIds.remove(item.getId());
    }

    /**
     * The id is removed only for a valid position, but the list is refreshed in every case.
     */
    private void clearDownloading(int position) {
        if (position >= 0 && position < items.size()) {
            downloadingIds.remove(items.get(position).getId());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the first item whose local path equals the argument, or -1. The argument must be
     * non-null because equals is called on it, and items with a null local path never match.
     */
    private int indexOfLocalPath(String localPath) {
        for (int i = 0; i < items.size(); i++) {
            if (localPath.equals(items.get(i).getLocalPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Caches the row's child views once per holder so binds avoid repeated findViewById lookups.
     */
    public static class MusicHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public TextView nameText;
        public TextView authorText;
        public TextView timeText;
        public ImageView playButton;
        public ImageView downloadButton;
        public TextView useButton;
        public ProgressBar progressBar;

        public MusicHolder(View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.icon);
            playButton = itemView.findViewById(R.id.btnPlay);
            downloadButton = itemView.findViewById(R.id.btnDownload);
            useButton = itemView.findViewById(R.id.btnUse);
            nameText = itemView.findViewById(R.id.tvName);
            authorText = itemView.findViewById(R.id.tvAuthor);
            timeText = itemView.findViewById(R.id.tvTime);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }
}
