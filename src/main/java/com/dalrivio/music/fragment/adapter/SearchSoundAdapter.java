/*
 * Shows search results in a RecyclerView as keyword title rows, placeholder rows and sound rows,
 * and lets the user download a sound and preview it within a chosen range. A sound row with no
 * local file shows a download control; downloadItem starts a DownLoadUtils job tagged with the row
 * position, and its callbacks record success or failure in position-keyed string lists before
 * refreshing the list. Selecting a downloaded row makes it selectedPosition and loads it into a
 * lazily created MusicPlayer, whose progress callback keeps playback inside rangeStart..rangeEnd.
 * Partial refreshes use integer payloads that update only seek progress, the play icon or download
 * state. Selection, download and failure state are all tied to positions, so setItems resets them
 * whenever the list is replaced.
 */
package com.dalrivio.music.fragment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.MusicPlayer;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.base.BaseRVAdapter;
import com.dalrivio.bean.MusicData;
import com.dalrivio.helper.DateTimeUtils;
import com.dalrivio.helper.GlideUtils;
import com.dalrivio.helper.PathUtils;
import com.dalrivio.helper.Utils;
import com.dalrivio.listener.OnItemClickListener;
import com.dalrivio.music.R;
import com.dalrivio.music.bean.ItemSearch;
import com.dalrivio.music.databinding.VemusicItemEffectBinding;
import com.dalrivio.music.databinding.VemusicItemSoundBinding;
import com.dalrivio.music.databinding.VemusicSearchResultNoneBinding;
import com.dalrivio.music.databinding.VemusicSearchResultTitleBinding;
import com.dalrivio.music.widget.ExpRangeSeekBar;
import com.dalrivio.music.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Both row kinds that carry MusicData share SoundItemHolder; title and placeholder rows use their
 * own holders and have no interaction.
 */
public class SearchSoundAdapter extends BaseRVAdapter<RecyclerView.ViewHolder> {

    /**
     * Backing list for every row; getItemViewType decides each row's layout from its contents.
     */
    public final ArrayList<ItemSearch> items = new ArrayList<>();
    /**
     * Positions of rows with a running download, stored as strings; bindSoundItem shows a loading
     * GIF for them and row clicks are ignored while a row is listed here.
     */
    public final ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * Positions, as strings, whose last download failed; they show a retry icon until a later
     * download of the same position finishes.
     */
    public final ArrayList<String> failedIds = new ArrayList<>();
    public final Context context;
    public final RequestManager glide;
    /**
     * Created on the first call to loadCurrentSound and set back to null by releasePlayer.
     */
    public MusicPlayer player;
    /**
     * Latest playback position in milliseconds, written by the progress callback and drawn onto
     * the seek bar by payload 1.
     */
    public int progress;
    /**
     * Becomes true once loadCurrentSound has built a data source; every play, pause, stop and seek
     * call is skipped until then.
     */
    public boolean playerReady = false;
    /**
     * Preview window in milliseconds; rangeEnd starts at -1 and is given a real value when a row
     * is selected, a download finishes or the sound is loaded.
     */
    public int rangeStart = 0, rangeEnd = -1, duration = 0;
    /**
     * Row whose sound was last loaded by the play button; while it equals selectedPosition the
     * button only toggles play and pause instead of reloading.
     */
    public int lastPlayedIndex = -1;
    /**
     * Remembers whether playback was running when a seek-bar drag began, so it can resume when the
     * drag ends.
     */
    public boolean resumeAfterSeek;

    public SearchSoundAdapter(Context context, RequestManager glide) {
        super();
        tag = this.toString();
        this.context = context;
        this.glide = glide;
    }

