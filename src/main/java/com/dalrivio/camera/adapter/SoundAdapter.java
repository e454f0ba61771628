/*
 * Lists music entries in a RecyclerView, with a trailing footer row that shows the load-more
 * state, and lets a row be downloaded, previewed and trimmed before it is handed on. A download
 * started from a row's icon is tracked by its row position in downloadingIds and failedIds. When
 * the download finishes, that row is selected and the shared MusicPlayer is prepared from the
 * local file. The selected row shows a preview panel whose play button and range seek bar drive
 * that one player, and the player's progress callback keeps playback inside clipStart..clipEnd.
 * Partial refreshes go through payload flags, so progress ticks redraw only the seek bar or play
 * icon.
 */
package com.dalrivio.camera.adapter;

import android.annotation.SuppressLint;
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
import com.dalrivio.camera.utils.Utils;
import com.dalrivio.helper.DateTimeUtils;
import com.dalrivio.helper.GlideUtils;
import com.dalrivio.helper.PathUtils;
import com.dalrivio.listener.OnItemClickListener;
import com.dalrivio.music.R;
import com.dalrivio.music.widget.ExpRangeSeekBar;
import com.dalrivio.music.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐
 */
@SuppressLint("NotifyDataSetChanged")
public class SoundAdapter extends BaseRVAdapter<SoundAdapter.SoundHolder> {

    // payload flags for partial item updates
    private static final int ProgressChanged = 1;
    private static final int StateChanged = 2;
    private static final int FootStateChanged = 3;
    private static final int DownloadChanged = 4;

    public final Context context;
    public final RequestManager requestManager;
    /**
     * Backing rows for the adapter; the footer sits at index musicList.size(), one past the last
     * entry.
     */
    public final ArrayList<MusicData> musicList = new ArrayList<>();
    /**
     * Row positions, stored as strings, whose download is in flight. startDownload admits at most
     * 10 at once, and a row whose position is listed here ignores taps.
     */
    public final ArrayList<String> downloadingIds = new ArrayList<>();//下载中id
    /**
     * Row positions, stored as strings, whose last download failed; such rows show a retry icon
     * until a later download of that position finishes or the rows are replaced.
     */
    public final ArrayList<String> failedIds = new ArrayList<>();//下载失败id
    /**
     * Created lazily by the first prepareMusicPlayer call that has a non-null context, and shared
     * by every row; only releasePlayer releases it and sets it back to null.
     */
    public MusicPlayer player;
    /**
     * Set true once a local file has been loaded into player and cleared only in releasePlayer;
     * start, seek, pause and stop all do nothing while it is false.
     */
    public boolean prepared = false;
    /**
     * Trim window, in the same units as playbackProgress; clipEnd starts at -1 and is replaced by
     * a duration when a row is selected or prepared.
     */
    public int clipStart = 0;
    public int clipEnd = -1;
    /**
     * Length the player reported after the last successful prepare, converted with
     * Utils.secondsToMs.
     */
    public int duration = 0;
    /**
     * Latest position from the player's progress listener; the ProgressChanged payload copies it
     * into the selected row's seek bar.
     */
    public int playbackProgress;
    /**
     * Captured when a drag on the range bar starts, so that playback resumes after the drag only
     * if it was running before.
     */
    public boolean wasPlayingBeforeSeek;
    /**
     * Drives the footer row's spinner and prompt text; change it through setFootState so the
     * footer is redrawn.
     */
    public FootLoading footState = FootLoading.LOADING;
    /**
     * Which value of selectedPosition the play button last prepared the player for; -1 means none yet.
     */
    public int preparedIndex = -1;

    public enum FootLoading {// 底部
        LOADING, // 上拉加载更多
        LOADING_ING, // 正在加载中...
        LOADING_NO// 没有更多数据
    }

