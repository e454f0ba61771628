/*
 * Shows subtitle nodes on a vertical timeline that scrolls in step with a video preview, and lets
 * the user add, edit, delete, clear or restore subtitles. One playback position is kept in three
 * places: seek-bar progress, scroll offset and preview time. Each is mapped to the others through
 * the duration field, so moving any one of them moves the rest. Subtitle data lives in
 * animViewModel.textNodes, and changes go out through the host activity cast to
 * OnSubtitleListListener. After each change the list is reloaded and rebuildPreview rebuilds the
 * scene. Edits happen in SubtitleEditActivity through editLauncher; when the text changes, speech
 * is synthesized and attached to the node before the text is applied.
 */
package com.pelvovik.demo.text.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.demo.text.SubtitleEditActivity;
import com.pelvovik.demo.text.vm.CanvasFragmentViewModel;
import com.pelvovik.demo.text.vm.TextAnimActivityViewModel;
import com.pelvovik.demo.text.widget.ObservableScrollView;
import com.pelvovik.demo.text.widget.SubtitleListView;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.ILoading;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.TTSHandler;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidStateException;

import java.util.List;
import java.util.Objects;

public class SubtitleListFragment extends BaseFragment {

    public LinearLayout contentLayout;
    public SubtitleListView subtitleList;
    public ExtSeekBar2 positionBar;
    public ImageView playerButton;
    public VirtualVideoView previewView;
    public TextView progressText;
    public TextView durationText;
    public ObservableScrollView scrollView;

    public CanvasFragmentViewModel canvasViewModel;
    public TextAnimActivityViewModel animViewModel;
    public TTSViewModel ttsViewModel;
    public ILoading loadingListener;
    public OnSubtitleListListener listener;
    public ActivityResultLauncher editLauncher;

    /**
     * Scene that rebuildPreview resets and refills from the view model, and that onDestroy
     * releases.
     */
    public VirtualVideo virtualVideo = null;

    /**
     * The node being edited and its word data, set before launching the editor and read back in
     * the editLauncher callback.
     */
    public WordInfoExt wordInfo;
    public TextNode currentNode;
    /**
     * True when the edit was started by btnAdd, so a cancelled edit still pushes the new node
     * through applyNodeChange; taps on existing nodes clear it.
     */
    public boolean awaitingNewSubtitle;
    /**
     * Mirrors the player state; scroll events seek the preview only while this is true, so
     * auto-scrolling during playback does not feed back into a seek.
     */
    public boolean paused = true;
    /**
     * Preview length in seconds, taken first from the host and then from the prepared player; it
     * is the divisor in every time, pixel and progress mapping, so zero gives NaN or infinite
     * results.
     */
    public float duration;