    /**
     * Replaces the whole list; a null or empty argument leaves the adapter with no rows.
     */
    public void setItems(List<ItemSearch> items) {
        // The selection is cleared because selectedPosition refers to positions in the previous list.
        selectedPosition = -1;
        // Download and failure state is keyed by position, so it is dropped with the previous list.
        cancelAllDownloads();
        failedIds.clear();
        this.items.clear();

        if (null != items && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the local bookkeeping before cancelling, so Canceled callbacks that arrive later find
     * nothing to remove beyond a refresh.
     */
    public void cancelAllDownloads() {
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * Returns null instead of throwing when the position is outside the list.
     */
    public ItemSearch getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    /**
     * Payload 2 redraws only the play/pause icon of the selected row.
     */
    public void pausePlayback() {
        if (player != null && playerReady) {
            player.pause();
            notifyItemChanged(selectedPosition, 2);
        }
    }

    public void stopPlayback() {
        if (player != null && playerReady) {
            player.stop();
            notifyItemChanged(selectedPosition, 2);
        }
    }

    /**
     * Cancels downloads first, then frees the player; the next loadCurrentSound creates a new one.
     */
    public void releasePlayer() {
        cancelAllDownloads();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Guards in order: a duplicate request, an out-of-range position, ten downloads already
     * running, or a row without MusicData all return without starting anything.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void downloadItem(int position) {
        // With no network only a toast is shown; the checks and the download below still run.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Toast.makeText(context, context.getString(R.string.vemusic_please_check_network), Toast.LENGTH_LONG).show();
        }

        if (downloadingIds.contains(String.valueOf(position))) {
            return;
        }
        if (position < 0 || position >= items.size()) {
            return;
        }
        if (downloadingIds.size() >= 10) {
            return;
        }

        ItemSearch item = getItem(position);
        if (item == null) {
            return;
        }

        MusicData musicData = item.getMusicData();
        if (null == musicData) {
            return;
        }

        // The position is marked and payload 4 rebinds the row before the download starts, so the
        // loading GIF shows at once.
        downloadingIds.add(String.valueOf(position));
        notifyItemChanged(position, 4);

        // An existing local path is reused as the target; otherwise a copy path is derived from
        // the download URL.
        String path = musicData.getLocalPath();
        if (TextUtils.isEmpty(path)) {
            path = PathUtils.getMusicCopyPathByUrl(musicData.getUrlPath());
        }

        startDownload(position, musicData.getUrlPath(), path);
    }

    /**
     * The row position is passed as the download's tag, and each callback casts that long tag back
     * to int to find the row again.
     */
    private void startDownload(int position, String url, String savePath) {
        new DownLoadUtils(context, position, url, savePath).DownFile(new IDownListener() {
            @Override
            public void onProgress(long progressTag, int progress) {

            }

            @Override
            public void Finished(long progressTag, String filePath) {
                applyDownloadedPath((int) progressTag, filePath);
            }

            @Override
            public void Canceled(long progressTag) {
                removeDownloadingIndex((int) progressTag);
            }

            // The failed position is recorded once only, then the row leaves the downloading state
            // so bindSoundItem shows the retry icon.
            @Override
            public void onFailed(long progressTag, int errorCode) {
                if (!failedIds.contains(String.valueOf(progressTag))) {
                    failedIds.add(String.valueOf(progressTag));
                }
                removeDownloadingIndex((int) progressTag);
            }
        });
    }

    /**
     * A finished download whose position no longer fits the list only clears its downloading mark.
     */
    private void applyDownloadedPath(int pos, String filePath) {
        if (pos < 0 || pos >= items.size()) {
            removeDownloadingIndex(pos);
            return;
        }
        MusicData data = items.get(pos).getMusicData();
        data.setLocalPath(filePath);
        // A finished download that is not already selected becomes the selection and is loaded at
        // once; the range is set after loading, so rangeEnd ends up as the MusicData duration
        // rather than the player's value.
        if (selectedPosition != pos) {
            selectedPosition = pos;
            loadCurrentSound();
            rangeStart = 0;
            rangeEnd = (int) data.getDuration();
        }
        failedIds.remove(String.valueOf(pos));
        removeDownloadingIndex(pos);
    }

    /**
     * A full refresh is used because the row switches from the download layout to the add and
     * preview layout, and the selection may also have moved.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void removeDownloadingIndex(int pos) {
        downloadingIds.remove(String.valueOf(pos));
        notifyDataSetChanged();
    }

    private boolean isPlayerPlaying() {
        return player != null && playerReady && player.isPlaying();
    }

    /**
     * Creates the player on first use, then stops it and loads the selected row's local file; any
     * invalid selection or missing file leaves it stopped and returns early.
     */
    private void loadCurrentSound() {
        if (player == null && context != null) {
            player = new MusicPlayer(context);
            // The callback converts the reported position to milliseconds; before rangeStart it
            // seeks forward, and at or past rangeEnd it seeks back to rangeStart and pauses, so
            // the preview stops at the end of the range. Example: range 2000..5000 and a report of
            // 5000 ms seeks to 2000 and pauses.
            player.setProgressListener((musicPlayer, seconds) -> {
                progress = Utils.s2ms(seconds);
                if (progress < rangeStart) {
                    seekPlayerTo(rangeStart);
                } else if (progress >= rangeEnd) {
                    seekPlayerTo(rangeStart);
                    pausePlayback();
                }
                notifyItemChanged(selectedPosition, 1);
            });
        }
        if (player == null) {
            return;
        }
        player.stop();
        if (selectedPosition < 0 || selectedPosition >= items.size()) {
            return;
        }

        ItemSearch item = getItem(selectedPosition);
        if (item == null) {
            return;
        }
        MusicData data = item.getMusicData();
        if (data == null || !data.isLocalFileExist()) {
            return;
        }
        player.reset();
        player.setDataSource(data.getLocalPath());
        player.build();
        // duration and rangeEnd both take the player's length, so a fresh load previews the whole
        // sound until the user narrows the range.
        duration = rangeEnd = Utils.s2ms(player.getDuration());
        playerReady = true;
    }

    private void startPlayback() {
        if (player != null && playerReady) {
            player.start();
            notifyItemChanged(selectedPosition, 2);
        }
    }

    /**
     * Milliseconds are converted with Utils.ms2s before seeking, matching the Utils.s2ms
     * conversion applied to the player's progress and duration values.
     */
    private void seekPlayerTo(int millis) {
        if (player != null && playerReady) {
            player.seekTo(Utils.ms2s(millis));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * MusicData with type 1 gives 0 (sound layout with a cover), type 2 gives 1 (effect layout),
     * and any other type gives 2 (sound layout with a fixed icon). Without MusicData, a keyword
     * gives a title row (3), otherwise a placeholder row (4).
     */
    @Override
    public int getItemViewType(int position) {
        ItemSearch info = getItem(position);
        if (info.getMusicData() != null) {
            if (info.getType() == 1) {
                return 0;
            } else if (info.getType() == 2) {
                return 1;
            } else {
                return 2;
            }
        } else if (info.getKeyword() != null) {
            return 3;
        } else {
            return 4;
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof SoundItemHolder) {
            SoundItemHolder holder = (SoundItemHolder) viewHolder;
            MusicData data = items.get(position).getMusicData();
            // A row that has lost its MusicData hides every control instead of binding.
            if (null == data) {
                holder.previewLayout.setVisibility(View.GONE);
                holder.btnAdd.setVisibility(View.INVISIBLE);
                holder.ivDownState.setVisibility(View.GONE);
                holder.tvName.setVisibility(View.INVISIBLE);
                holder.tvDuration.setVisibility(View.INVISIBLE);
                return;
            }
            // The click listener stored as the view's tag is given the new position on each bind,
            // because recycled holders move between positions.
            BaseItemClickListener itemClickListener = (BaseItemClickListener) holder.itemView.getTag();
            itemClickListener.setPosition(position);

            int viewType = getItemViewType(position);
            bindSoundItem(holder, data, position, viewType);
        } else if (viewHolder instanceof TitleVHolder) {
            ItemSearch item = getItem(position);
            ((TitleVHolder) viewHolder).bindTitle(item.getKeyword());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 4) {
            VemusicSearchResultNoneBinding binding = VemusicSearchResultNoneBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new NoneView(binding.getRoot());
        }
        if (viewType == 3) {
            VemusicSearchResultTitleBinding binding = VemusicSearchResultTitleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new TitleVHolder(binding.getRoot(), binding);
        }

        // Types 0 and 2 use the sound layout and type 1 the effect layout; all three are wrapped
        // in SoundItemHolder.
        View v;
        if (viewType == 2 || viewType == 0) {
            v = VemusicItemSoundBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false).getRoot();
        } else {
            v = VemusicItemEffectBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false).getRoot();
        }

        final SearchSoundAdapter adapter = this;
        BaseRVAdapter<RecyclerView.ViewHolder>.BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.downloadingIds.contains(String.valueOf(position))) {
                    return;
                }

                // Tapping the selected row deselects it and stops playback; the full refresh
                // collapses its preview, since selectedPosition is already -1 when stopPlayback
                // notifies.
                if (position == adapter.selectedPosition) {
                    adapter.selectedPosition = -1;
                    // 停止当前播放
                    stopPlayback();
                    adapter.notifyDataSetChanged();
                } else {
                    // Selecting a new row resets the range to the MusicData duration, then
                    // loadCurrentSound overwrites rangeEnd with the player's length when the file
                    // exists locally.
                    adapter.selectedPosition = position;
                    MusicData data = adapter.items.get(adapter.selectedPosition).getMusicData();
                    adapter.rangeStart = 0;
                    adapter.rangeEnd = (int) data.getDuration();
                    loadCurrentSound();
                    adapter.notifyDataSetChanged();
                    // Only listeners that implement ItemClickListener are told the position of the
                    // new selection.
                    if (adapter.onItemClickListener instanceof ItemClickListener) {
                        ((ItemClickListener<?>) adapter.onItemClickListener).onItemClickPosition(position);
                    }
                }
            }
        };
        v.setOnClickListener(listener);
        v.setTag(listener);
        return new SoundItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind. Otherwise each payload is applied: 1 is
        // seek progress, 2 is the play/pause icon, and 4 is download state.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        if (holder instanceof SoundItemHolder) {
            SoundItemHolder itemHolder = (SoundItemHolder) holder;
            for (Object payload : payloads) {
                // Every payload sent to this adapter must be an Integer, because each one is cast
                // to int here.
                int payLoad = (int) payload;
                if (payLoad == 1) {
                    itemHolder.rangeSeekBar.setProgress(progress);
                } else if (payLoad == 2) {
                    itemHolder.ivPlayState.setImageResource(isPlayerPlaying() ? com.dalrivio.common.R.drawable.vecommon_edit_music_pause : com.dalrivio.common.R.drawable.vecommon_edit_music_play);
                } else if (payLoad == 4) {
                    // Payload 4 rebinds the whole row, so the download icon, add button and
                    // preview all reflect the current download state.
                    bindSoundItem(itemHolder, getItem(position).getMusicData(), position, getItemViewType(position));
                }
            }
        }
    }

    /**
     * Fills name and formatted duration, then picks one of two states: with a local file the row
     * shows the add button and, when selected, the preview; without one it shows the download
     * icon.
     */
    public final void bindSoundItem(SoundItemHolder holder, MusicData data, int position, int viewType) {
        holder.tvName.setText(data.getName3());
        holder.tvDuration.setText(DateTimeUtils.formatDuration(data.getDuration()));

        // Type 2 gets the fixed music icon and type 0 a rounded cover when one is set; type 1
        // keeps the icon from its layout.
        if (viewType == 2) {
            holder.ivIcon.setImageResource(com.dalrivio.common.R.drawable.vecommon_music_icon);
        } else if (viewType == 0) {
            if (!TextUtils.isEmpty(data.getCover())) {
                GlideUtils.loadRoundImage(glide, holder.ivIcon, data.getCover(), 5);
            }
        }
        holder.ivCollect.setVisibility(View.GONE);
        if (data.isLocalFileExist()) {
            holder.btnAdd.setVisibility(View.VISIBLE);
            holder.ivDownState.setVisibility(View.GONE);
            holder.btnAdd.setOnClickListener(view -> {
                // Playback is paused before the item is handed to onItemClickListener.
                pausePlayback();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, getItem(position));
                }
            });

            if (position == selectedPosition) {
                holder.previewLayout.setVisibility(View.VISIBLE);
                holder.ivPlayState.setImageResource(isPlayerPlaying() ? com.dalrivio.common.R.drawable.vecommon_edit_music_pause : com.dalrivio.common.R.drawable.vecommon_edit_music_play);
                holder.ivPlayState.setOnClickListener(v -> {
                    // A fresh selection always reloads the sound on the first play press; after
                    // that the same button only toggles pause and play.
                    if (lastPlayedIndex == selectedPosition) {
                        if (isPlayerPlaying()) {
                            pausePlayback();
                        } else {
                            startPlayback();
                        }
                        return;
                    }
                    loadCurrentSound();
                    startPlayback();
                    lastPlayedIndex = selectedPosition;
                });
                // Handles are placed at the stored range, so a rebind keeps the window the user
                // chose.
                holder.rangeSeekBar.setDuration((int) data.getDuration());
                holder.rangeSeekBar.setHandleValue(rangeStart, rangeEnd);
                holder.rangeSeekBar.resetProgress();
                holder.rangeSeekBar.setAutoScroll();
                holder.rangeSeekBar.canTouchRight();
                holder.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(int leftValue) {
                        // After a drag, playback is moved to the new rangeStart, not to the
                        // dragged value passed in, and resumes only if it was playing when the
                        // drag started.
                        seekPlayerTo(rangeStart);
                        if (resumeAfterSeek) {
                            startPlayback();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(int leftValue) {
                        resumeAfterSeek = isPlayerPlaying();
                        pausePlayback();
                    }

                    @Override
                    public void onRangeChanged(RangeSeekBar seekBar, int start, int end) {
                        // Only the fields change here; the progress callback picks up the new
                        // limits on its next report.
                        rangeStart = start;
                        rangeEnd = end;
                    }
                });
            } else {
                holder.previewLayout.setVisibility(View.GONE);
            }
        } else {
            holder.btnAdd.setVisibility(View.GONE);
            holder.ivDownState.setVisibility(View.VISIBLE);
            holder.previewLayout.setVisibility(View.GONE);

            // Downloading takes precedence over failed, so a retry in progress shows the loading
            // GIF rather than the retry icon.
            if (downloadingIds.contains(String.valueOf(position))) {
                GlideUtils.loadGif(glide, holder.ivDownState, com.dalrivio.common.R.drawable.vecommon_gif_loading, 0);
            } else if (failedIds.contains(String.valueOf(position))) {
                holder.ivDownState.setImageResource(com.dalrivio.common.R.drawable.vecommon_ic_retry_gray);
            } else {
                holder.ivDownState.setImageResource(com.dalrivio.common.R.drawable.vecommon_down_btn);
            }

            // Tapping the icon starts a download, or a retry after a failure; downloadItem ignores
            // the tap while that position is already downloading.
            holder.ivDownState.setOnClickListener(view -> downloadItem(position));
        }
    }

    /**
     * Looks up every view used by bindSoundItem, which sets the same views for the sound and
     * effect layouts.
     */
    public static class SoundItemHolder extends SoundHolder {
        public ImageView ivIcon;
        public ImageView ivCollect;
        public Button btnAdd;
        public ImageView ivDownState;
        public TextView tvName;
        public TextView tvDuration;
        public ImageView ivPlayState;
        public ExpRangeSeekBar rangeSeekBar;
        public RelativeLayout previewLayout;

        public SoundItemHolder(View itemView) {
            super(itemView);
            ivIcon = Utils.findViewById(itemView, R.id.icon);
            ivCollect = Utils.findViewById(itemView, R.id.ivCollect);
            btnAdd = Utils.findViewById(itemView, R.id.item_add);
            ivDownState = Utils.findViewById(itemView, R.id.down_state);
            tvName = Utils.findViewById(itemView, R.id.name);
            tvDuration = Utils.findViewById(itemView, R.id.duration);

            ivPlayState = Utils.findViewById(itemView, R.id.play_state);

            rangeSeekBar = Utils.findViewById(itemView, R.id.seek);
            previewLayout = Utils.findViewById(itemView, R.id.rl_preview);
        }
    }

    public static class SoundHolder extends RecyclerView.ViewHolder {

        public SoundHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds a callback that receives the position each time a different row becomes selected.
     */
    public interface ItemClickListener<E> extends OnItemClickListener<E> {
        void onItemClickPosition(int position);
    }

    /**
     * Holds the title binding so bindTitle can show the row's keyword.
     */
    public class TitleVHolder extends RecyclerView.ViewHolder {
        public VemusicSearchResultTitleBinding binding;

        public TitleVHolder(@NonNull View itemView, VemusicSearchResultTitleBinding binding) {
            super(itemView);
            this.binding = binding;
        }

        public void bindTitle(String keyword) {
            binding.tvTitle.setText(keyword);
        }
    }

    /**
     * Placeholder row with no bound data or listeners.
     */
    public class NoneView extends RecyclerView.ViewHolder {

        public NoneView(@NonNull View itemView) {
            super(itemView);
        }
    }
}
