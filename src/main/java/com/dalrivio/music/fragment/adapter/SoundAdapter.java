/*
 * Backs a RecyclerView list of music tracks followed by one footer row. It lets the user download
 * a track, preview it in one shared MusicPlayer, trim the preview range, mark the track collected
 * and pass it on through the item click listener. Tapping a row without a local file starts a
 * download; when that download finishes and the same URL is still at that index, selectMusic
 * selects the row and starts playback. The player's progress callback keeps playback between
 * startPosition and endPosition, which the row's range seek bar edits. Partial refreshes use
 * integer payloads: 1 for seek progress, 2 for the play icon, 3 for the footer and 4 to rebind a
 * row.
 */
package com.dalrivio.music.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.dalrivio.music.database.MusicLikeData;
import com.dalrivio.music.viewmodel.CollectFragmentViewModel;
import com.dalrivio.music.widget.ExpRangeSeekBar;
import com.dalrivio.music.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

public class SoundAdapter extends BaseRVAdapter<SoundAdapter.SoundHolder> {

    /**
     * Rows in display order; an item's index here is also its key in loadingIds and failedIds and
     * the id of its download.
     */
    public final ArrayList<MusicData> musicList = new ArrayList<>();
    /**
     * Indexes, as strings, of rows with a download in progress; startDownload adds at most 10, and
     * clicks on these rows are ignored.
     */
    public final ArrayList<String> loadingIds = new ArrayList<>();
    /**
     * Indexes, as strings, of rows whose last download failed; bindItemHolder shows a retry icon
     * for them until a later download of the row finishes.
     */
    public final ArrayList<String> failedIds = new ArrayList<>();
    public final RequestManager requestManager;
    public final Context context;
    /**
     * When 2, rows use the effect layout and no cover is loaded; the value is also passed to
     * MusicLikeData and built into the view model keyword.
     */
    public int mode;
    /**
     * Created on first use by preparePlayer and shared by every row; release sets it back to null.
     */
    public MusicPlayer player;
    /**
     * Set once preparePlayer has loaded a file; play, pause, stop and seek calls do nothing while
     * it is false.
     */
    public boolean prepared = false;
    /**
     * Preview range edited by the seek bar handles; the progress listener keeps playback between
     * them. endPosition is -1 until a row is selected.
     */
    public int startPosition = 0, endPosition = -1;
    public CollectFragmentViewModel viewModel;
    public FootLoading footLoading = FootLoading.LOADING;
    /**
     * Whether the player was playing when a seek bar drag began, so the end of the drag can resume
     * it.
     */
    public boolean wasPlaying;
    /**
     * Last reported playback position after Utils.s2ms; payload 1 pushes it into the selected
     * row's seek bar.
     */
    public int progressPosition;

    public SoundAdapter(Context context, RequestManager requestManager,
                        int mode,CollectFragmentViewModel viewModel) {
        tag = "SoundAdapter";
        this.context = context;
        this.requestManager = requestManager;
        this.mode = mode;
        this.viewModel = viewModel;
    }

    public int lastPlayedIndex = -1; // 上次加载播放器的位置

    /**
     * Starts one download whose id is the row index. Each callback first checks through
     * isCurrentTrack that the same URL still sits at that index, since setMusicList may have
     * replaced the list meanwhile, and drops the callback otherwise.
     */
    private void downloadMusic(final int index, String urlPath, final String localPath) {
        DownLoadUtils downUtils = new DownLoadUtils(context, index, urlPath, localPath);
        downUtils.DownFile(new IDownListener() {
            @Override
            public void onFailed(long id, int reason) {
                if (!isCurrentTrack((int) id, urlPath)) {
                    return;
                }
                // The contains check keeps failedIds free of repeats when the same row fails more
                // than once.
                if (!failedIds.contains(String.valueOf(id))) {
                    failedIds.add(String.valueOf(id));
                }
                removeLoadingId((int) id);
            }

            @Override
            public void onProgress(long id, int per) {
            }

            @Override
            public void Finished(long id, String filePath) {
                if (isCurrentTrack((int) id, urlPath)) {
                    selectMusic((int) id, filePath);
                }
            }

            @Override
            public void Canceled(long id) {
                // Cancelling only clears the spinner; the row then shows the retry icon if it
                // failed before, or the plain download icon.
                if (isCurrentTrack((int) id, urlPath)) {
                    removeLoadingId((int) id);
                }
            }
        });
    }

