/*
 * Shows a list of web music rows followed by one footer row, and lets the user download a row's
 * file and then play a trimmed preview of it. Rows whose file is not on disk show a download icon,
 * and DownLoadUtils callbacks mark rows as downloading or failed by position until the file
 * arrives. Tapping a local row selects it, loads its file into a single shared MusicPlayer through
 * prepareMusicPlayer and starts playback; the selected row then shows a range seek bar whose start
 * and end bound playback. Partial refreshes use integer payloads: 1 for progress, 2 for the play
 * icon, 3 for the footer and 4 for download state.
 */
package com.pelvovik.adapter;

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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.model.WebMusicInfo;
import com.dalrivio.music.widget.ExpRangeSeekBar;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.MusicPlayer;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.music.databinding.VemusicItemFootBinding;
import com.dalrivio.music.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

public class SoundAdapter extends BaseRVAdapter<SoundAdapter.SoundHolder> {
    /**
     * Holds WebMusicInfo entries, cast back at each read; the footer row sits at index
     * musicList.size(), after the last entry.
     */
    public final ArrayList musicList = new ArrayList();
    /**
     * Row positions stored as decimal strings, e.g. "3"; passing a String to remove() removes the
     * matching element, not the element at that index.
     */
    public final ArrayList downloadingIds = new ArrayList();
    /**
     * Positions whose last download failed, keyed like downloadingIds; such a row shows a retry
     * icon until a later download of it finishes.
     */
    public final ArrayList failedIds = new ArrayList();
    public final Context context;
    public MusicPlayer player;
    public OnExtClickListener extListener;
    /**
     * Set to true once a data source has been built; every playback call checks it together with
     * player.
     */
    public boolean prepared = false;
    /**
     * Start and end of the trim window in milliseconds; endPosition stays -1 until a row is
     * selected, then starts at the track duration and follows the range seek bar.
     */
    public int startPosition = 0;
    public int endPosition = -1;

    public FootLoading footState = FootLoading.LOADING;
    /**
     * Row whose file the player last loaded; the play button compares it with selectedPosition to
     * choose between toggling and reloading.
     */
    public int playingPosition = -1;
    /**
     * Last playback position in milliseconds from the progress listener, pushed to the selected
     * row's seek bar by payload 1.
     */
    public int progress;
    /**
     * Captured when a drag on the seek bar begins, so releasing the handle resumes playback only
     * if it was playing before.
     */
    public boolean wasPlaying;
    public int itemLayoutId;
    public RequestManager requestManager;


    public SoundAdapter(android.content.Context context, RequestManager requestManager) {
        className = toString();
        this.context = context;
        this.requestManager = requestManager;
        // The pad layout is chosen once here, so every item row this adapter creates uses the same
        // layout.
        itemLayoutId = SdkEntry.getSdkService().getUIConfig().isPad() ?
                R.layout.pad_item_sound : R.layout.item_sound;
    }

    /**
     * 下载指定位置的音乐
     *
     * @param position 音乐在列表中的位置
     * @param url      音乐的URL
     * @param destPath 下载后的本地路径
     */
    private void downloadMusic(final int position, String url, String destPath) {
        // The list position doubles as the download id. Each callback hands it back as nWatch,
        // which is cast to int to recover the row.
        // A callback whose row no longer holds this item (the list was replaced) is ignored.
        final Object item = musicList.get(position);
        DownLoadUtils down = new DownLoadUtils(context, position, url, destPath);
        down.DownFile(new IDownListener() {
            @Override
            public void Canceled(long nWatch) {
                if (musicList.indexOf(item) != (int) nWatch) return;
                removeDownloading((int) nWatch);
            }

            @Override
            public void onFailed(long nWatch, int nLear) {
                if (musicList.indexOf(item) != (int) nWatch) return;
                // The contains check keeps a row from being listed twice after repeated failures.
                if (!failedIds.contains(String.valueOf(nWatch))) {
                    failedIds.add(String.valueOf(nWatch));
                }
                removeDownloading((int) nWatch);
            }

            @Override
            public void onProgress(long nWatch, int nLoad) {
            }

            @Override
            public void Finished(long nWatch, final String path) {
                if (musicList.indexOf(item) != (int) nWatch) return;
                applyDownloadedPath((int) nWatch, path);
            }
        });
    }