    public SoundAdapter(Context context, RequestManager requestManager) {
        super();
        // Sets the inherited tag field from this instance's toString().
        tag = toString();
        this.context = context;
        this.requestManager = requestManager;
    }

    /**
     * Replaces the rows with list's entries; a null or empty list leaves only the footer. Example:
     * with 20 rows shown, a 40-entry list whose first 20 entries match keeps the download marks,
     * while a 15-entry list clears them.
     */
    public void setMusicList(ArrayList<MusicData> list) {
        // With selectedPosition at -1, no row matches position == selectedPosition, so no preview panel shows after the swap.
        selectedPosition = -1;
        // Download marks are keyed by position, so they are dropped when the rows change, but not
        // when a further page is appended behind the rows already shown.
        if (list == null || list.size() < musicList.size() || !list.subList(0, musicList.size()).equals(musicList)) {
            clearDownloads();
            failedIds.clear();
        }
        musicList.clear();
        if (list != null && list.size() > 0) {
            musicList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Forgets every in-flight position and asks DownLoadUtils to cancel all transfers; failedIds
     * is left untouched, so callers clear it separately when needed.
     */
    public void clearDownloads() {
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    //下载歌曲
    private void downloadMusic(int position, String urlPath, String localPath) {
        // The row position is handed to DownLoadUtils and comes back as id in every callback,
        // where it is cast to an int and used as the row index.
        DownLoadUtils utils = new DownLoadUtils(context, position, urlPath,
            localPath);
        utils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
            }

            @Override
            public void Finished(long id, String localPath) {
                onDownloadFinished((int) id, localPath);
            }

            @Override
            public void onFailed(long id, int msgCode) {
                // The failure is recorded once per position so the row shows its retry icon;
                // removeDownloading then refreshes the list.
                if (!failedIds.contains(String.valueOf(id)))
                    failedIds.add(String.valueOf(id));
                removeDownloading((int) id);
            }

            @Override
            public void Canceled(long id) {
                // A cancelled download only loses its in-flight mark, so the row falls back to the
                // plain download icon unless it is also marked as failed.
                removeDownloading((int) id);
            }
        });
    }

    //下载完成处理
    private void onDownloadFinished(final int position, String localPath) {
        // A position outside musicList, for example after the list shrank, still clears its
        // in-flight mark but touches no row.
        if (position >= 0 && position < musicList.size()) {
            MusicData musicData = musicList.get(position);
            musicData.setLocalPath(localPath);
            // The player is rebuilt only when the finished row differs from selectedPosition. clipEnd is assigned
            // after prepareMusicPlayer, so the metadata duration replaces the one the player
            // reported.
            if (selectedPosition != position) {
                selectedPosition = position;
                prepareMusicPlayer();
                clipStart = 0;
                clipEnd = (int) (musicData.getDuration());
            }
            // Success wipes any earlier failure mark for this position.
            failedIds.remove(String.valueOf(position));
            removeDownloading(position);
        } else {
            removeDownloading(position);
        }
    }

    private void removeDownloading(int index) {
        downloadingIds.remove(String.valueOf(index));
        // The whole list is refreshed rather than one row, because onDownloadFinished may also
        // have moved selectedPosition.
        notifyDataSetChanged();
    }

    /**
     * Bounds-checked lookup that returns null for the footer index or any out-of-range position.
     */
    public MusicData getMusicData(int position) {
        if (position >= 0 && position < musicList.size()) {
            return musicList.get(position);
        }
        return null;
    }

    public int getClipEnd() {
        return clipEnd;
    }

    public int getClipStart() {
        return clipStart;
    }

    private boolean isPlaying() {
        // True only when a player exists, a source has been prepared and the player itself reports
        // playback; the play or pause icon is chosen from it.
        return player != null && prepared && player.isPlaying();
    }