    /**
     * True only when index is in range and its item's URL equals the one the download started
     * with; TextUtils.equals also treats two nulls as equal.
     */
    private boolean isCurrentTrack(int index, String urlPath) {
        MusicData data = getMusicData(index);
        return data != null && TextUtils.equals(data.getUrlPath(), urlPath);
    }

    /**
     * Called only after isCurrentTrack has confirmed that index still holds the downloaded track.
     */
    private void selectMusic(int index, String filePath) {
        MusicData localData = musicList.get(index);
        localData.setLocalPath(filePath);
        // selectedPosition must be set before preparePlayer, which loads the file of the item at
        // selectedPosition. endPosition is assigned after it, so the item's stored duration replaces the
        // one preparePlayer read from the player.
        if (selectedPosition != index) {
            selectedPosition = index;
            preparePlayer();
            startPosition = 0;
            endPosition = (int) localData.getDuration();
            if (player != null && prepared) {
                player.start();
            }
            lastPlayedIndex = selectedPosition;
        }
        // Dropping the failed mark lets the row lose its retry icon when it is redrawn.
        failedIds.remove(String.valueOf(index));
        removeLoadingId(index);
    }

    /**
     * Redraws every row, not just this one, since selectMusic may also have moved the selection.
     */
    private void removeLoadingId(int index) {
        loadingIds.remove(String.valueOf(index));
        notifyDataSetChanged();
    }

    /**
     * The footer sits at position musicList.size(), so only it is refreshed, with payload 3.
     */
    public void setFootState(FootLoading footLoading) {
        this.footLoading = footLoading;
        notifyItemChanged(musicList.size(), 3);
    }

    /**
     * Replaces the whole list. Playback stops, and the selection and the loading and failed marks
     * are reset first, because all of them are keyed by index. Running downloads are not
     * cancelled; isCurrentTrack filters their callbacks. A null or empty list leaves only the
     * footer.
     */
    public void setMusicList(List<MusicData> musicDataList, FootLoading loading) {
        footLoading = loading;
        stopPlayback();
        selectedPosition = -1;
        lastPlayedIndex = -1;
        loadingIds.clear();
        failedIds.clear();
        musicList.clear();
        if (musicDataList != null && !musicDataList.isEmpty()) {
            musicList.addAll(musicDataList);
        }
        notifyDataSetChanged();
    }

