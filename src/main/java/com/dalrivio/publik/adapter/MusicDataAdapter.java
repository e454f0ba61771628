/*
 * Shows a list of music entries in which one row at a time can be selected to download, preview
 * and trim a track before adding it. Tapping a name sets selectedPosition and pendingStart and
 * refreshes the list. The selected row's next bind then either starts a download or builds the
 * shared MusicPlayer through setupPlayer and starts it. The player's progress callback stores a
 * ratio and requests payload binds that only move the seek bar, while the range seek bar rewrites
 * the shared progress and rangeEnd fields that playback restarts from. The add button releases the
 * player and hands the chosen path, name and range to a listener or a local broadcast.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.MusicPlayer;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.model.MusicItems;
import com.dalrivio.publik.model.MyMusicInfo;
import com.pelvovik.model.WebMusicInfo;
import com.dalrivio.camera.ui.CircleProgressBarView;
import com.dalrivio.music.widget.ExpRangeSeekBar;
import com.dalrivio.music.widget.RangeSeekBar;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicDataAdapter extends BaseRVAdapter<MusicDataAdapter.MusicDataHolder> {

    /**
     * One player shared by all rows. setupPlayer creates it lazily and releasePlayer sets it back
     * to null, so uses outside setupPlayer check for null first.
     */
    private MusicPlayer musicPlayer;
    /**
     * Length of the track being previewed, read from its WebMusicInfo; setupPlayer clamps the
     * range end to it.
     */
    private int duration;
    /**
     * Start of the selected range. It is added to the scaled playback ratio to place the seek
     * bar's progress mark, so the mark is measured from the range start rather than from zero.
     */
    private int progress;
    /**
     * End of the selected range. It holds 10000 until a downloaded track sets it to its duration,
     * and each new seek-bar listener starts from whatever value it holds at bind time.
     */
    private int rangeEnd = 10000;

    private Context context;
    /**
     * Value of selectedPosition meaning no row is selected.
     */
    private final int noSelection = -1;

    /**
     * Appends to pendingNodes, not nodes, so the displayed list and item count do not change;
     * clear() empties it.
     */
    public void addNode(MyMusicAdapter.TreeNode node) {
        if (pendingNodes != null) {
            pendingNodes.add(node);
        }
    }

    /**
     * Rows currently shown. setData replaces the contents as a whole, and item positions index
     * into this list.
     */
    private ArrayList<MyMusicAdapter.TreeNode> nodes = new ArrayList<>();
    private ArrayList<MyMusicAdapter.TreeNode> pendingNodes = new ArrayList<>();

    /**
     * Looks up each row view once when the row is inflated, so binds only reuse the cached
     * references.
     */
    public class MusicDataHolder extends RecyclerView.ViewHolder {
        private FrameLayout contentLayout;
        private TextView durationText;
        private TextView nameText;
        private Button addButton;
        private FrameLayout barLayout;
        private FrameLayout downloadLayout;
        private ImageView downloadIcon;
        private CircleProgressBarView progressBar;
        private ExpRangeSeekBar rangeSeekBar;
        private ImageView playPauseIcon;

        private MusicDataHolder(View itemView) {
            super(itemView);
            contentLayout = (FrameLayout) itemView.findViewById(R.id.mymusic_item_content);
            barLayout = itemView.findViewById(R.id.frBar);
            durationText = (TextView) itemView.findViewById(R.id.duration);
            nameText = (TextView) itemView.findViewById(R.id.songname);
            addButton = (Button) itemView.findViewById(R.id.item_add);
            playPauseIcon = (ImageView) itemView.findViewById(R.id.iv_select_music_state);
            downloadLayout = itemView.findViewById(R.id.music_down_layout);
            downloadIcon = (ImageView) itemView.findViewById(R.id.music_state);
            progressBar = (CircleProgressBarView) itemView.findViewById(R.id.music_pbar);
            rangeSeekBar = (ExpRangeSeekBar) itemView.findViewById(R.id.mrangseekbar);
        }
    }

    /**
     * Extension passed to DownLoadUtils for every downloaded track.
     */
    private final String audioFormat = "mp3";

    public MusicDataAdapter(Context context, RequestManager requestManager) {
        mGlideRequestManager = requestManager;
        this.context = context;
    }

    private SoundSelectionFragment.OnSelectionListener selectionListener;

    private int focusPosition = -1;
    private MyMusicAdapter.TreeNode playingNode;
    private String sourceTag = "";
    private boolean playPending = false;

    /**
     * Set when a row becomes selected, and consumed by the next full bind of that row to start
     * playback. It stays set while the track is still downloading, so a later bind can start it.
     */
    private boolean pendingStart = false;

    /**
     * With a payload, as posted by the progress callback, only the seek bar's progress mark is
     * updated, so text, listeners and player state are not rebound on every tick. An empty payload
     * list falls back to the full bind.
     */
    @Override
    public void onBindViewHolder(final MusicDataHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        holder.rangeSeekBar.setProgress(progress + Utils.scaleProgress(progressRatio));
    }

    /**
     * Last fraction reported by the player's progress listener, reused by payload binds.
     */
    private float progressRatio = 0;

    /**
     * Full bind. It hides the content for type 1 nodes, fills in name and duration, and handles a
     * pending start for the selected row. It then attaches click and range listeners that close
     * over this position.
     */
    @Override
    public void onBindViewHolder(final MusicDataHolder holder, final int position) {
        final MyMusicAdapter.TreeNode node = nodes.get(position);
        // Nodes of type 1 keep their item slot but show no content.
        if (node.type == 1) {
            holder.contentLayout.setVisibility(View.GONE);
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            final MyMusicInfo musicInfo = node.musicInfo;
            holder.nameText.setText(musicInfo.getWebInfo().getName());

            musicInfo.getWebInfo().refresh();
            long duration1 = musicInfo.getWebInfo().getDuration();
            // A non-positive duration means it is not known yet. It is then read from the file on
            // a worker thread, but only when a local path exists.
            if (duration1 > 0) {
                holder.durationText.setText(DateTimeUtils.formatDuration(duration1));
            } else {
                if (!TextUtils.isEmpty(musicInfo.getWebInfo().getPath())) {
                    ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                        long duration = 0;

                        @Override
                        public void onBackground() {
                            duration = MusicItems.getDurationFromPath(musicInfo.getWebInfo().getPath());
                        }

                        @Override
                        public void onEnd() {
                            super.onEnd();
                            // The result is stored on the WebMusicInfo, so later binds take the
                            // direct branch above.
                            musicInfo.getWebInfo().setDuration(duration);
                            // The holder may have been recycled for another row while the lookup
                            // ran, so the text is written only if it still shows this position.
                            if (holder.getAdapterPosition() == position) {
                                holder.durationText.setText(DateTimeUtils.formatDuration(duration));
                            }
                        }
                    });
                }
            }

            // Only the selected row shows the add button and the bar.
            if (selectedPosition == position) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.barLayout.setVisibility(View.VISIBLE);
                if (pendingStart) {
                    WebMusicInfo webMusicInfo = nodes.get(position).musicInfo.getWebInfo();
                    // The shared player is stopped and reset before the newly selected track is
                    // loaded.
                    if (musicPlayer != null) {
                        if (musicPlayer.isPlaying()) {
                            musicPlayer.stop();
                        }
                        musicPlayer.reset();
                    }
                    webMusicInfo.refresh();
                    // A track that is not downloaded shows the progress ring and returns early.
                    // pendingStart stays true, so playback starts on a later bind of this row once
                    // the file is present.
                    if (!webMusicInfo.isDownloaded()) {
                        holder.downloadLayout.setVisibility(View.VISIBLE);
                        downloadMusic(holder, position, webMusicInfo);
                        return;
                    } else {
                        holder.downloadLayout.setVisibility(View.GONE);
                        // For a downloaded track the whole file is selected, with rangeEnd
                        // matching; a duration of 30000 gives range 0–30000 and
                        // setupPlayer(holder, context, 0, 30000).
                        duration = (int) webMusicInfo.getDuration();
                        holder.rangeSeekBar.setDuration(duration);
                        rangeEnd = duration;
                        holder.rangeSeekBar.setRange(0, duration);
                        holder.rangeSeekBar.pauseTracking();
                        holder.rangeSeekBar.resetPosition();
                        holder.rangeSeekBar.redraw();
                        // playingNode must be set before setupPlayer, which reads the path and
                        // duration from it.
                        playingNode = node;
                        setupPlayer(holder, context, 0, duration);
                        musicPlayer.start();
                        // pendingStart is cleared only after playback starts, so the start happens
                        // once per selection.
                        pendingStart = false;
                    }
                }
                if (musicPlayer != null && musicPlayer.isPlaying()) {
                    holder.playPauseIcon.setImageResource(R.drawable.vepub_edit_music_pause);
                }
            } else {
                holder.addButton.setVisibility(View.GONE);
                holder.playPauseIcon.setImageResource(R.drawable.vepub_edit_music_play);
                holder.barLayout.setVisibility(View.GONE);
            }
        }
        // Tapping the name toggles selection. A new row becomes selected with a pending start,
        // while tapping the selected row again deselects it and pauses. notifyDataSetChanged then
        // rebinds all rows so the previous selection collapses.
        holder.nameText.setOnClickListener(v -> {
            if (selectedPosition != position) {
                selectedPosition = position;
                pendingStart = true;
            } else {
                selectedPosition = noSelection;
                if (musicPlayer != null) {
                    musicPlayer.pause();
                }
                holder.playPauseIcon.setImageResource(R.drawable.vepub_edit_music_play);
            }
            notifyDataSetChanged();
        });

        // Toggles the shared player, and does nothing before a player has been created.
        holder.playPauseIcon.setOnClickListener(v -> {
            if (musicPlayer == null) {
                return;
            }
            if (musicPlayer.isPlaying()) {
                holder.playPauseIcon.setImageResource(R.drawable.vepub_edit_music_play);
                musicPlayer.pause();
            } else {
                musicPlayer.start();
                holder.playPauseIcon.setImageResource(R.drawable.vepub_edit_music_pause);
            }
        });

        // Adding ends the preview. The selection is cleared, the range listener detached and the
        // player released, and only then is the chosen range read from the seek bar and
        // dispatched.
        holder.addButton.setOnClickListener(v -> {
            selectedPosition = noSelection;
            holder.rangeSeekBar.setOnRangeSeekBarChangeListener(null);
            releasePlayer();
            WebMusicInfo webInfo = nodes.get(position).musicInfo.getWebInfo();
            // The seek bar's selected min and max become the clip's start and end, alongside the
            // full track duration.
            AudioMusicInfo musicInfo = new AudioMusicInfo(webInfo.getPath(), webInfo.getName(), (int) (long) holder.rangeSeekBar.getSelectedMinValue(), (int) (long) holder.rangeSeekBar.getSelectedMaxValue(), (int) webInfo.getDuration());
            dispatchSelection(musicInfo);
            notifyDataSetChanged();
        });

        // Each bind installs a new listener. Its value2 starts from rangeEnd at that moment and
        // value tracks the range start.
        holder.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            int value = 0;
            int value2 = rangeEnd;

            // Moving the start restarts playback from the new start to the current end, and the
            // icon switches to pause.
            @Override
            public void onStartChanged(int v) {
                value = v;
                progress = value;
                setupPlayer(holder, context, value, value2);
                musicPlayer.start();
                holder.playPauseIcon.setImageResource(R.drawable.vepub_edit_music_pause);
            }

            // Releasing the thumb pauses playback and stops the seek bar tracking.
            @Override
            public void onStopChanged(int v) {
                holder.playPauseIcon.setImageResource(R.drawable.vepub_edit_music_play);
                holder.rangeSeekBar.pauseTracking();
                pauseMusic();
            }

            // Only records both ends, in the listener and in the shared fields, so the next
            // restart and progress updates use them.
            @Override
            public void onRangeChanged(RangeSeekBar rangeSeekBar, int value1, int value2) {
                value = value1;
                progress = value1;
                this.value2 = value2;
                rangeEnd = value2;
            }
        });
    }

    @Override
    public MusicDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vepub_music_data_item, parent, false);
        return new MusicDataHolder(view);
    }

    /**
     * Clears the selection and fully disposes of the player. Listeners are detached first, so the
     * progress, prepared and completion callbacks, which touch a row's views, are not kept with
     * it. The next setupPlayer then creates a new player.
     */
    public void releasePlayer() {
        selectedPosition = noSelection;
        if (musicPlayer != null) {
            musicPlayer.setOnCompletionListener(null);
            musicPlayer.setProgressListener(null);
            musicPlayer.setOnPreparedListener(null);
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * URLs with a download in flight. A URL is added once its download is started and removed on
     * finish or cancel, so repeated binds do not start the same download twice.
     */
    private ArrayList downloadingUrls = new ArrayList<>();

    /**
     * 音效下载
     */
    private void downloadMusic(final MusicDataHolder holder, int position, final WebMusicInfo webInfo) {
        // Nothing happens without a URL. With no network a toast is shown and no download is
        // started.
        if (webInfo != null && !TextUtils.isEmpty(webInfo.getUrl())) {
            int networkInfo = CoreUtils.checkNetworkInfo(context);
            if (networkInfo == 0) {
                SysAlertDialog.showToastRes(context, 0, R.string.please_check_network, 0);
                return;
            }
            if (downloadingUrls == null) {
                downloadingUrls = new ArrayList();
            }
            if (!downloadingUrls.contains(webInfo.getUrl())) {
                // The URL's hashCode serves as the download id.
                DownLoadUtils downLoadUtils = new DownLoadUtils(context, webInfo.getUrl().hashCode(), webInfo.getUrl(), audioFormat);
                downLoadUtils.setMethod(false);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
                // The ring starts at 1 so it is visible before the first progress callback.
                holder.progressBar.setProgress(1);
                downLoadUtils.DownFile(new IDownFileListener() {
                    @Override
                    public void onProgress(long maxSize, int progress) {
                        holder.progressBar.setProgress(progress);
                        if (holder.progressBar.getVisibility() != View.VISIBLE) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void Canceled(long len) {
                        // Removing the URL on cancel lets a later bind start the download again.
                        if (downloadingUrls != null) {
                            downloadingUrls.remove(webInfo.getUrl());
                        }
                    }

                    /**
                     * 下载成功
                     */
                    @Override
                    public void Finished(long len, String downLoadVDFilePath) {
                        File targetFile = new File(webInfo.getPath());
                        File tmpFile = new File(downLoadVDFilePath);
                        // If the download landed somewhere other than the track's path, the target
                        // is deleted, the temporary file is copied over and then removed. If the
                        // paths match, nothing is moved.
                        if (!TextUtils.equals(downLoadVDFilePath, targetFile.getAbsolutePath())) {
                            FileUtils.deleteAll(targetFile);
                            FileUtils.syncCopyFile(tmpFile, targetFile, null);
                            tmpFile.delete();
                        }
                        // The row then shows its add button; playback is not started here.
                        holder.downloadLayout.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.addButton.setVisibility(View.VISIBLE);
                        if (downloadingUrls != null) {
                            downloadingUrls.remove(webInfo.getUrl());
                        }
                    }
                });
                downloadingUrls.add(webInfo.getUrl());
            }
        }
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    public void setSoundListener(SoundSelectionFragment.OnSelectionListener l) {
        this.selectionListener = l;
    }

    /**
     * Copies the given nodes rather than keeping the caller's list, so later changes to that list
     * do not reach the adapter.
     */
    public void setData(ArrayList<MyMusicAdapter.TreeNode> nodes, String sourceTag) {
        this.nodes.clear();
        this.nodes.addAll(nodes);
        this.sourceTag = sourceTag;
        this.focusPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Stops the player without releasing it and empties both node lists.
     */
    public void clear() {
        focusPosition = -1;
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
        nodes.clear();
        pendingNodes.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears the selection and stops the player but keeps it for reuse, unlike releasePlayer,
     * which releases it. No refresh is issued.
     */
    public void stopPlayback() {
        playPending = false;
        selectedPosition = noSelection;
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    /**
     * Pauses only when the player is actually playing, so a stopped or absent player is left as it
     * is.
     */
    private void pauseMusic() {
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
    }

    private final RequestManager mGlideRequestManager;

    /**
     * Reuses the shared player after stop and reset, or creates one, then loads playingNode's file
     * limited to startTime..endTime. The end is clamped to the track duration: startTime 2000,
     * endTime 15000 and duration 12000 give a range from 2000 to 12000, each passed through
     * MiscUtils.ms2s. If playingNode, its info or its path is missing, the player is left reset
     * with no source.
     */
    private void setupPlayer(MusicDataHolder holder, Context context, int startTime, int endTime) {
        if (musicPlayer == null) {
            musicPlayer = new MusicPlayer(context);
        } else {
            musicPlayer.stop();
            musicPlayer.reset();
        }
        if (playingNode != null) {
            MyMusicInfo musicInfo = playingNode.musicInfo;
            if (musicInfo != null) {
                String path = musicInfo.getWebInfo().getPath();
                if (!TextUtils.isEmpty(path)) {
                    duration = (int) musicInfo.getWebInfo().getDuration();
                    // The shared range fields are updated here so the callbacks below read the
                    // range being played.
                    this.progress = startTime;
                    this.rangeEnd = endTime;
                    musicPlayer.setDataSource(path);
                    musicPlayer.setTimeRange(MiscUtils.ms2s(startTime), MiscUtils.ms2s(Math.min(endTime, duration)));
                    musicPlayer.build();
                    // Each tick stores the ratio and moves this holder's mark. It also posts a
                    // payload change for the selected row so the payload bind redraws it.
                    musicPlayer.setProgressListener(new MusicPlayer.OnProgressListener() {
                        @Override
                        public void onProgress(MusicPlayer player, float progress) {
                            progressRatio = progress;
                            holder.rangeSeekBar.setProgress(MusicDataAdapter.this.progress + Utils.scaleProgress(progress));
                            notifyItemChanged(selectedPosition, 0);
                        }
                    });
                    // Once the player is prepared, the seek bar is reset to the current range and
                    // playback starts.
                    musicPlayer.setOnPreparedListener(new MusicPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MusicPlayer player) {
                            holder.rangeSeekBar.setDuration(duration);
                            holder.rangeSeekBar.setRange(progress, rangeEnd);
                            holder.rangeSeekBar.resetPosition();
                            holder.rangeSeekBar.redraw();
                            holder.rangeSeekBar.pauseTracking();
                            if (musicPlayer != null) {
                                musicPlayer.start();
                            }
                            holder.playPauseIcon.setImageResource(R.drawable.vepub_edit_music_pause);
                        }
                    });
                    // At the end, the player seeks back to 0, the bar is reset to the range and
                    // the icon returns to play, followed by a full refresh.
                    musicPlayer.setOnCompletionListener(new MusicPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MusicPlayer player) {
                            if (musicPlayer != null) {
                                musicPlayer.seekTo(0.0F);
                            }
                            holder.rangeSeekBar.setRange(progress, rangeEnd);
                            holder.rangeSeekBar.pauseTracking();
                            holder.playPauseIcon.setImageResource(R.drawable.vepub_edit_music_play);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * A registered listener takes the result. Otherwise it is sent as a local broadcast with
     * action "item_add" and extra "content_string".
     */
    private void dispatchSelection(AudioMusicInfo musicInfo) {
        if (selectionListener != null) {
            selectionListener.onSelected(musicInfo);
        } else {
            Intent intent = new Intent("item_add");
            intent.putExtra("content_string", musicInfo);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