    /**
     * Builds the shared player on first use and attaches a single progress listener for the
     * player's lifetime. Each call stops the player; if the selected row's local file exists, it
     * then resets the player, loads that file and sets duration and clipEnd to its length. When
     * the selected row is out of range or has no local file, the player is only stopped and
     * prepared keeps its previous value.
     */
    private void prepareMusicPlayer() {
        if (player == null && context != null) {
            player = new MusicPlayer(context);
            // Keeps playback inside the trim window. With clipStart 2000 and clipEnd 8000, a
            // converted position of 1500 seeks to 2000, and 8000 seeks back to 2000 and pauses;
            // every tick then sends a ProgressChanged payload to the selected row.
            player.setProgressListener((player, position) -> {
                playbackProgress = Utils.secondsToMs(position);
                if (playbackProgress < clipStart) {
                    seekPlayback(clipStart);
                } else if (playbackProgress >= clipEnd) {
                    seekPlayback(clipStart);
                    pausePlayback();
                }
                notifyItemChanged(selectedPosition, ProgressChanged);
            });
        }
        if (player != null) {
            // Stopping first means that switching rows never lets the previous track keep playing
            // while the new one loads.
            player.stop();
            if (selectedPosition >= 0 && selectedPosition < musicList.size()) {
                MusicData musicData = musicList.get(selectedPosition);
                if (musicData.isLocalFileExist()) {
                    player.reset();
                    player.setDataSource(musicData.getLocalPath());
                    player.build();
                    duration = Utils.secondsToMs(player.getDuration());
                    clipEnd = duration;
                    prepared = true;
                }
            }
        }
    }

    private void startPlayback() {
        // Start, pause and stop each refresh the selected row's play icon through the StateChanged
        // payload after acting on the player.
        if (player != null && prepared) {
            player.start();
            notifyItemChanged(selectedPosition, StateChanged);
        }
    }

    private void seekPlayback(int position) {
        if (player != null && prepared) {
            // Clip bounds are kept in the converted units, so they are turned back with
            // Utils.msToSeconds before seeking.
            player.seekTo(Utils.msToSeconds(position));
        }
    }

    public void pausePlayback() {
        if (player != null && prepared) {
            player.pause();
            notifyItemChanged(selectedPosition, StateChanged);
        }
    }

    public void stopPlayback() {
        if (player != null && prepared) {
            player.stop();
            notifyItemChanged(selectedPosition, StateChanged);
        }
    }

    /**
     * Also resets preparedIndex, so the next play tap prepares a fresh player instead of resuming
     * the released one.
     */
    public void releasePlayer() {
        clearDownloads();
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        preparedIndex = -1;
    }

    public void setFootState(FootLoading state) {
        footState = state;
        // The footer is the row after the last entry, so its index equals musicList.size().
        notifyItemChanged(musicList.size(), FootStateChanged);
    }