    /**
     * 取消当前所有的下载任务
     */
    public void cancelDownloads() {
        // Clears the loading marks without redrawing any row.
        loadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * Bounds-checked lookup; returns null for any index outside the list, including the footer
     * position.
     */
    public MusicData getMusicData(int index) {
        if (index < 0 || index >= musicList.size()) {
            return null;
        }
        return musicList.get(index);
    }

    public int getEndPosition() {
        return endPosition;
    }

    /**
     * Returns the trim start, not the current playback position.
     */
    public int getPosition() {
        return startPosition;
    }

    private boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /**
     * Creates the player once and attaches the progress listener, then stops it and loads the
     * selected row's local file if it exists. On success endPosition becomes the player's full
     * duration and prepared turns true. If the selection is out of range or has no file, the
     * player stays stopped and endPosition keeps its value.
     */
    private void preparePlayer() {
        if (player == null && context != null) {
            player = new MusicPlayer(context);
            player.setProgressListener((index, time) -> {
                progressPosition = Utils.s2ms(time);
                // Example: with startPosition 2000 and endPosition 5000, a report of 1000 jumps to
                // 2000, a report of 5000 jumps back to 2000 and pauses, and 3000 plays on.
                if (progressPosition < startPosition) {
                    seekPlayer(startPosition);
                } else if (progressPosition >= endPosition) {
                    seekPlayer(startPosition);
                    pausePlayback();
                }
                // Payload 1 only moves the selected row's seek bar.
                notifyItemChanged(selectedPosition, 1);
            });
        }
        if (player != null) {
            player.stop();
            if (selectedPosition >= 0 && selectedPosition < musicList.size()) {
                MusicData selectedData = musicList.get(selectedPosition);
                if (selectedData.isLocalFileExist()) {
                    player.reset();
                    player.setDataSource(selectedData.getLocalPath());
                    player.build();
                    endPosition = Utils.s2ms(player.getDuration());
                    prepared = true;
                }
            }
        }
    }

    private void play() {
        if (player != null && prepared) {
            player.start();
            // Payload 2 redraws only the selected row's play/pause icon; pause and stop do the
            // same.
            notifyItemChanged(selectedPosition, 2);
        }
    }

    private void seekPlayer(int progress) {
        if (player != null && prepared) {
            player.seekTo(Utils.ms2s(progress));
        }
    }

    public void pausePlayback() {
        if (player != null && prepared) {
            player.pause();
            notifyItemChanged(selectedPosition, 2);
        }
    }

    public void stopPlayback() {
        if (player != null && prepared) {
            player.stop();
            notifyItemChanged(selectedPosition, 2);
        }
    }

    private void startDownload(int index) {
        // A toast warns when CoreUtils reports no network, but the download is still tried.
        int net = CoreUtils.checkNetworkInfo(context);
        if (net == 0) {
            Toast.makeText(context,
                    context.getString(R.string.vemusic_please_check_network),
                    Toast.LENGTH_LONG).show();
        }
        if (loadingIds.contains(String.valueOf(index))) {
            return;
        }
        if (index < 0 || index >= musicList.size()) {
            return;
        }
        // Limits downloads in flight to 10; further taps are ignored until one finishes, fails or
        // is cancelled.
        if (loadingIds.size() >= 10) {
            return;
        }
        MusicData musicData = getMusicData(index);
        if (musicData == null) {
            return;
        }
        // Marks the row loading and rebinds it with payload 4 so it shows the spinner at once.
        loadingIds.add(String.valueOf(index));
        notifyItemChanged(index, 4);
        String localPath = musicData.getLocalPath();
        if (TextUtils.isEmpty(localPath)) {
            // Falls back to a path derived from the URL when the item has no local path yet.
            localPath = PathUtils.getMusicCopyPathByUrl(musicData.getUrlPath());
        }
        downloadMusic(index, musicData.getUrlPath(), localPath);
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, so an empty list still shows it.
        return musicList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer (type 1); with 3 tracks, positions 0 to 2 are items
        // and 3 is the footer.
        if (position + 1 >= getItemCount()) {
            return 1;
        }
        return 0;
    }

    @NonNull
    @Override
    public SoundHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    mode == 2 ? R.layout.vemusic_item_effect :  R.layout.vemusic_item_sound, parent, false);
            // One click listener per item view, kept in the view's tag; onBindViewHolder updates
            // its position, so a recycled view acts on the row it currently shows.
            BaseItemClickListener clickListener = new BaseItemClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores rows still downloading. Tapping the selected row deselects it and
                    // stops playback. A row without a local file starts a download instead of
                    // being selected.
                    if (loadingIds.contains(String.valueOf(position))) {
                        return;
                    }
                    if (position == selectedPosition) {
                        selectedPosition = -1;
                        stopPlayback();
                        notifyDataSetChanged();
                        return;
                    }
                    MusicData localData = musicList.get(position);
                    if (!localData.isLocalFileExist()) {
                        startDownload(position);
                        return;
                    }
                    selectedPosition = position;
                    startPosition = 0;
                    // This endPosition is replaced by the player's duration when preparePlayer
                    // loads the file.
                    endPosition = (int) localData.getDuration();
                    preparePlayer();
                    if (player != null && prepared) {
                        player.start();
                    }
                    lastPlayedIndex = selectedPosition;
                    notifyDataSetChanged();
                    // Only an ItemClickListener hears about selection; a plain OnItemClickListener
                    // hears only the add button.
                    if (onItemClickListener instanceof ItemClickListener) {
                        ((ItemClickListener<MusicData>) onItemClickListener).onMusicSelected(position);
                    }
                }
            };
            itemView.setOnClickListener(clickListener);
            itemView.setTag(clickListener);
            return new SoundItemHolder(itemView);
        } else if (viewType == 1) {
            View footView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.vemusic_item_foot, parent, false);
            return new SoundFootHolder(footView);
        }
        // Any other view type gets a bare holder with the footer layout, which onBindViewHolder
        // leaves as inflated.
        return new SoundHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vemusic_item_foot, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SoundHolder holder, int position) {
        if (holder instanceof SoundItemHolder) {
            SoundItemHolder itemHolder = (SoundItemHolder) holder;
            MusicData musicData = musicList.get(position);
            // A null item hides the row's content instead of binding it.
            if (musicData == null) {
                itemHolder.previewLayout.setVisibility(View.GONE);
                itemHolder.addButton.setVisibility(View.INVISIBLE);
                itemHolder.downStateView.setVisibility(View.GONE);
                itemHolder.nameView.setVisibility(View.INVISIBLE);
                itemHolder.durationView.setVisibility(View.INVISIBLE);
                return;
            }
            BaseItemClickListener clickListener = (BaseItemClickListener) itemHolder.itemView.getTag();
            clickListener.setPosition(position);
            bindItemHolder(itemHolder, musicData, position);
        } else if (holder instanceof SoundFootHolder) {
            updateFootState((SoundFootHolder) holder);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SoundHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads, RecyclerView's default routes to the full bind above.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        int payloadType;
        if (holder instanceof SoundItemHolder) {
            SoundItemHolder itemHolder = (SoundItemHolder) holder;
            for (Object payload : payloads) {
                // Each payload is an int: 1 moves the seek bar to progressPosition, 2 redraws the
                // play icon, 4 rebinds the row. Several can arrive together, and each is applied.
                payloadType = (int) payload;
                if (payloadType == 1) {
                    itemHolder.seekBar.setProgress(progressPosition);
                } else if (payloadType == 2) {
                    itemHolder.playStateView.setImageResource(isPlaying() ? com.dalrivio.common.R.drawable.vecommon_edit_music_pause
                            : com.dalrivio.common.R.drawable.vecommon_edit_music_play);
                } else if (payloadType == 4) {
                    MusicData musicData = getMusicData(position);
                    bindItemHolder(itemHolder, musicData, position);
                }
            }
        } else if (holder instanceof SoundFootHolder) {
            SoundFootHolder footHolder = (SoundFootHolder) holder;
            payloads.size();
            // The footer reads only the first payload and acts only on 3.
            payloadType = (int) payloads.get(0);
            if (payloadType == 3) {
                updateFootState(footHolder);
            }
        }
    }

    /**
     * Maps the footer state to spinner visibility and prompt text; only LOADING_ING shows the
     * spinner.
     */
    public final void updateFootState(SoundFootHolder footHolder) {
        if (footLoading == FootLoading.LOADING) {
            footHolder.progressBar.setVisibility(View.GONE);
            footHolder.promptView.setText(context.getString(R.string.vemusic_up_load_more));
        } else if (footLoading == FootLoading.LOADING_ING) {
            footHolder.progressBar.setVisibility(View.VISIBLE);
            footHolder.promptView.setText(context.getString(R.string.vemusic_loading));
        } else if (footLoading == FootLoading.LOADING_NO) {
            footHolder.progressBar.setVisibility(View.GONE);
            footHolder.promptView.setText(context.getString(R.string.vemusic_already_bottom));
        }
    }

    /**
     * Binds the name, the duration, the cover (except in mode 2) and the collect icon, then splits
     * on whether the local file exists. Downloaded rows get the add button and, if selected, the
     * preview controls. Other rows get a download-state icon.
     */
    public final void bindItemHolder(@NonNull SoundItemHolder holder, MusicData musicData, int index) {
        holder.nameView.setText(musicData.getName3());
        holder.durationView.setText(DateTimeUtils.formatDuration(musicData.getDuration()));
        if (mode != 2) {
            String cover = musicData.getCover();
            if (!TextUtils.isEmpty(cover)) {
                GlideUtils.loadRoundImage(requestManager, holder.iconView, cover, 5);
            }
        }

        holder.collectView.setImageResource(musicData.isCollected() ?
                R.drawable.vemusic_collect_p : R.drawable.vemusic_collect_n);
        // Toggling collect updates the item and the MusicLikeData store, then redraws the row. It
        // also posts a keyword of mode and index to the view model, so mode 1 and index 3 give
        // "1_3".
        holder.collectView.setOnClickListener(v -> {
            if (musicData.isCollected()){
                musicData.setCollected(false);
                MusicLikeData.getInstance().delete(musicData.getUrlPath());
            } else {
                musicData.setCollected(true);
                MusicLikeData.getInstance().insert4(musicData,mode);
            }
            notifyItemChanged(index, 4);
            viewModel.setKeyword(mode + "_" + index);
        });

        if (musicData.isLocalFileExist()) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.downStateView.setVisibility(View.GONE);
            // Pauses the preview before passing the row's item to the listener.
            holder.addButton.setOnClickListener(v -> {
                pausePlayback();
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(index, getMusicData(index));
                }
            });
            if (index == selectedPosition) {
                holder.previewLayout.setVisibility(View.VISIBLE);
                holder.playStateView.setImageResource(isPlaying() ? com.dalrivio.common.R.drawable.vecommon_edit_music_pause
                        : com.dalrivio.common.R.drawable.vecommon_edit_music_play);
                // If the player already holds this row, the button toggles between pause and play;
                // otherwise it loads the selected file first and then starts it.
                holder.playStateView.setOnClickListener(v -> {
                    if (lastPlayedIndex == selectedPosition) {
                        if (isPlaying()) {
                            pausePlayback();
                        } else {
                            play();
                        }
                        return;
                    }
                    preparePlayer();
                    play();
                    lastPlayedIndex = selectedPosition;
                });
                // Each bind resets the bar to the item's duration and the current trim range.
                holder.seekBar.setDuration((int) musicData.getDuration());
                holder.seekBar.setHandleValue(startPosition, endPosition);
                holder.seekBar.resetProgress();
                holder.seekBar.setAutoScroll();
                holder.seekBar.canTouchRight();
                holder.seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onRangeChanged(RangeSeekBar bar, int leftValue, int rightValue) {
                        // Dragging a handle only records the range; the progress listener enforces
                        // it on its next report.
                        startPosition = leftValue;
                        endPosition = rightValue;
                    }

                    @Override
                    public void onStartTrackingTouch(int which) {
                        // Playback pauses during a drag and, on release, resumes from the trim
                        // start if it was playing before.
                        wasPlaying = isPlaying();
                        pausePlayback();
                    }

                    @Override
                    public void onStopTrackingTouch(int which) {
                        seekPlayer(startPosition);
                        if (wasPlaying) {
                            play();
                        }
                    }
                });
            } else {
                holder.previewLayout.setVisibility(View.GONE);
            }
        } else {
            holder.addButton.setVisibility(View.GONE);
            holder.downStateView.setVisibility(View.VISIBLE);
            holder.previewLayout.setVisibility(View.GONE);
            // A running download outranks a past failure, so retrying a failed row shows the
            // spinner.
            if (loadingIds.contains(String.valueOf(index))) {
                GlideUtils.loadGif(requestManager, holder.downStateView,
                        com.dalrivio.common.R.drawable.vecommon_gif_loading, 0);
            } else if (failedIds.contains(String.valueOf(index))) {
                holder.downStateView.setImageResource(com.dalrivio.common.R.drawable.vecommon_ic_retry_gray);
            } else {
                holder.downStateView.setImageResource(com.dalrivio.common.R.drawable.vecommon_down_btn);
            }
        }
    }

    @Override
    public void setChecked(int index) {
        // Choosing the current row again only pauses it; another row is selected and its file
        // loaded, but playback is not started.
        if (selectedPosition == index) {
            pausePlayback();
            return;
        }
        selectedPosition = index;
        preparePlayer();
        notifyDataSetChanged();
    }

    public void release() {
        // Cancels downloads, then stops and frees the player and drops it, so a later
        // preparePlayer builds a new one.
        cancelDownloads();
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    /**
     * Footer state drawn by updateFootState and set through setMusicList or setFootState.
     */
    public enum FootLoading {
        LOADING, // 上拉加载更多
        LOADING_ING, // 正在加载
        LOADING_NO   // 没有更多了
    }

    /**
     * Lets a listener also hear when a downloaded row is tapped and starts playing.
     */
    public interface ItemClickListener<E> extends OnItemClickListener<E> {
        void onMusicSelected(int index);
    }

    /**
     * Common holder type, so item and footer holders share the adapter's one type parameter.
     */
    public static class SoundHolder extends RecyclerView.ViewHolder {
        public SoundHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Views of one track row, looked up once when the holder is created.
     */
    public static class SoundItemHolder extends SoundHolder {
        public ImageView iconView,collectView, downStateView;
        public TextView nameView, durationView;
        public Button addButton;
        public ImageView playStateView;
        public RelativeLayout previewLayout;
        public ExpRangeSeekBar seekBar;

        public SoundItemHolder(@NonNull View view) {
            super(view);
            iconView = (ImageView) Utils.findViewById(view, R.id.icon);
            collectView = (ImageView) Utils.findViewById(view, R.id.ivCollect);
            addButton = (Button) Utils.findViewById(view, R.id.item_add);
            downStateView = (ImageView) Utils.findViewById(view, R.id.down_state);
            nameView = (TextView) Utils.findViewById(view, R.id.name);
            durationView = (TextView) Utils.findViewById(view, R.id.duration);
            playStateView = (ImageView) Utils.findViewById(view, R.id.play_state);
            seekBar = (ExpRangeSeekBar) Utils.findViewById(view, R.id.seek);
            previewLayout = (RelativeLayout) Utils.findViewById(view, R.id.rl_preview);
        }
    }

    /**
     * Spinner and prompt text of the footer row.
     */
    public static class SoundFootHolder extends SoundHolder {
        public ProgressBar progressBar;
        public TextView promptView;

        public SoundFootHolder(@NonNull View itemView) {
            super(itemView);
            promptView = (TextView) Utils.findViewById(itemView, R.id.tv_prompt);
            progressBar = (ProgressBar) Utils.findViewById(itemView, R.id.progress);
        }
    }
}
