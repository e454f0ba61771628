/*
 * Lists downloadable music as rows plus one trailing footer row that reports paging state, and
 * lets the user download a track, preview it and pick it. A row whose file is not on the device
 * shows a download control: startDownload marks the row, DownLoadUtils fetches the file, and the
 * callbacks record the local path or a failure before redrawing. Selecting a downloaded row loads
 * its file into the one shared MusicPlayer. The preview area's range seek bar sets startPosition
 * and endPosition, and the player's progress listener enforces them. Partial redraws use payload
 * tags: 1 for playback progress, 2 for the play/pause icon, 3 for the footer and 4 for a single
 * row's download state.
 */
package com.dalrivio.lite.adapter;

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
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.helper.PathUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.pelvovik.model.WebMusicInfo;
import com.dalrivio.music.widget.ExpRangeSeekBar;
import com.dalrivio.music.widget.RangeSeekBar;
import com.pelvovik.utils.DateTimeUtils;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class SoundAdapter extends BaseRVAdapter<SoundAdapter.SoundHolder> {

    public final Context context;
    /**
     * Rows in display order. The item count is one more than this to make room for the footer.
     */
    public final ArrayList<WebMusicInfo> musicInfos = new ArrayList<>();
    /**
     * Positions of rows being downloaded, kept as strings. startDownload allows at most 10 of them
     * at a time.
     */
    public final ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * Positions whose last download failed. They show a retry icon until a later download of that
     * row finishes.
     */
    public final ArrayList<String> failedIds = new ArrayList<>();

    public MusicPlayer player;
    /**
     * Set once preparePlayer has loaded an existing file. Every playback helper does nothing until
     * then.
     */
    public boolean prepared = false;
    /**
     * Whether playback was running when a seek bar drag began, so playback can resume when the
     * drag ends.
     */
    public boolean wasPlaying;
    /**
     * Last position reported by the player listener, compared directly with startPosition and
     * endPosition.
     */
    public int progress;
    /**
     * Preview range bounds. Selecting a row resets them to 0 and the track's duration, and the
     * seek bar's range listener updates them.
     */
    public int startPosition = 0;
    public int endPosition = -1;
    public int duration = 0;
    public RequestManager glideManager;
    /**
     * Footer state that the footer row draws from, both on full binds and on payload 3.
     */
    public FootLoading footLoading = FootLoading.LOADING;
    /**
     * Row the play button last loaded and started. It is compared with selectedPosition to choose
     * between toggling and loading a new file.
     */
    public int playingIndex = -1;
    /**
     * Bumped whenever the rows are replaced; download callbacks started for older rows are
     * ignored.
     */
    private int listVersion = 0;

    public SoundAdapter(Context context, RequestManager glideManager) {
        className = this.toString();
        this.context = context;
        this.glideManager = glideManager;
    }

    /**
     * Replacing the rows always stops playback and clears the selection. Example: with 20 rows
     * shown, a list of 40 whose first 20 equal them counts as a further page and keeps the
     * download and failure marks. A list of 15, a different first 20, or null clears the marks and
     * bumps listVersion. With no rows shown, the empty prefix always matches, so nothing is
     * cleared.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setMusicInfos(ArrayList<WebMusicInfo> musicInfos) {
        stopPlaying();
        selectedPosition = -1;
        // Download marks are keyed by position: they are dropped when the rows change, but not
        // when a further page is appended behind the rows already shown.
        if (musicInfos == null || musicInfos.size() < this.musicInfos.size()
                || !musicInfos.subList(0, this.musicInfos.size()).equals(this.musicInfos)) {
            // Bumping the version makes callbacks from downloads started earlier return without
            // touching the new rows.
            listVersion++;
            downloadingIds.clear();
            failedIds.clear();
        }
        // The given list is copied, not kept, so later changes the caller makes to it do not reach
        // the adapter.
        this.musicInfos.clear();
        if (musicInfos != null && musicInfos.size() > 0) {
            this.musicInfos.addAll(musicInfos);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for positions outside the rows, the footer position
     * included.
     */
    public WebMusicInfo getMusicInfo(int position) {
        if (position >= 0 && position < musicInfos.size()) {
            return musicInfos.get(position);
        }
        return null;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public int getStartOffset() {
        return startPosition;
    }

    @Override
    public int getItemCount() {
        return musicInfos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 rows the count is 4. Position 3 gives index 4, which is not below the
        // count, so it is the footer (type 1), while positions 0 to 2 give type 0.
        int index = position + 1;
        if (index >= getItemCount()) {
            return 1;//FOOT ITEM
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull SoundHolder holder, int position, @NonNull List<Object> payloads) {
        // Without a payload, binding is left to the superclass version of this method.
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        if (holder instanceof SoundItemHolder) {
            SoundItemHolder itemHolder = (SoundItemHolder) holder;

            if (payloads.size() <= 0) {
                onBindViewHolder(holder, position);
                return;
            }

            // Only the first payload is read. RecyclerView may merge several pending payloads into
            // one list, and the later ones are then ignored.
            int tag = (int) payloads.get(0);
            if (tag == 1) {
                // Tag 1 is sent on each player progress tick. It moves the seek bar and restores
                // the play icon once playback has stopped, for example after reaching the range
                // end.
                itemHolder.seekBar.setProgress(progress);
                if (!isPlaying()) {
                    itemHolder.playStateView.setImageResource(com.dalrivio.lite.R.drawable.veliteuisdk_tool_btn_edit_play);
                }
            } else if (tag == 2) {
                // Tag 2 follows start, pause and stop, and only swaps the play/pause icon.
                itemHolder.playStateView.setImageResource(isPlaying() ? com.dalrivio.lite.R.drawable.veliteuisdk_tool_btn_edit_pause : com.dalrivio.lite.R.drawable.veliteuisdk_tool_btn_edit_play);
            } else if (tag == 4) {
                // Tag 4 redraws the row's controls. It is sent when a download is marked as
                // started.
                bindSoundItem(itemHolder, getMusicInfo(position), position);
            }
        } else if (holder instanceof SoundFootHolder) {
            SoundFootHolder footHolder = (SoundFootHolder) holder;
            // Tag 3 redraws the footer from footLoading. Only LOADING_NO shows its prompt, and the
            // progress bar stays hidden in every state.
            if (payloads.size() > 0 && (int) payloads.get(0) == 3) {
                if (footLoading == FootLoading.LOADING) {
                    footHolder.progressBar.setVisibility(View.GONE);
                    footHolder.promptView.setVisibility(View.GONE);
                    footHolder.promptView.setText(R.string.up_load_more);
                } else if (footLoading == FootLoading.LOADING_ING) {
                    footHolder.progressBar.setVisibility(View.GONE);
                    footHolder.promptView.setVisibility(View.GONE);
                    footHolder.promptView.setText(R.string.loading);
                } else if (footLoading == FootLoading.LOADING_NO) {
                    footHolder.progressBar.setVisibility(View.GONE);
                    footHolder.promptView.setVisibility(View.VISIBLE);
                    footHolder.promptView.setText(R.string.already_bottom);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SoundHolder holder, int position) {
        if (holder instanceof SoundItemHolder) {
            SoundItemHolder itemHolder = (SoundItemHolder) holder;

            WebMusicInfo musicInfo = musicInfos.get(position);
            // A null entry hides the row's content instead of binding it, and the click position
            // is not updated for that row.
            if (musicInfo == null) {
                itemHolder.previewLayout.setVisibility(View.GONE);
                itemHolder.addButton.setVisibility(View.INVISIBLE);
                itemHolder.downStateView.setVisibility(View.GONE);
                itemHolder.nameView.setVisibility(View.INVISIBLE);
                itemHolder.durationView.setVisibility(View.INVISIBLE);
                return;
            }

            ((BaseItemClickListener) itemHolder.itemView.getTag()).setPosition(position);
            // The view's tag holds the row's click listener, and its position was updated just
            // above so clicks report this row.
            bindSoundItem(itemHolder, musicInfo, position);

        } else if (holder instanceof SoundFootHolder) {
            SoundFootHolder footHolder = (SoundFootHolder) holder;
            // Same footer drawing as the payload-3 path, used on full binds.
            if (footLoading == FootLoading.LOADING) {
                footHolder.progressBar.setVisibility(View.GONE);
                footHolder.promptView.setVisibility(View.GONE);
                footHolder.promptView.setText(R.string.up_load_more);
            } else if (footLoading == FootLoading.LOADING_ING) {
                footHolder.progressBar.setVisibility(View.GONE);
                footHolder.promptView.setVisibility(View.GONE);
                footHolder.promptView.setText(R.string.loading);
            } else if (footLoading == FootLoading.LOADING_NO) {
                footHolder.progressBar.setVisibility(View.GONE);
                footHolder.promptView.setVisibility(View.VISIBLE);
                footHolder.promptView.setText(R.string.already_bottom);
            }
        }
    }

    @NonNull
    @Override
    public SoundHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 rows get one click listener per view, stored as the tag. Type 1 is the footer,
        // and any other type falls back to a plain holder on the footer layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.dalrivio.lite.R.layout.velite_item_sound, parent, false);

            BaseItemClickListener baseItemClickListener = new BaseItemClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on a row whose download is running are ignored.
                    if (downloadingIds.contains(String.valueOf(position))) {
                        return;
                    }
                    // Clicking the selected row deselects it and stops playback. The full refresh
                    // then collapses its preview area.
                    if (position == selectedPosition) {
                        selectedPosition = -1;
                        stopPlaying();
                        notifyDataSetChanged();
                    } else {
                        // Selecting another row resets the preview range to the whole track and
                        // loads the row's file into the player without starting it. All rows are
                        // redrawn so the old preview closes and the new one opens, and an
                        // ItemClickListener is told of the selection.
                        selectedPosition = position;

                        WebMusicInfo info = musicInfos.get(selectedPosition);
                        startPosition = 0;
                        endPosition = (int) info.getDuration();

                        preparePlayer();
                        notifyDataSetChanged();

                        if (listener instanceof ItemClickListener) {
                            ((ItemClickListener) listener).onItemSelected(position);
                        }
                    }
                }
            };
            view.setOnClickListener(baseItemClickListener);
            view.setTag(baseItemClickListener);
            return new SoundItemHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.dalrivio.lite.R.layout.velite_item_foot, parent, false);
            return new SoundFootHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.dalrivio.lite.R.layout.velite_item_foot, parent, false);
            return new SoundHolder(view);
        }
    }

    /**
     * Rows whose file exists show the add button, which stops playback and reports the row and its
     * item to the listener. Other rows show the download control with a loading, retry or plain
     * icon, and return before the preview section so it stays hidden.
     */
    public final void bindSoundItem(SoundItemHolder holder, WebMusicInfo musicInfo, int position) {
        holder.nameView.setText(musicInfo.getMusicName());
        holder.durationView.setText(DateTimeUtils.formatTime(musicInfo.getDuration()));

        // The file counts as present if either the row's flag or a disk check of its local path
        // says so.
        if (musicInfo.isExists() || FileUtils.isExist(context, musicInfo.getLocalPath())) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.downStateView.setVisibility(View.GONE);
            holder.addButton.setOnClickListener(v -> {
                stopPlaying();
                if (listener != null) {
                    listener.onItemClick(position, getMusicInfo(position));
                }
            });
        } else {
            holder.addButton.setVisibility(View.GONE);
            holder.downStateView.setVisibility(View.VISIBLE);
            holder.previewLayout.setVisibility(View.GONE);
            // The loading mark is checked first, so a row retried after a failure shows the
            // loading animation while both marks are set.
            if (downloadingIds.contains(String.valueOf(position))) {
                GlideUtils.loadResourceCropped(glideManager, holder.downStateView, com.dalrivio.lite.R.drawable.gif_loading, 0);
            } else if (failedIds.contains(String.valueOf(position))) {
                holder.downStateView.setImageResource(com.dalrivio.lite.R.drawable.velite_ic_retry_gray);
            } else {
                holder.downStateView.setImageResource(com.dalrivio.lite.R.drawable.velite_down_btn);
            }
            holder.downStateView.setOnClickListener(v -> {
                // A tap while this row is already downloading is dropped inside startDownload.
                startDownload(position);
            });
            return;
        }

        // Only the selected downloaded row shows the preview area with its play button and range
        // seek bar.
        if (position == selectedPosition) {
            holder.previewLayout.setVisibility(View.VISIBLE);
            holder.playStateView.setImageResource(isPlaying() ? com.dalrivio.lite.R.drawable.veliteuisdk_tool_btn_edit_pause : com.dalrivio.lite.R.drawable.veliteuisdk_tool_btn_edit_play);
            holder.playStateView.setOnClickListener(v -> {
                // If the player already holds this row, the button toggles play and pause.
                // Otherwise the selected row's file is loaded and started, and playingIndex
                // records the row.
                if (playingIndex == selectedPosition) {
                    if (isPlaying()) pausePlaying();
                    else startPlaying();
                } else {
                    preparePlayer();
                    startPlaying();
                    playingIndex = selectedPosition;
                }
            });

            // The seek bar is rebuilt on each bind from the track duration and the current range,
            // so the range survives the many full refreshes.
            holder.seekBar.setDuration((int) musicInfo.getDuration());
            holder.seekBar.setHandleValue(startPosition, endPosition);
            holder.seekBar.resetProgress();
            holder.seekBar.setAutoScroll();
            holder.seekBar.canTouchRight();
            holder.seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(int pos) {
                    // Ending a drag seeks to the range start, and playback resumes only if it was
                    // running when the drag began.
                    seekPlayer(startPosition);
                    if (wasPlaying) startPlaying();
                }

                @Override
                public void onStartTrackingTouch(int pos) {
                    // Starting a drag records the play state and pauses, so the player does not
                    // run while the range moves.
                    wasPlaying = isPlaying();
                    pausePlaying();
                }

                @Override
                public void onRangeChanged(RangeSeekBar seekBar, int progressStart, int progressEnd) {
                    // New bounds take effect at the player's next progress tick, which seeks or
                    // pauses to stay inside them.
                    startPosition = progressStart;
                    endPosition = progressEnd;
                }
            });
        } else {
            holder.previewLayout.setVisibility(View.GONE);
        }
    }

    private boolean isPlaying() {
        // False until a file has been loaded, even if a player exists.
        return player != null && prepared && player.isPlaying();
    }

    private void preparePlayer() {
        // The player and its progress listener are created once and reused for every row.
        if (player == null && context != null) {
            player = new MusicPlayer(context);
            player.setProgressListener((player, timestamp) -> {
                progress = Utils.s2ms(timestamp);
                // Keeps playback inside the range. Example: with startPosition 2000 and
                // endPosition 5000, a tick at 1500 seeks to 2000. A tick at 5100 pauses, seeks
                // back to 2000, sets progress to 2000 and redraws all rows.
                if (progress < startPosition) {
                    seekPlayer(startPosition);
                } else if (progress >= endPosition) {
                    pausePlaying();

                    seekPlayer(startPosition);
                    progress = startPosition;

                    notifyDataSetChanged();
                }
                // Every tick also sends payload 1 to the selected row to move its seek bar.
                notifyItemChanged(selectedPosition, 1);
            });
        }
        if (player != null) {
            // The previous file stops before the selected one is loaded in its place.
            player.stop();

            if (selectedPosition >= 0 && selectedPosition < musicInfos.size()) {
                WebMusicInfo musicInfo = musicInfos.get(selectedPosition);
                // Existence is rechecked on disk. If the file is missing, nothing is loaded and
                // prepared keeps its previous value.
                musicInfo.checkExists();
                if (musicInfo.isExists()) {
                    player.reset();
                    player.setDataSource(musicInfo.getLocalPath());
                    player.build();

                    // duration is filled from the loaded file, while the preview range uses the
                    // duration stored in the row.
                    duration = Utils.s2ms(player.getDuration());

                    prepared = true;
                }
            }
        }
    }

    /**
     * This and the pause and stop helpers do nothing until prepared is set. Each sends payload 2
     * to the selected row so only its icon changes.
     */
    private void startPlaying() {
        if (player != null && prepared) {
            player.start();
            notifyItemChanged(selectedPosition, 2);
        }
    }

    public void pausePlaying() {
        if (player != null && prepared) {
            player.pause();
            notifyItemChanged(selectedPosition, 2);
        }
    }

    public void stopPlaying() {
        if (player != null && prepared) {
            player.stop();
            notifyItemChanged(selectedPosition, 2);
        }
    }

    private void seekPlayer(int value) {
        if (player != null && prepared) {
            // Positions are kept in the same units as progress and converted with Utils.ms2s
            // before seeking.
            player.seekTo(Utils.ms2s(value));
        }
    }

    public void startDownload(int position) {
        // 0：无网络
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network), Toast.LENGTH_SHORT).show();
        }
        // Requests for a row already downloading or outside the rows are dropped, and so are new
        // ones once 10 downloads are running.
        if (downloadingIds.contains(String.valueOf(position)) || position < 0 || position >= musicInfos.size())
            return;
        if (downloadingIds.size() >= 10) {
            return;
        }

        WebMusicInfo musicInfo = getMusicInfo(position);
        if (musicInfo != null) {
            // The row is marked before the download begins and redrawn with payload 4, so its
            // loading animation shows at once.
            downloadingIds.add(String.valueOf(position));
            notifyItemChanged(position, 4);

            String musicPath = musicInfo.getLocalPath();
            // A row without a local path gets one derived by PathUtils from its music URL.
            if (TextUtils.isEmpty(musicPath)) {
                musicPath = PathUtils.getMusicCopyPathByUrl(musicInfo.getMusicUrl());
            }
            downloadMusic(position, musicInfo.getMusicUrl(), musicPath);
        }
    }

    private void downloadMusic(int position, String url, String filePath) {
        // The current listVersion is captured so each callback can tell whether the rows were
        // replaced while it ran.
        final int version = listVersion;
        // The row position is passed as the download's id and comes back as the long position in
        // each callback.
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, filePath);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void Finished(long position, String filePath) {
                if (version != listVersion) return;
                handleDownloadFinished((int) position, filePath);
            }

            @Override
            public void onProgress(long id, int progress) {

            }

            @Override
            public void onFailed(long position, int status) {
                if (version != listVersion) return;
                // A failure records the row for the retry icon, without duplicates, and clears its
                // downloading mark.
                if (!failedIds.contains(String.valueOf(position))) {
                    failedIds.add(String.valueOf(position));
                }
                removeDownloading((int) position);
            }

            @Override
            public void Canceled(long position) {
                if (version != listVersion) return;
                removeDownloading((int) position);
            }
        });
    }

    /**
     * A finished download stores the file path on the row and clears both marks. If no row is
     * selected, the finished row becomes selected and its file is loaded, with the range reset to
     * the whole track. A position outside the rows only has its mark cleared.
     */
    private void handleDownloadFinished(int position, String filePath) {
        if (position < 0 || position >= musicInfos.size()) {
            removeDownloading(position);
            return;
        }
        WebMusicInfo info = musicInfos.get(position);
        info.setLocalPath(filePath);
        info.checkExists();
        if (selectedPosition == -1) {
            selectedPosition = position;
            preparePlayer();
            startPosition = 0;
            endPosition = (int) info.getDuration();
        }

        failedIds.remove(String.valueOf(position));
        removeDownloading(position);
    }


    private void removeDownloading(int position) {
        downloadingIds.remove(String.valueOf(position));
        // A full refresh is used because the row's controls, and after auto-selection the preview
        // area too, can change.
        notifyDataSetChanged();
    }

    public enum FootLoading {
        LOADING,//加载更多
        LOADING_ING,//正在加载
        LOADING_NO//加载完成已经无更多数据
    }

    /**
     * Base holder for all view types. Unknown types use it directly with the footer layout.
     */
    public class SoundHolder extends RecyclerView.ViewHolder {
        public SoundHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Views of a track row: name, duration, add and download controls, and the preview area with
     * its play button and range seek bar.
     */
    public class SoundItemHolder extends SoundHolder {
        public Button addButton;
        public ImageView downStateView;
        public TextView nameView;
        public TextView durationView;
        public ImageView playStateView;
        public ExpRangeSeekBar seekBar;
        public RelativeLayout previewLayout;

        public SoundItemHolder(@NonNull View itemView) {
            super(itemView);

            addButton = Utils.findViewById(itemView, com.dalrivio.lite.R.id.item_add);
            downStateView = Utils.findViewById(itemView, com.dalrivio.lite.R.id.down_state);
            nameView = Utils.findViewById(itemView, com.dalrivio.lite.R.id.name);
            durationView = Utils.findViewById(itemView, com.dalrivio.lite.R.id.duration);
            playStateView = Utils.findViewById(itemView, com.dalrivio.lite.R.id.play_state);
            seekBar = Utils.findViewById(itemView, com.dalrivio.lite.R.id.seek);
            previewLayout = Utils.findViewById(itemView, com.dalrivio.lite.R.id.rl_preview);
        }
    }

    /**
     * Footer views that show the paging prompt.
     */
    public class SoundFootHolder extends SoundHolder {
        public TextView promptView;
        public ProgressBar progressBar;

        public SoundFootHolder(View itemView) {
            super(itemView);
            promptView = Utils.findViewById(itemView, com.dalrivio.lite.R.id.tv_prompt);
            progressBar = Utils.findViewById(itemView, com.dalrivio.lite.R.id.progress);
        }

    }

    /**
     * A listener of this type is also told through onItemSelected when a row is selected for
     * preview.
     */
    public interface ItemClickListener<E> extends OnItemClickListener<E> {

        void onItemSelected(int position);
    }
}