    //开始下载音乐
    public void startDownload(int postion) {
        // A network check result of 0 only shows a toast; the checks below still run.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Toast.makeText(context, context.getString(R.string.vemusic_please_check_network),
                    Toast.LENGTH_LONG).show();
        }
        // Skips a position that is already downloading, any out-of-range position (including the
        // footer), and every request made while 10 downloads are in flight.
        if (!downloadingIds.contains(String.valueOf(postion)) && postion >= 0 && postion < musicList.size()
                && downloadingIds.size() < 10) {
            MusicData musicData = getMusicData(postion);
            if (musicData != null) {
                // The position is marked before the transfer starts, so the DownloadChanged
                // payload redraws the row with the loading animation.
                downloadingIds.add(String.valueOf(postion));
                notifyItemChanged(postion, DownloadChanged);
                String localPath = musicData.getLocalPath();
                // A row without a stored local path gets a target path that PathUtils derives from
                // its URL.
                if (TextUtils.isEmpty(localPath)) {
                    localPath = PathUtils.getMusicCopyPathByUrl(musicData.getUrlPath());
                }
                downloadMusic(postion, musicData.getUrlPath(), localPath);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SoundHolder holder, final int position) {
        if (holder instanceof SoundItemHolder) {
            SoundItemHolder itemHolder = (SoundItemHolder) holder;
            MusicData musicData = musicList.get(position);
            if (musicData == null) {
                itemHolder.previewLayout.setVisibility(View.GONE);
                itemHolder.addButton.setVisibility(View.INVISIBLE);
                itemHolder.downStateIcon.setVisibility(View.GONE);
                itemHolder.nameText.setVisibility(View.INVISIBLE);
                itemHolder.durationText.setVisibility(View.INVISIBLE);
            } else {
                ((SoundAdapter.BaseItemClickListener) itemHolder.itemView.getTag()).setPosition(position);
                bindItem(itemHolder, musicData, position);
            }
        } else if (holder instanceof SoundFootHolder) {
            SoundFootHolder footHolder = (SoundFootHolder) holder;
            if (footState == FootLoading.LOADING) {
                footHolder.progressBar.setVisibility(View.VISIBLE);
                footHolder.promptText.setText(context.getString(R.string.vemusic_up_load_more));
            } else if (footState == FootLoading.LOADING_ING) {
                footHolder.progressBar.setVisibility(View.VISIBLE);
                footHolder.promptText.setText(context.getString(R.string.vemusic_loading));
            } else if (footState == FootLoading.LOADING_NO) {
                footHolder.progressBar.setVisibility(View.GONE);
                footHolder.promptText.setText(context.getString(R.string.vemusic_already_bottom));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SoundHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (holder instanceof SoundItemHolder) {
                SoundItemHolder itemHolder = (SoundItemHolder) holder;
                int count = payloads.size();
                int changeFlag = (int) payloads.get(0);
                if (changeFlag == ProgressChanged) {
                    itemHolder.seekBar.setProgress(playbackProgress);
                } else if (changeFlag == StateChanged) {
                    itemHolder.playStateIcon.setImageResource(isPlaying() ? com.dalrivio.common.R.drawable.vecommon_edit_music_pause : com.dalrivio.common.R.drawable.vecommon_edit_music_play);
                } else if (changeFlag == DownloadChanged) {
                    bindItem(itemHolder, getMusicData(position), position);
                }
            } else if (holder instanceof SoundFootHolder) {
                SoundFootHolder footHolder = (SoundFootHolder) holder;
                int count = payloads.size();
                int changeFlag = (int) payloads.get(0);
                // Same footer mapping as in the full bind, applied only for the FootStateChanged
                // flag.
                if (changeFlag == FootStateChanged) {
                    if (footState == FootLoading.LOADING) {
                        footHolder.progressBar.setVisibility(View.VISIBLE);
                        footHolder.promptText.setText(R.string.vemusic_up_load_more);
                    } else if (footState == FootLoading.LOADING_ING) {
                        footHolder.progressBar.setVisibility(View.VISIBLE);
                        footHolder.promptText.setText(R.string.vemusic_loading);
                    } else if (footState == FootLoading.LOADING_NO) {
                        footHolder.progressBar.setVisibility(View.GONE);
                        footHolder.promptText.setText(R.string.vemusic_already_bottom);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public SoundHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates a song row and attaches one click listener per view, also stored as the
        // view's tag for onBindViewHolder; type 1 inflates the footer. getItemViewType yields only
        // these two types, so the last branch is a fallback.
        if (viewType == 0) {
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(parent.getContext()).inflate(com.dalrivio.camera.R.layout.vecamera_item_sound,
                    parent, false);
            BaseRVAdapter<SoundHolder>.BaseItemClickListener itemClickListener = new BaseItemClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the row is downloading. Tapping the selected row again clears the selection
                    // and stops playback. Tapping another row resets the clip to the metadata
                    // duration before preparing; a successful prepare then overwrites clipEnd with
                    // the player's duration.
                    if (!downloadingIds.contains(String.valueOf(position))) {
                        if (position == selectedPosition) {
                            selectedPosition = -1;
                            stopPlayback();
                            notifyDataSetChanged();
                        } else {
                            selectedPosition = position;
                            MusicData musicData = musicList.get(selectedPosition);
                            clipStart = 0;
                            clipEnd = (int) (musicData.getDuration());
                            prepareMusicPlayer();
                            notifyDataSetChanged();
                            // The selection callback fires only when onItemClickListener implements
                            // ItemClickListener.
                            if (onItemClickListener instanceof ItemClickListener) {
                                ((ItemClickListener) onItemClickListener).onItemSelected(position);
                            }
                        }
                    }
                }
            };
            view.setOnClickListener(itemClickListener);
            view.setTag(itemClickListener);
            return new SoundItemHolder(view);
        } else if (viewType == 1) {
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemusic_item_foot,
                    parent, false);
            return new SoundFootHolder(view);
        }
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemusic_item_foot,
                parent, false);
        return new SoundHolder(view);
    }

    @Override
    public int getItemCount() {
        // Always one more than the number of entries, to make room for the footer row, even when
        // the list is empty.
        return musicList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 5 entries give 6 items, and position 5 satisfies 5 + 1 >= 6, so it is the
        // footer type 1; every earlier position is type 0.
        if (position + 1 >= getItemCount())
            return 1;
        return 0;
    }

    /**
     * Fills a song row from musicData and sets its listeners again, because a recycled holder
     * keeps the handlers of the row it showed before. Downloaded rows show the add button and,
     * when selected, the preview panel; other rows show a download state icon.
     */
    public final void bindItem(SoundItemHolder holder, MusicData musicData, int position) {
        holder.nameText.setText(musicData.getName3());
        holder.durationText.setText(DateTimeUtils.formatDuration(musicData.getDuration()));
        if (musicData.isLocalFileExist()) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.downStateIcon.setVisibility(View.GONE);
            // The add button pauses any preview before passing the row's data to
            // onItemClickListener.
            holder.addButton.setOnClickListener(v -> {
                pausePlayback();
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(position, getMusicData(position));
            });
            if (position == selectedPosition) {
                holder.previewLayout.setVisibility(View.VISIBLE);
                holder.playStateIcon.setImageResource(isPlaying() ? com.dalrivio.common.R.drawable.vecommon_edit_music_pause : com.dalrivio.common.R.drawable.vecommon_edit_music_play);
                holder.playStateIcon.setOnClickListener(v -> {
                    // The first tap after selectedPosition changes rebuilds the player and starts playback. Later
                    // taps only toggle between play and pause.
                    if (preparedIndex == selectedPosition) {
                        if (isPlaying()) {
                            pausePlayback();
                        } else {
                            startPlayback();
                        }
                    } else {
                        prepareMusicPlayer();
                        startPlayback();
                        preparedIndex = selectedPosition;
                    }
                });
                // The bar spans the metadata duration and its handles start at the current
                // clipStart and clipEnd, so a rebind restores the chosen trim.
                holder.seekBar.setDuration((int) (musicData.getDuration()));
                holder.seekBar.setHandleValue(clipStart, clipEnd);
                holder.seekBar.resetProgress();
                holder.seekBar.setAutoScroll();
                holder.seekBar.canTouchRight();
                holder.seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {

                    @Override
                    public void onRangeChanged(RangeSeekBar seekBar, int minValue, int maxValue) {
                        // Handle moves only store the new window; the progress listener enforces
                        // it on its next tick.
                        clipStart = minValue;
                        clipEnd = maxValue;
                    }

                    @Override
                    public void onStartTrackingTouch(int currentPosition) {
                        // Playback pauses during a drag, and the flag records whether to resume
                        // afterwards.
                        wasPlayingBeforeSeek = isPlaying();
                        pausePlayback();
                    }

                    @Override
                    public void onStopTrackingTouch(int currentPosition) {
                        // After a drag, playback always moves to the left handle and restarts only
                        // if it was playing before.
                        seekPlayback(clipStart);
                        if (wasPlayingBeforeSeek) {
                            startPlayback();
                        }
                    }
                });
            } else {
                holder.previewLayout.setVisibility(View.GONE);
            }
        } else {
            // A row without a local file never shows the preview panel, even when it is selected.
            holder.addButton.setVisibility(View.GONE);
            holder.downStateIcon.setVisibility(View.VISIBLE);
            holder.previewLayout.setVisibility(View.GONE);
            // Icon priority is the loading animation for an in-flight download, then retry for a
            // failed one, then the plain download button; a tap calls startDownload, which ignores
            // positions already in flight.
            if (downloadingIds.contains(String.valueOf(position))) {
                GlideUtils.loadGif(requestManager, holder.downStateIcon,
                        com.dalrivio.common.R.drawable.vecommon_gif_loading, 0);
            } else if (failedIds.contains(String.valueOf(position))) {
                holder.downStateIcon.setImageResource(com.dalrivio.common.R.drawable.vecommon_ic_retry_gray);
            } else {
                holder.downStateIcon.setImageResource(com.dalrivio.common.R.drawable.vecommon_down_btn);
            }
            holder.downStateIcon.setOnClickListener(v -> {
                startDownload(position);
            });
        }
    }

    @Override
    public void setChecked(int position) {
        // Tapping the selected row again pauses it. Any other position becomes selectedPosition, gets a prepared player and
        // triggers a full refresh.
        if (selectedPosition == position) {
            pausePlayback();
        } else {
            selectedPosition = position;
            prepareMusicPlayer();
            notifyDataSetChanged();
        }
    }

    /**
     * Common holder type, so the adapter can carry both song rows and the footer.
     */
    public static class SoundHolder extends RecyclerView.ViewHolder {

        public SoundHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Footer holder with the prompt text and spinner, both bound from footState.
     */
    public static class SoundFootHolder extends SoundHolder {
        public TextView promptText;
        public ProgressBar progressBar;

        public SoundFootHolder(@NonNull View itemView) {
            super(itemView);
            promptText = (TextView) Utils.findViewById(itemView, R.id.tv_prompt);
            progressBar = (ProgressBar) Utils.findViewById(itemView, R.id.progress);
        }
    }

    /**
     * Song row holder; its views are looked up once here and reused across binds.
     */
    public static class SoundItemHolder extends SoundHolder {
        public Button addButton;
        public ImageView downStateIcon;
        public TextView nameText;
        public TextView durationText;
        public ImageView playStateIcon;
        public ExpRangeSeekBar seekBar;
        public RelativeLayout previewLayout;

        public SoundItemHolder(@NonNull View itemView) {
            super(itemView);
            addButton = (Button) Utils.findViewById(itemView, com.dalrivio.camera.R.id.item_add);
            downStateIcon = (ImageView) Utils.findViewById(itemView, com.dalrivio.camera.R.id.down_state);
            nameText = (TextView) Utils.findViewById(itemView, com.dalrivio.camera.R.id.name);
            durationText = (TextView) Utils.findViewById(itemView, com.dalrivio.camera.R.id.duration);
            playStateIcon = (ImageView) Utils.findViewById(itemView, com.dalrivio.camera.R.id.play_state);
            seekBar = (ExpRangeSeekBar) Utils.findViewById(itemView, com.dalrivio.camera.R.id.seek);
            previewLayout = (RelativeLayout) Utils.findViewById(itemView, com.dalrivio.camera.R.id.rl_preview);
        }
    }

    /**
     * Optional extension of the click listener: when onItemClickListener implements it, selecting
     * a different row also reports onItemSelected.
     */
    public interface ItemClickListener<E> extends OnItemClickListener<E> {
        void onItemSelected(int position);
    }
}