    /**
     * 应用下载成功的音乐
     *
     * @param position 音乐在列表中的位置
     * @param localPath 下载后的本地路径
     */
    private void applyDownloadedPath(final int position, final String localPath) {
        // The list may have shrunk since the download began; then only the downloading mark is
        // cleared.
        if (position < 0 || position >= musicList.size()) {
            removeDownloading(position);
            return;
        }
        WebMusicInfo info = (WebMusicInfo) musicList.get(position);
        info.setLocalPath(localPath);
        // checkExists refreshes the existence flag after the path changes, so bindItemHolder moves
        // the row from the download icon to the add button.
        info.checkExists();

        // A finished download selects and plays its row unless it is already selected. For
        // example, tapping undownloaded row 3 sets selectedPosition 3, trim 0 to the duration, and
        // starts playback when the file arrives.
        if (selectedPosition != position) {
            selectedPosition = position;
            prepareMusicPlayer();
            startPosition = 0;
            endPosition = (int) info.getDuration();

            if (player != null && prepared) {
                player.start();
            }

            playingPosition = selectedPosition;
        }

        // A success clears any earlier failure mark for the same row.
        failedIds.remove(String.valueOf(position));
        removeDownloading(position);
    }

    private void removeDownloading(int position) {
        downloadingIds.remove(String.valueOf(position));
        // A full rebind is needed because the selection may have moved along with the icon change.
        notifyDataSetChanged();
    }

