/*
 * Lists MusicData rows and lets the user preview one locally stored track at a time with a single
 * shared MusicPlayer. Tapping a row selects it, resets the preview range and loads that track's
 * file. The selected row then shows a play button and a range seek bar whose handles write
 * rangeStart and rangeEnd. The player's progress listener keeps playback inside that range and
 * refreshes the row through payloads 1 and 2, and the add button passes the row to the item click
 * listener. Downloads are tracked by row position in string lists that SoundDownloadListener
 * updates, and release frees the player and cancels downloads.
 */
package com.dalrivio.music.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.MusicPlayer;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.dalrivio.base.BaseRVAdapter;
import com.dalrivio.bean.MusicData;
import com.dalrivio.common.R;
import com.dalrivio.helper.DateTimeUtils;
import com.dalrivio.helper.Utils;
import com.dalrivio.listener.OnItemClickListener;
import com.dalrivio.music.widget.ExpRangeSeekBar;
import com.dalrivio.music.widget.RangeSeekBar;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class ImportSoundAdapter extends BaseRVAdapter<ImportSoundAdapter.SoundHolder> {
    //选择音乐列表
    public final ArrayList musicDataList = new ArrayList();
    public final Context context;
    /**
     * Positions, as strings, of rows whose download is in progress; such rows ignore taps, and an
     * entry is removed when its download finishes, fails or is cancelled.
     */
    public final ArrayList downloadingIds = new ArrayList();
    /**
     * Positions, as strings, of rows whose download failed; an entry is removed once that row's
     * download finishes.
     */
    public final ArrayList failedIds = new ArrayList<>();
    //音乐播放器
    public MusicPlayer player;
    //是否预载好了音乐片段
    public boolean prepared = false;
    //rangeSeekBar的控制范围
    public int rangeStart = 0;
    /**
     * Together with rangeStart, the preview range, in the same units as playProgress; playback is
     * held at or above rangeStart and below rangeEnd, and -1 means no end has been set yet.
     */
    public int rangeEnd = -1;
    /**
     * The player's latest progress after Utils.s2ms, pushed to the selected row's seek bar with
     * payload 1.
     */
    public int playProgress;
    /**
     * Length of the last loaded track, taken from the player in preparePlayer.
     */
    public int totalDuration = 0;
    //记录当前播放的是哪个item
    public int lastSelected = -1;
    /**
     * Whether playback was running when a seek-bar drag began, so it can resume when the drag
     * ends.
     */
    public boolean wasPlaying;
    public int sourceType;

    public ImportSoundAdapter(Context context, int sourceType) {
        tag = toString();
        this.context = context;
        this.sourceType = sourceType;
    }

    @Override
    public int getItemCount() {
        return musicDataList.size();
    }

    /**
     * Replacing the list clears the selection, and a null or empty list leaves the adapter empty;
     * the player keeps whatever it had loaded.
     */
    public void updateMusicList(List list) {
        selectedPosition = -1;
        musicDataList.clear();
        if (list != null && !list.isEmpty()) {
            musicDataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Forgets the in-flight positions and asks DownLoadUtils to cancel every download it tracks.
     */
    public void clearDownloads() {
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    public MusicData getMusicData(int position) {
        // Returns null for a position outside the list as well as for a placeholder entry.
        if (position < 0 || position >= musicDataList.size()) {
            return null;
        }
        return (MusicData) musicDataList.get(position);
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    @Override
    public SoundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(com.dalrivio.music.R.layout.vemusic_item_sound, parent, false);
        // Each holder gets one click listener, stored as the view's tag, so binding only updates
        // its position instead of creating a new listener.
        BaseItemClickListener itemClickListener = new BaseItemClickListener() {
            @Override
            public void onClick(View view) {
                // Rows still downloading ignore taps.
                if (downloadingIds.contains(String.valueOf(position))) {
                    return;
                }
                // Tapping the selected row collapses it and stops playback. Tapping any other row
                // selects it, sets the range to 0 through the track's duration, loads its file and
                // refreshes every row so the old row's preview closes. preparePlayer may then
                // replace rangeEnd with the player's own length.
                if (position == selectedPosition) {
                    selectedPosition = -1;
                    stopPlayback();
                    notifyDataSetChanged();
                } else {
                    selectedPosition = position;
                    MusicData musicData = (MusicData) musicDataList.get(selectedPosition);
                    rangeStart = 0;
                    rangeEnd = (int) musicData.getDuration();
                    preparePlayer();
                    notifyDataSetChanged();
                    // Only a listener of this adapter's ItemClickListener type is told about the
                    // new selection, and deselection is not reported.
                    if (onItemClickListener instanceof ItemClickListener) {
                        ((ItemClickListener) onItemClickListener).onPositionSelected(position);
                    }
                }
            }
        };
        inflate.setOnClickListener(itemClickListener);
        inflate.setTag(itemClickListener);
        return new SoundItemHolder(inflate);
    }

    @Override
    public void onBindViewHolder(SoundHolder holder, int position) {
        SoundItemHolder holder1 = (SoundItemHolder) holder;
        MusicData musicData = (MusicData) musicDataList.get(position);
        // Placeholder rows hide every control and ignore taps.
        if (musicData == null) {//空项
            holder1.itemView.setOnClickListener(null);
            holder1.previewLayout.setVisibility(View.GONE);
            holder1.addButton.setVisibility(View.INVISIBLE);
            holder1.downStateIcon.setVisibility(View.GONE);
            holder1.nameView.setVisibility(View.INVISIBLE);
            holder1.durationView.setVisibility(View.INVISIBLE);
            return;
        }
        // Rows with data restore the click listener, because a recycled holder may have had it
        // cleared while it showed a placeholder.
        BaseItemClickListener clickListener = (BaseItemClickListener) holder1.itemView.getTag();
        clickListener.setPosition(position);
        holder1.itemView.setOnClickListener(clickListener);
        bindSoundItem(holder1, musicData, position);
    }

    @Override
    public void onBindViewHolder(SoundHolder holder, int position, List payloads) {
        // Without payloads the row gets a full bind through the two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        if (holder instanceof SoundItemHolder) {
            SoundItemHolder holder1 = (SoundItemHolder) holder;
            payloads.size();
            // Each merged payload is applied: 1 updates seek progress, 2 the play icon, 4 rebinds
            // the row.
            for (Object payload : payloads) {
                // Every payload must be an Integer; any other type fails this cast.
                int value = (int) payload;
                if (value == 1) {
                    holder1.rangeSeekBar.setProgress(playProgress);
                } else if (value == 2) {
                    holder1.playStateIcon.setImageResource(isPlayerPlaying() ? R.drawable.vecommon_edit_music_pause : R.drawable.vecommon_edit_music_play);
                } else if (value == 4) {
                    bindSoundItem(holder1, getMusicData(position), position);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type.
        return 0;
    }

    /**
     * 下载完成后调用
     *
     * @param position  当前位置
     * @param localPath 本地路径
     */
    void finishDownload(int position, String localPath) {
        // A position outside the list only clears its downloading mark.
        if (position < 0 || position >= musicDataList.size()) {
            removeDownloadingId(position);
            return;
        }
        MusicData sta = (MusicData) musicDataList.get(position);
        sta.setLocalPath(localPath);
        // A finished row becomes the selection and its file is loaded. The range is set after
        // preparePlayer, so rangeEnd ends up as the MusicData duration rather than the player's.
        // An already selected row keeps its player and range unchanged.
        if (selectedPosition != position) {
            selectedPosition = position;
            preparePlayer();
            rangeStart = 0;
            rangeEnd = (int) sta.getDuration();
        }
        // The row no longer counts as failed, and removing the downloading mark also refreshes
        // every row.
        failedIds.remove(String.valueOf(position));
        removeDownloadingId(position);
    }

    void removeDownloadingId(int position) {
        downloadingIds.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    private boolean isPlayerPlaying() {
        // Reports false until a track has been loaded, even if a player exists.
        return player != null && prepared && player.isPlaying();
    }

    private void preparePlayer() {
        // One player is created lazily and reused for every row.
        if (player == null && context != null) {
            player = new MusicPlayer(context);
            player.setProgressListener((player, progress) -> {
                // Keeps playback inside the range: progress before rangeStart jumps to it, and
                // reaching rangeEnd jumps back to rangeStart and pauses. For example, with a range
                // of 2000 to 8000, progress 8000 seeks to 2000 and pauses. Each tick then
                // refreshes the selected row's seek bar with payload 1.
                playProgress = Utils.s2ms(progress);
                if (playProgress < rangeStart) {
                    seekPlayer(rangeStart);
                } else if (playProgress >= rangeEnd) {
                    seekPlayer(rangeStart);
                    pausePlayback();
                }
                notifyItemChanged(selectedPosition, 1);
            });
        }
        if (player != null) {
            // Each call stops the current track. A new one is loaded only when the selected row's
            // file exists locally, and loading resets rangeEnd and totalDuration to the player's
            // length.
            player.stop();
            if (selectedPosition >= 0 && selectedPosition < musicDataList.size()) {
                MusicData musicData = (MusicData) musicDataList.get(selectedPosition);
                if (musicData.isLocalFileExist()) {
                    player.reset();
                    player.setDataSource(musicData.getLocalPath());
                    player.build();
                    rangeEnd = Utils.s2ms(player.getDuration());
                    totalDuration = rangeEnd;
                    prepared = true;
                }
            }
        }
    }

    private void startPlayback() {
        // Start, pause and stop do nothing before a track is loaded, and each refreshes only the
        // selected row's play icon with payload 2.
        if (player != null && prepared) {
            player.start();
            notifyItemChanged(selectedPosition, 2);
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

    private void seekPlayer(int position) {
        if (player != null && prepared) {
            // Range values are converted with Utils.ms2s before seeking, the reverse of the
            // conversion applied to progress.
            player.seekTo(Utils.ms2s(position));
        }
    }

    public void release() {
        Objects.toString(player);
        toString();

        // Call this when the adapter is no longer used: it cancels downloads and frees the player,
        // and a later preparePlayer builds a new one.
        clearDownloads();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public final void bindSoundItem(SoundItemHolder holder, MusicData musicData, int position) {
        holder.nameView.setVisibility(View.VISIBLE);
        holder.durationView.setVisibility(View.VISIBLE);
        // Name and duration are made visible again because a placeholder bind may have hidden them
        // on this recycled holder.
        holder.nameView.setText(musicData.getName3());
        holder.durationView.setText(DateTimeUtils.formatDuration(musicData.getDuration()));
        holder.icon.setImageResource(R.drawable.vecommon_music_icon);
        holder.collectIcon.setVisibility(View.GONE);
        if (musicData.isLocalFileExist()) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.downStateIcon.setVisibility(View.GONE);
            // Adding pauses the preview first, then reports this position and its data to the item
            // click listener.
            holder.addButton.setOnClickListener(v -> {
                pausePlayback();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, getMusicData(position));
                }
            });
            // Only the selected row shows the preview controls.
            if (position == selectedPosition) {
                holder.previewLayout.setVisibility(View.VISIBLE);
                holder.playStateIcon.setImageResource(isPlayerPlaying() ? R.drawable.vecommon_edit_music_pause : R.drawable.vecommon_edit_music_play);
                holder.playStateIcon.setOnClickListener(view -> {
                    // If this row's track was the last one started from the icon, the icon toggles
                    // between play and pause. Otherwise the track is reloaded and started, and the
                    // row becomes lastSelected.
                    if (lastSelected == selectedPosition) {
                        if (isPlayerPlaying()) {
                            pausePlayback();
                        } else {
                            startPlayback();
                        }
                    } else {
                        preparePlayer();
                        startPlayback();
                        lastSelected = selectedPosition;
                    }
                });
                // The seek bar gets the MusicData duration and the current range, and its progress
                // starts over.
                holder.rangeSeekBar.setDuration((int) musicData.getDuration());
                holder.rangeSeekBar.setHandleValue(rangeStart, rangeEnd);
                holder.rangeSeekBar.resetProgress();
                holder.rangeSeekBar.setAutoScroll();
                holder.rangeSeekBar.canTouchRight();

                holder.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(int type) {
                        seekPlayer(rangeStart);
                        if (wasPlaying) {
                            startPlayback();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(int type) {
                        // Pausing during a drag means the range can change without the progress
                        // listener seeking against half-set values.
                        wasPlaying = isPlayerPlaying();
                        pausePlayback();
                    }

                    @Override
                    public void onRangeChanged(RangeSeekBar bar, int start, int end) {
                        // Handle moves write straight into the shared range, which the progress
                        // listener then enforces.
                        rangeStart = start;
                        rangeEnd = end;
                    }
                });
            } else {
                holder.previewLayout.setVisibility(View.GONE);
            }
        } else {
            // Rows without a local file show the download icon, hide the preview and drop any add
            // listener left on a recycled holder.
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.addButton.setOnClickListener(null);
            holder.downStateIcon.setVisibility(View.VISIBLE);
            holder.previewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a callback for the position that becomes selected, on top of the item click that the
     * add button sends.
     */
    public interface ItemClickListener<E> extends OnItemClickListener<E> {
        void onPositionSelected(int position);
    }

    public static class SoundItemHolder extends SoundHolder {
        public ImageView icon;
        public ImageView collectIcon;
        public Button addButton;
        public ImageView downStateIcon;
        public TextView nameView;
        public TextView durationView;
        public ImageView playStateIcon;
        public ExpRangeSeekBar rangeSeekBar;
        public RelativeLayout previewLayout;

        /**
         * Looks up each child view once per holder.
         */
        public SoundItemHolder(View view) {
            super(view);
            icon = (ImageView) Utils.findViewById(view, com.dalrivio.music.R.id.icon);
            collectIcon = (ImageView) Utils.findViewById(view, com.dalrivio.music.R.id.ivCollect);
            addButton = (Button) Utils.findViewById(view, com.dalrivio.music.R.id.item_add);
            downStateIcon = (ImageView) Utils.findViewById(view, com.dalrivio.music.R.id.down_state);
            nameView = (TextView) Utils.findViewById(view, com.dalrivio.music.R.id.name);
            durationView = (TextView) Utils.findViewById(view, com.dalrivio.music.R.id.duration);
            playStateIcon = (ImageView) Utils.findViewById(view, com.dalrivio.music.R.id.play_state);
            rangeSeekBar = (ExpRangeSeekBar) Utils.findViewById(view, com.dalrivio.music.R.id.seek);
            previewLayout = (RelativeLayout) Utils.findViewById(view, com.dalrivio.music.R.id.rl_preview);
        }
    }

    /**
     * Base holder type that the adapter is declared with.
     */
    public static class SoundHolder extends RecyclerView.ViewHolder {
        public SoundHolder(View view) {
            super(view);
        }
    }
}