    private void initListeners() {
        findView(R.id.ivSure).setOnClickListener(v -> onBackPressed());
        findView(R.id.btn_cancel).setOnClickListener(v -> onBackPressed());

        // Restores through the host, then lays out with animViewModel.maxDuration rather than the
        // current duration.
        findView(R.id.btnReduction).setOnClickListener(v -> {
            listener.restore();
            rebuildPreview();
            layoutSubtitles(animViewModel.maxDuration, animViewModel.textNodes);
        });

        findView(R.id.btnClear).setOnClickListener(v -> {
            listener.clearSubtitles();
            subtitleList.setWordInfoList(animViewModel.textNodes);
        });

        findView(R.id.btnAdd).setOnClickListener(v -> {
            if (previewView.isPlaying()) {
                pausePlayer();
            }
            // Converts bar progress to seconds, for example 10 s with progress 250 of max 1000
            // gives 2.5 s, before Utils.floatToMillis turns it into the value isTimeFree compares
            // with node starts.
            float fullSecond = duration * positionBar.getProgress() * 1.0f / positionBar.getMax();
            int startTime = Utils.floatToMillis(fullSecond);
            awaitingNewSubtitle = true;
            if (isTimeFree(startTime)) {
                currentNode = listener.addSubtitleAt(startTime);
                wordInfo = currentNode.getWordExt();
                // The editor gets wordInfo.copy() rather than wordInfo itself; its result comes
                // back through the editLauncher callback.
                editLauncher.launch(SubtitleEditActivity.createIntent(requireContext(), wordInfo.copy(), listener.getEditDuration()));
            } else {
                showToast2(getResources().getString(R.string.vemultitrack_unable_to_add));
            }
        });

        contentLayout = findView(R.id.llContent);
        subtitleList = findView(R.id.list);
        positionBar = findView(R.id.bar_position);

        scrollView = findView(R.id.scroll);
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onDragScrolled(float newTime) {
                seekPreview(newTime);
                // Bar progress is newTime / duration * max, for example 2.5 s of 10 s with max
                // 1000 gives 250.
                positionBar.setProgress((int) (newTime * 1.0f / duration * positionBar.getMax()));
            }

            @Override
            public void onViewScrolled(ObservableScrollView mlRecyclerView, int l, int t, int oldl, int oldt) {
                // Scroll fraction is scrollY over the scrollable range, for example 780 / 3120 =
                // 0.25; the check below skips negative fractions, which occur when the list is
                // shorter than the viewport.
                float computeScrollPercentage = scrollView.getScrollY() * 1.0f / computeScrollRange();
                if (computeScrollPercentage >= 0) {
                    if (paused) {
                        positionBar.setProgress((int) (positionBar.getMax() * computeScrollPercentage));
                        seekPreview(computeScrollPercentage * duration);
                    }
                }
            }
        });

        scrollView.setSubtitleListView(subtitleList);

        positionBar.setHidePrompt();

        positionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // A user drag maps progress back to seconds, moves the list and scroll through
                    // seekPreview, and seeks the player.
                    float time = progress * 1.0f / seekBar.getMax() * duration;
                    seekPreview(time);
                    previewView.seekTo(time);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses on touch so playback position updates do not fight the drag.
                pausePlayer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Reads previewView, progressText, durationText and duration, so onCreateView must assign
        // them before initViews.
        updateTimeLabels();
    }

    /**
     * Scrollable pixels, that is list height minus viewport height; this span stands for the whole
     * duration, and it is zero or negative before layout.
     */
    public final int computeScrollRange() {
        return subtitleList.getHeight() - scrollView.getHeight();
    }

    private void initViews() {
        initListeners();
        // Posted so the list is bound after layout, when view heights are measured.
        contentLayout.post(this::bindSubtitleList);
    }

    public static SubtitleListFragment newInstance() {
        return new SubtitleListFragment();
    }

    /**
     * Lays out and registers list callbacks only when a host listener is attached.
     */
    private void bindSubtitleList() {
        if (listener != null) {
            layoutSubtitles(duration, animViewModel.textNodes);
            subtitleList.setListener(new SubtitleListView.OnSubtitleListener() {
                @Override
                public int toScrollPixels(float time) {
                    return timeToScrollY(time);
                }

                @Override
                public void onTouchLineChanged(boolean start) {
                    if (previewView.isPlaying()) {
                        pausePlayer();
                    }
                    // While a line handle is dragged in the list, the scroll view stops
                    // intercepting touches so the drag reaches the list.
                    scrollView.requestDisallowInterceptTouchEvent(start);
                }

                @Override
                public void onNodeDeleted(TextNode node) {
                    applyNodeChange(node);
                }

                @Override
                public void onNodeTapped(TextNode node) {
                    if (listener != null) {
                        currentNode = node;
                        wordInfo = currentNode.getWordExt();
                        // Cleared so cancelling an edit of an existing node leaves it untouched.
                        awaitingNewSubtitle = false;
                        editLauncher.launch(
                                SubtitleEditActivity.createIntent(requireContext(), currentNode.getWordExt().copy(), listener.getEditDuration()));
                    }
                }
            });
        }
    }

    private void pausePlayer() {
        paused = true;
        previewView.pause();
        playerButton.setImageResource(R.drawable.btn_edit_play);
    }

    private void startPlayer() {
        paused = false;
        previewView.start();
        playerButton.setImageResource(R.drawable.btn_edit_pause);
    }

    /**
     * Sends the node to the host, reloads the list from the view model and rebuilds the preview;
     * does nothing for a null node or missing host.
     */
    public final void applyNodeChange(TextNode node) {
        if (listener != null && node != null) {
            listener.updateSubtitle(node);
            subtitleList.setWordInfoList(animViewModel.textNodes);
            rebuildPreview();
        }
    }

    /**
     * Inverse of the fraction in onViewScrolled: 2.5 s of 10 s over a range of 3120 px gives 780.
     */
    public final int timeToScrollY(float time) {
        return (int) (time / duration * computeScrollRange());
    }

    @Override
    public int onBackPressed() {
        if (null != listener) {
            listener.onBackPressed2();
            return -1;
        }
        return super.onBackPressed();
    }

    public final void updateTimeLabels() {
        positionBar.post(() -> {
            // Marks the current playback point on the bar through setProportion, scaled to the
            // bar's max.
            float progress = previewView.getCurrentPosition() * 1.0f / duration * positionBar.getMax();
            positionBar.setProportion((int) progress);
        });
        progressText.setText(DateTimeUtils.formatMillis(previewView.getCurrentPosition() * 1000f));
        durationText.setText("/" + DateTimeUtils.formatMillis(duration * 1000f));
    }

    /**
     * 判断指定时间点是否与已有 TextNode 冲突
     */
    public final boolean isTimeFree(int startTime) {
        for (TextNode n : animViewModel.textNodes) {
            // Rejects any time within 100 units of an existing start on either side, for example a
            // node at 2000 blocks 1900 through 2100.
            if (Math.abs(n.getWordExt().getStart() - startTime) <= 100) {
                return false;
            }
        }
        return true;
    }

    /**
     * 设置自动换行
     */
    public final String wrapText(String text) {
        int wordSizeInLine = 8;
        StringBuilder result = new StringBuilder();
        while (text.length() > wordSizeInLine) {
            result.append(text.substring(0, wordSizeInLine));
            result.append("\n");
            text = text.substring(wordSizeInLine);
        }
        result.append(text);
        return result.toString();
    }

    /**
     * Pauses, resets player and scene, recreates the scene from the view model, then builds it
     * into previewView; a build failure is only printed, and the playback listener is attached
     * again each time.
     */
    public final void rebuildPreview() {
        previewView.pause();
        previewView.reset();
        virtualVideo.reset();
        animViewModel.createScene(virtualVideo, canvasViewModel, false);
        try {
            virtualVideo.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // The listener is new on each rebuild, so this starts at 0 and the first prepare after
            // a rebuild always re-lays out unless the duration is 0.
            public float lastDuration = 0;

            @Override
            public void onGetCurrentPosition(float current) {
                // Playback drives the bar and seekPreview; the resulting scroll is ignored in
                // onViewScrolled because paused is false.
                positionBar.setProgress((int) (1.0f * current / duration * positionBar.getMax()));
                seekPreview(current);
            }

            @Override
            public void onPlayerCompletion() {
                pausePlayer();
            }

            @Override
            public void onPlayerPrepared() {
                // Replaces the host-supplied duration with the real preview length and shares it
                // with the view model.
                duration = previewView.getDuration();
                animViewModel.duration = duration;
                updateTimeLabels();
                if (duration != lastDuration) {
                    lastDuration = duration;
                    layoutSubtitles(duration, animViewModel.textNodes);
                }
            }
        });
    }

    public final void seekPreview(float time) {
        subtitleList.setProgress(time);
        int scrollPixels = timeToScrollY(time);
        // A negative offset means the list does not yet fill the viewport, so no scroll is
        // attempted.
        if (scrollPixels >= 0) {
            scrollView.smoothScrollTo(0, scrollPixels);
        }
        progressText.setText(DateTimeUtils.formatMillis(time * 1000f));
    }

    public final void layoutSubtitles(float duration, List<TextNode> nodes) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        // 400 px per second plus 120 px, for example 10 s gives 4120 px; the same scale goes to
        // setRange so node positions match the height.
        int height = (int) (duration * 400) + 120;
        params.height = height;
        contentLayout.setLayoutParams(params);
        subtitleList.setRange(duration, 400);
        subtitleList.setWordInfoList(nodes);
    }

    /**
     * Copies the edited word into the node's word data, stores plain text on the node and wrapped
     * text on wordInfo, refreshes its measurement, then reloads the list and rebuilds the preview.
     */
    public final void applySubtitleText(WordInfoExt speechWord, String recognizedText) {
        wordInfo.setWordInfoExt(speechWord);
        currentNode.setText(recognizedText);
        wordInfo.setText(wrapText(recognizedText));
        wordInfo.registeredCaption();
        wordInfo.refreshMeasuring();
        wordInfo.refresh(false);
        subtitleList.setWordInfoList(animViewModel.textNodes);
        rebuildPreview();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both ILoading and OnSubtitleListListener, or these
        // casts throw ClassCastException.
        loadingListener = (ILoading) context;
        listener = (OnSubtitleListListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_anim_subtitle, container, false);
        // Scoped to the activity, so node data is shared with the host and its other fragments.
        animViewModel = new ViewModelProvider(requireActivity()).get(TextAnimActivityViewModel.class);
        ttsViewModel = new ViewModelProvider(requireActivity()).get(TTSViewModel.class);
        canvasViewModel = new ViewModelProvider(requireActivity()).get(CanvasFragmentViewModel.class);

        virtualVideo = new VirtualVideo();

        previewView = findView(R.id.preview);

        // Registered during onCreateView, as the Activity Result API requires registration before
        // the fragment is started.
        editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            int code = result.getResultCode();
            if (code == Activity.RESULT_CANCELED) {
                // A new node whose edit was cancelled is still committed with its default content.
                if (awaitingNewSubtitle) {
                    awaitingNewSubtitle = false;
                    applyNodeChange(currentNode);
                    currentNode = null;
                }
            } else if (code == Activity.RESULT_OK) {
                Intent data = result.getData();
                WordInfoExt speechWord = data.getParcelableExtra("wordInfo");
                // A missing result extra or a cleared current node ends handling without changes.
                if (speechWord == null || currentNode == null) {
                    return;
                }
                String recognizedText = speechWord.getText();
                // Empty text keeps the node's old text and only commits the node.
                if (TextUtils.isEmpty(recognizedText)) {
                    applyNodeChange(currentNode);
                    return;
                }
                // Speech is synthesized only when the text changed; unchanged text is applied
                // directly.
                if (!TextUtils.equals(wordInfo.getText(), recognizedText)) {
                    loadingListener.showDialog(getString(R.string.loading));
                    new TTSHandler(ttsViewModel.getVoices().getValue().toTtsItem(), new TTSHandler.Callback() {
                        @Override
                        public void start() {

                        }

                        @Override
                        public void onSuccess(String path) {
                            // The media length is cut to whole seconds, then 0.4 s is trimmed: 3.7
                            // s becomes 2.6 s of audio; with a node from 5 to 7 the timeline end
                            // is min(7.6, 7) = 7.
                            float duration = (int) VirtualAudio.getMediaInfo(path, null);
                            if (duration > 0) {
                                Music ttsMusic = BaseVirtual.createMusic(path);
                                duration -= .4f;
                                ttsMusic.setTimeRange(0f, duration);
                                float start = currentNode.getBegin();
                                duration += start;
                                duration = Math.min(duration, currentNode.getEnd());
                                ttsMusic.setTimelineRange(start, duration);
                                currentNode.setTTSMusic(ttsMusic);
                            }
                            // Success and failure both dismiss the dialog and apply the text, so a
                            // failed synthesis only leaves the node without a voice track.
                            loadingListener.dismiss2();
                            applySubtitleText(speechWord, recognizedText);
                        }

                        @Override
                        public void onFailed(com.alvaza.tts.constant.Error error) {
                            Objects.toString(error);
                            loadingListener.dismiss2();
                            applySubtitleText(speechWord, recognizedText);
                        }
                    }).synthesize(requireContext(), recognizedText);
                } else {
                    applySubtitleText(speechWord, recognizedText);
                }
            }
        });

        playerButton = findView(R.id.ivPlayer);
        playerButton.setOnClickListener(v -> {
            if (previewView.isPlaying()) {
                pausePlayer();
            } else {
                float time = previewView.getDuration() * positionBar.getProgress() * 1.0f / positionBar.getMax();
                // Within 0.1 s of the end, playback restarts from 0 instead of from the bar
                // position.
                if (time >= previewView.getDuration() - .1f) {
                    time = 0;
                }
                previewView.seekTo(time);
                startPlayer();
            }
        });
        progressText = findView(R.id.tvProgressValue);
        durationText = findView(R.id.tvDurationValue);
        // Provisional duration from the host, used until the preview reports its own in
        // onPlayerPrepared.
        duration = listener.getTotalDuration();
        rebuildPreview();
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops and releases the player and scene, then nulls them; onDestroyView only pauses, so
        // the null check here matters.
        super.onDestroy();
        if (previewView != null) {
            previewView.stop();
            previewView.reset();
            previewView = null;
        }
        if (null != virtualVideo) {
            virtualVideo.reset();
            virtualVideo.release();
            virtualVideo = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (previewView != null) {
            pausePlayer();
        }
    }

    /**
     * Callbacks the host activity implements; addSubtitleAt returns the node to edit, and
     * getEditDuration is passed on to the editor.
     */
    public interface OnSubtitleListListener {
        void onBackPressed2();

        void clearSubtitles();

        void updateSubtitle(TextNode node);

        float getTotalDuration();

        void restore();

        TextNode addSubtitleAt(int startTime);

        float getEditDuration();
    }
}