    public void setMusicList(ArrayList list) {
        // The selection is cleared on every call, appended pages included, so the preview row
        // collapses; the player itself is not stopped here.
        selectedPosition = -1;
        // Download marks are keyed by position, so they are dropped when the rows change, but not
        // when a further page is appended behind the rows already shown.
        if (list == null || list.size() < musicList.size() || !list.subList(0, musicList.size()).equals(musicList)) {
            downloadingIds.clear();
            failedIds.clear();
        }
        musicList.clear();
        // A null or empty list leaves only the footer row.
        if (list != null && list.size() > 0) {
            musicList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 取消所有下载
     */
    public void cancelAllDownloads() {
        // Marks are cleared without a rebind, so loading icons stay until rows are next bound.
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * 获取指定位置的音乐信息
     *
     * @param position 音乐在列表中的位置
     * @return 音乐信息对象
     */
    public WebMusicInfo getMusicInfo(int position) {
        // The footer index and any other out-of-range position return null.
        if (position < 0 || position >= musicList.size()) {
            return null;
        }
        return (WebMusicInfo) musicList.get(position);
    }

    /**
     * 获取音乐的结束位置
     *
     * @return 音乐的结束位置（毫秒）
     */
    public int getEndPosition() {
        return endPosition;
    }

    /**
     * 获取音乐的开始位置
     *
     * @return 音乐的开始位置（毫秒）
     */
    public int getStartPosition() {
        return startPosition;
    }

    /**
     * 判断当前音乐是否正在播放
     *
     * @return 是否正在播放
     */
    public final boolean isMusicPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /**
     * 准备音乐播放器
     */
    public final void prepareMusicPlayer() {
        // The player and its progress listener are created once and reused; later calls only
        // reload the data source.
        if (player == null && context != null) {
            player = new MusicPlayer(context);
            player.setProgressListener((player, time) -> {
                progress = Utils.floatToMillis(time);
                // Keeps playback inside the trim window. With start 2000 and end 5000, a report of
                // 5010 pauses, seeks back to 2000, sets progress to 2000 and rebinds all rows so
                // the play icon resets.
                if (progress < startPosition) {
                    seekToPosition(startPosition);
                } else if (progress >= endPosition) {
                    pausePlayback();
                    seekToPosition(startPosition);
                    progress = startPosition;
                    notifyDataSetChanged();
                }
                // Payload 1 refreshes only the selected row's seek bar instead of rebinding it.
                notifyItemChanged(selectedPosition, 1);
            });
        }

        if (player != null) {
            // Stopping first halts the previous track even when the newly selected row has no
            // local file to load.
            player.stop();
            // 确保selectedPosition在有效范围内
            if (selectedPosition >= 0 && selectedPosition < musicList.size()) {
                WebMusicInfo info = (WebMusicInfo) musicList.get(selectedPosition);
                info.checkExists();
                // Only a file present on disk is loaded; otherwise the player stays stopped with
                // no new source.
                if (info.isExists()) {
                    player.reset();
                    player.setDataSource(info.getLocalPath());
                    player.build();
                    prepared = true;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(SoundHolder holder, int position) {
        if (holder instanceof SoundItemHolder) {
            SoundItemHolder itemHolder = (SoundItemHolder) holder;
            WebMusicInfo info = (WebMusicInfo) musicList.get(position);
            // A null entry renders as a blank row, and its click listener keeps its old position.
            if (info == null) {
                itemHolder.previewLayout.setVisibility(View.GONE);
                itemHolder.addButton.setVisibility(View.INVISIBLE);
                itemHolder.downStateView.setVisibility(View.GONE);
                itemHolder.nameView.setVisibility(View.INVISIBLE);
                itemHolder.durationView.setVisibility(View.INVISIBLE);
                return;
            }
            ((BaseItemClickListener) itemHolder.itemView.getTag()).setPosition(position);
            bindItemHolder(itemHolder, info, position);
        } else if (holder instanceof SoundFootHolder) {
            bindFootState((SoundFootHolder) holder, footState);
        }
    }

    @Override
    public void onBindViewHolder(SoundHolder holder, int position, List payloads) {
        // Empty payloads mean a full rebind, handled by the superclass.
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        if (holder instanceof SoundItemHolder) {
            SoundItemHolder itemHolder = (SoundItemHolder) holder;
            if (payloads.size() > 0) {
                // Only the first payload is read, so codes merged into one refresh after the first
                // are ignored.
                Integer state = (Integer) payloads.get(0);
                switch (state) {
                    case 1: // 更新进度条
                        // Also resets the icon once playback has stopped, for example after the
                        // end-of-range pause.
                        itemHolder.seekBar.setProgress(progress);
                        if (!isMusicPlaying()) {
                            itemHolder.playStateView.setImageResource(R.drawable.edit_music_play);
                        }
                        break;
                    case 2: // 更新播放状态
                        itemHolder.playStateView.setImageResource(isMusicPlaying() ? R.drawable.edit_music_pause : R.drawable.edit_music_play);
                        break;
                    case 4: // 更新下载状态
                        bindItemHolder(itemHolder, getMusicInfo(position), position);
                        break;
                    default:
                        break;
                }
            } else {
                onBindViewHolder(holder, position);
            }
        } else if (holder instanceof SoundFootHolder) {
            SoundFootHolder footHolder = (SoundFootHolder) holder;
            // The footer rebinds only for payload 3, sent by setFootLoading.
            if (!payloads.isEmpty() && (Integer) payloads.get(0) == 3) {
                bindFootState(footHolder, footState);
            }
        }
    }

    @Override
    public SoundHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 0 is an item row and type 1 the footer; any other type gets a plain holder showing
        // the footer layout with no binding.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayoutId, viewGroup, false);
            BaseItemClickListener bic = new BaseItemClickListener() {
                @Override
                public void onMultiClick(View view) {
                    // Taps on a row that is downloading are ignored.
                    if (downloadingIds.contains(String.valueOf(position))) {
                        return;
                    }
                    // Tapping the selected row again deselects it and stops playback.
                    if (position == selectedPosition) {
                        selectedPosition = -1;
                        stopPlayback();
                        notifyDataSetChanged();
                        return;
                    }

                    WebMusicInfo info = (WebMusicInfo) musicList.get(position);
                    info.checkExists();
                    // A row without its file starts a download instead; applyDownloadedPath
                    // selects it once the file arrives.
                    if (!info.isExists()) {
                        startDownload(position);
                        return;
                    }
                    selectedPosition = position;
                    startPosition = 0;
                    endPosition = (int) info.getDuration();
                    // Must follow the selectedPosition assignment, because prepareMusicPlayer
                    // loads whichever row is selected.
                    prepareMusicPlayer();
                    if (null != player && prepared) {
                        player.start();
                    }
                    playingPosition = selectedPosition;
                    notifyDataSetChanged();

                    // Only a listener implementing the ItemClickListener sub-interface hears about
                    // selection.
                    if (itemClickListener instanceof ItemClickListener) {
                        ((ItemClickListener) itemClickListener).onItemSelected(position);
                    }
                }
            };
            itemView.setOnClickListener(bic);
            // Stored in the tag so onBindViewHolder can update the position this listener uses.
            itemView.setTag(bic);
            return new SoundItemHolder(itemView);
        } else if (viewType == 1) {
            VemusicItemFootBinding footBinding = VemusicItemFootBinding.inflate(
                    LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
            return new SoundFootHolder(footBinding);
        } else {
            VemusicItemFootBinding footBinding = VemusicItemFootBinding.inflate(
                    LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
            return new SoundHolder(footBinding.getRoot());
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        if (player != null && prepared) {
            player.pause();
            // Payload 2 swaps only the selected row's play or pause icon.
            notifyItemChanged(selectedPosition, 2);

        }
    }

    /**
     * 开始播放
     */
    public final void startPlayback() {
        if (player != null && prepared) {
            player.start();
            notifyItemChanged(selectedPosition, 2);
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        if (player != null && prepared) {
            player.stop();
            notifyItemChanged(selectedPosition, 2);
        }
    }

    /**
     * 取消下载并释放播放器资源
     */
    public void releasePlayer() {
        cancelAllDownloads();
        if (player != null) {
            // Dropping the reference makes the next prepareMusicPlayer build a new player.
            player.release();
            player = null;
        }
    }

    /**
     * 绑定脚部状态
     *
     * @param holder 脚部ViewHolder
     * @param state  加载状态
     */
    public final void bindFootState(SoundFootHolder holder, FootLoading state) {
        // Only the LOADING_NO state leaves the footer text visible; the progress bar is hidden in
        // every state.
        if (state == FootLoading.LOADING) { // 加载更多
            holder.footProgress.setVisibility(View.GONE);
            holder.footText.setVisibility(View.GONE);
            holder.footText.setText(com.dalrivio.music.R.string.vemusic_up_load_more);
        } else if (state == FootLoading.LOADING_ING) { // 加载中
            holder.footProgress.setVisibility(View.GONE);
            holder.footText.setVisibility(View.GONE);
            holder.footText.setText(context.getString(R.string.loading));
        } else if (state == FootLoading.LOADING_NO) { // 没有更多
            holder.footProgress.setVisibility(View.GONE);
            holder.footText.setVisibility(View.VISIBLE);
            holder.footText.setText(com.dalrivio.music.R.string.vemusic_already_bottom);
        }
    }

    /**
     * 跳转到指定位置
     *
     * @param position 目标位置（毫秒）
     */
    public final void seekToPosition(int position) {
        if (player != null && prepared) {
            // The player seeks in seconds, so the millisecond position is converted first.
            player.seekTo(Utils.intMillisToSeconds(position));
        }
    }

    /**
     * 设置脚部加载状态
     *
     * @param state 加载状态
     */
    public void setFootLoading(FootLoading state) {
        footState = state;
        // The footer sits at index musicList.size(); payload 3 rebinds only its text.
        notifyItemChanged(musicList.size(), 3);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer: 20 songs give 21 items, with the footer at index 20.
        return musicList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last index gets type 1; with 21 items, position 20 gives 21 >= 21 and so the
        // footer type.
        return (position + 1 >= getItemCount()) ? 1 : 0;
    }

    /**
     * 开始下载音乐
     *
     * @param position 音乐在列表中的位置
     */
    public void startDownload(int position) {
        // 0 表示无网络
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
            return;
        }
        // Repeated, negative or out-of-range positions are ignored.
        if (downloadingIds.contains(String.valueOf(position)) || position < 0 || position >= musicList.size()) {
            return;
        }
        // 最多同时下载10首音乐
        if (downloadingIds.size() >= 10) {
            return;
        }
        WebMusicInfo info = getMusicInfo(position);
        if (info == null) {
            return;
        }
        // 加入下载列表
        downloadingIds.add(String.valueOf(position));
        // Payload 4 rebinds the row so the loading animation shows before the download starts.
        notifyItemChanged(position, 4);

        // A stored local path is reused as the target; otherwise one is derived from the music
        // URL.
        String destPath = info.getLocalPath();
        if (TextUtils.isEmpty(destPath)) {
            destPath = PathUtils.getMusicPath(info.getMusicUrl());
        }

        downloadMusic(position, info.getMusicUrl(), destPath);
    }

    /**
     * 绑定普通项
     *
     * @param holder ViewHolder
     * @param info   音乐信息
     */
    public final void bindItemHolder(SoundItemHolder holder, WebMusicInfo info, int position) {
        holder.nameView.setText(info.getMusicName());
        holder.durationView.setText(DateTimeUtils.formatDuration(info.getDuration()));

        // The row counts as local if the cached flag is set or the file is found at its path.
        if (info.isExists() || FileUtils.isExist(context, info.getLocalPath())) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.downStateView.setVisibility(View.GONE);
            // extListener decides whether the track is already added; an added track gets a button
            // that removes it.
            if (null != extListener && extListener.isAdded(info)) {
                holder.addButton.setText(context.getString(R.string.added));
                holder.addButton.setOnClickListener(v -> {
                    pausePlayback();
                    if (null != extListener) {
                        extListener.onRemove(info);
                        // Rebinding just this row flips its label between added and add.
                        notifyItemChanged(position);
                    }
                });
            } else {
                holder.addButton.setText(context.getString(R.string.add));
                holder.addButton.setOnClickListener(v -> {
                    pausePlayback();
                    // Adding forwards the position and a fresh lookup of its info to
                    // itemClickListener.
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(position, getMusicInfo(position));
                    }
                });
            }
            // Only the selected row expands its preview with the play button and range seek bar.
            if (position == selectedPosition) {
                holder.previewLayout.setVisibility(View.VISIBLE);
                holder.playStateView.setImageResource(isMusicPlaying() ? R.drawable.edit_music_pause : R.drawable.edit_music_play);
                holder.playStateView.setOnClickListener(v -> {
                    // If the player already holds this row, the button toggles; otherwise it
                    // reloads the file before starting.
                    if (playingPosition == selectedPosition) {
                        if (isMusicPlaying()) {
                            pausePlayback();
                        } else {
                            startPlayback();
                        }
                    } else {
                        prepareMusicPlayer();
                        startPlayback();
                        playingPosition = selectedPosition;
                    }
                });
                // The range handles are reset from the stored trim window on every bind of the
                // selected row.
                holder.seekBar.setDuration((int) info.getDuration());
                holder.seekBar.setHandleValue(startPosition, endPosition);
                holder.seekBar.resetProgress();
                holder.seekBar.setAutoScroll();
                holder.seekBar.canTouchRight();
                holder.seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(int seekKey) {
                        // After a drag, playback restarts from the trim start rather than its
                        // previous spot.
                        seekToPosition(startPosition);
                        if (wasPlaying) {
                            startPlayback();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(int seekKey) {
                        wasPlaying = isMusicPlaying();
                        pausePlayback();
                    }

                    @Override
                    public void onRangeChanged(RangeSeekBar rangeSeekBar, int start, int end) {
                        // Only the stored window changes here; the progress listener enforces it
                        // during playback.
                        startPosition = start;
                        endPosition = end;
                    }
                });

            } else {
                holder.previewLayout.setVisibility(View.GONE);
            }
        } else {
            holder.addButton.setVisibility(View.GONE);
            holder.downStateView.setVisibility(View.VISIBLE);
            holder.previewLayout.setVisibility(View.GONE);
            // The download icon shows one of three states: loading, failed (retry) or not yet
            // downloaded.
            if (downloadingIds.contains(String.valueOf(position))) {
                GlideUtils.loadRoundedResourceFromLocal(requestManager, holder.downStateView, R.drawable.gif_loading, 0);
            } else if (failedIds.contains(String.valueOf(position))) {
                holder.downStateView.setImageResource(R.drawable.ic_retry_gray);
            } else {
                holder.downStateView.setImageResource(R.drawable.down_btn);
            }
            // startDownload itself rejects a row that is already downloading.
            holder.downStateView.setOnClickListener(v -> startDownload(position));
        }
    }

    @Override
    public void setSelectedPosition(int position) {
        if (selectedPosition == position) {
            pausePlayback();
            return;
        }
        selectedPosition = position;
        prepareMusicPlayer();
        notifyDataSetChanged();
    }

    /**
     * 设置外部点击监听器
     *
     * @param listener 点击监听器
     */
    public void setListener(OnExtClickListener listener) {
        this.extListener = listener;
    }

    /**
     * Footer states used by bindFootState.
     */
    public enum FootLoading {
        LOADING,    // 加载更多
        LOADING_ING, // 加载中
        LOADING_NO  // 没有更多
    }

    /**
     * Holds the footer's prompt text and progress bar from its binding.
     */
    public class SoundFootHolder extends SoundHolder {
        public TextView footText;
        public ProgressBar footProgress;

        public SoundFootHolder(VemusicItemFootBinding footBinding) {
            super(footBinding.getRoot());
            footText = footBinding.tvPrompt;
            footProgress = footBinding.progress;
        }
    }


    /**
     * Looks up every view an item row uses once, when the holder is created.
     */
    public class SoundItemHolder extends SoundHolder {
        public Button addButton;
        public ImageView downStateView;
        public TextView nameView;
        public TextView durationView;
        public ImageView playStateView;
        public ExpRangeSeekBar seekBar;
        public RelativeLayout previewLayout;

        public SoundItemHolder(View view) {
            super(view);
            addButton = (Button) view.findViewById(R.id.item_add);
            downStateView = (ImageView) view.findViewById(R.id.down_state);
            nameView = (TextView) view.findViewById(R.id.name);
            durationView = (TextView) view.findViewById(R.id.duration);
            playStateView = (ImageView) view.findViewById(R.id.play_state);
            seekBar = (ExpRangeSeekBar) view.findViewById(R.id.seek);
            previewLayout = (RelativeLayout) view.findViewById(R.id.rl_preview);
        }
    }


    /**
     * Common base type, so the adapter can return item, footer and plain holders.
     */
    public class SoundHolder extends RecyclerView.ViewHolder {
        public SoundHolder(View view) {
            super(view);
        }
    }

    /**
     * Lets the host decide whether a track counts as added and handle its removal.
     */
    public interface OnExtClickListener {

        boolean isAdded(WebMusicInfo info); //音乐是否已添加

        void onRemove(WebMusicInfo info);   //移除音乐
    }

    /**
     * Extends the click listener with a callback when a local row is tapped and starts playing.
     */
    public interface ItemClickListener<E> extends OnItemClickListener<E> {
        void onItemSelected(int position);
    }
}
