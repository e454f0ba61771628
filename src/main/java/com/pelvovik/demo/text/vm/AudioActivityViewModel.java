/*
 * Splits text into short timed subtitle nodes, then makes one speech file per node and reports
 * progress, errors and completion through LiveData. startSynthesis resets the shared counters and
 * submits one ThreadPool task per node via synthesizeNode. On success a task attaches a Music clip
 * to its node, pushes later nodes back through the shared timeOffset, and re-arms a delayed
 * message 3 on mainHandler, which posts to finishedLiveData once the pool's completed count equals
 * totalCount. release cancels the pool and deletes every recorded audio file in the background; a
 * final synthesis failure calls it too.
 */
package com.pelvovik.demo.text.vm;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.R;
import com.pelvovik.asr.internal.TextUtil;
import com.pelvovik.demo.textToSpeech.vm.ExtRunnable;
import com.pelvovik.demo.textToSpeech.vm.ThreadPool;
import com.pelvovik.fragment.subtitle.tts.EdgeHelper;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.PathUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.tts.Callback;
import com.alvaza.tts.constant.Error;

import java.util.Objects;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioActivityViewModel extends AndroidViewModel {

    private MutableLiveData<Integer> stageLiveData = new MutableLiveData<>(0);
    private MutableLiveData<ArrayList<TextNode>> loadingLiveData = new MutableLiveData<>();
    private MutableLiveData<String> voiceLiveData = new MutableLiveData<>();
    private MutableLiveData<String> errorLiveData = new MutableLiveData<>();
    /**
     * Completion is signalled by posting null, not a list, so observers must react to the event
     * rather than read the value.
     */
    private MutableLiveData<ArrayList<Music>> finishedLiveData = new MutableLiveData<>();
    /**
     * Progress is a fraction built as progressStep * processedCount: with 4 nodes the step is
     * 0.25, so after 3 successes it is 0.75.
     */
    private MutableLiveData<Float> progressValueLiveData = new MutableLiveData<>();

    public AudioActivityViewModel(@NonNull Application application) {
        super(application);
    }

    private float progressStep;
    /**
     * Seconds by which earlier audio ran past its subtitle end; each later node is shifted by this
     * amount when its own success arrives.
     */
    private float timeOffset = 0;// 时间偏移
    private int processedCount, totalCount;
    private ThreadPool threadPool;
    private String cacheDir;

    /**
     * Set by release and reset by startSynthesis; synthesizeNode submits nothing while it is true.
     */
    private boolean cancelled = false;
    /**
     * Synchronized because pool tasks add paths from worker threads while release may be copying
     * and clearing the list.
     */
    private List<String> audioFiles = Collections.synchronizedList(new ArrayList<>());

    /**
     * When true, success callbacks stop posting progress and message 3 no longer reports
     * completion.
     */
    private boolean stopped = false;

    public MutableLiveData<Integer> getStageLiveData() {
        return stageLiveData;
    }

    public MutableLiveData<String> getVoiceLiveData() {
        return voiceLiveData;
    }

    public MutableLiveData<String> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<Float> getProgressValueLiveData() {
        return progressValueLiveData;
    }

    public MutableLiveData<ArrayList<Music>> getFinishedLiveData() {
        return finishedLiveData;
    }

    public MutableLiveData<ArrayList<TextNode>> getLoadingLiveData() {
        return loadingLiveData;
    }

    /**
     * Appends nodes to the given list, each 2 seconds long and placed one after another from
     * start; index runs across sentences, so timing stays continuous. A 20-char sentence gives
     * chunks of 8, 8 and 4 chars at start, start+2 and start+4. A 10-char sentence stays whole,
     * and empty text adds nothing.
     */
    public void splitIntoNodes(ArrayList<TextNode> textNodes, String text, float start) {
        if (TextUtils.isEmpty(text))
            return;
        String[] sentences = TextUtil.splitSentences(text);
        int index = 0;
        for (String sentence : sentences) {
            while (sentence != null && sentence.length() > 8) {
                TextNode textNode = new TextNode();
                // Below 10.4 chars (8 * 1.3) the whole remainder is kept, so a sentence is not cut
                // into a tiny trailing piece.
                if (sentence.length() < 8 * 1.3f) {
                    textNode.setText(sentence);
                    sentence = null;
                } else {
                    textNode.setText(sentence.substring(0, 8));
                    sentence = sentence.substring(8);
                }
                textNode.setBegin(start + index * 2f);
                textNode.setEnd(textNode.getBegin() + 2f);
                textNodes.add(textNode);
                index++;
            }

            // Takes the leftover of 8 or fewer chars, or a sentence that was short from the start;
            // it is null after the whole-sentence branch.
            if (!TextUtils.isEmpty(sentence)) {
                TextNode textNode = new TextNode();
                textNode.setText(sentence);
                textNode.setBegin(start + index * 2f);
                textNode.setEnd(textNode.getBegin() + 2f);
                textNodes.add(textNode);
                index++;
            }
        }
    }

    /**
     * Setting cancelled first stops any further submissions before the pool is torn down. The path
     * list is copied and cleared, and the files are deleted on a background thread so no disk work
     * runs on the caller's thread.
     */
    public void release() {
        cancelled = true;
        if (threadPool != null) {
            threadPool.cancelAll();
            threadPool.release();
            threadPool = null;
        }
        if (audioFiles != null && !audioFiles.isEmpty()) {
            final List<String> filesToDelete;
            // The lock makes copy and clear one step, so a path added by a task in between cannot
            // be dropped without being deleted.
            synchronized (audioFiles) {
                filesToDelete = new ArrayList<>(audioFiles);
                audioFiles.clear();
            }
            ThreadPoolUtils.executeEx(() -> {
                for (String audioFile : filesToDelete) {
                    try {
                        File file = new File(audioFile);
                        if (file.exists())
                            file.delete();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Message 3 is debounced: each success removes the pending one and schedules a new one a
     * second later. So the completion check runs after successes pause, and it runs again only
     * after another success.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    if (stopped)
                        break;
                    // After release the pool is null, so a cancelled run never reports completion.
                    if (threadPool != null && threadPool.getCompletedCount() == totalCount) {
                        LogUtil.i("AudioActivityViewModel", "handleMessage: all success");
                        finishedLiveData.postValue(null);
                    }
                    break;
            }
        }
    };

    /**
     * Deletes every file ending in "mp3" from the same temp folder startSynthesis writes to;
     * listFiles returns null when the folder does not exist, which the check covers.
     */
    public void clearCacheFiles() {
        ThreadPoolUtils.executeEx(() -> {
            try {
                File cacheTTsDir = new File(PathUtils.getTempDir(), "text_anim_tts");
                File[] files = cacheTTsDir.listFiles((dir, name) -> name.endsWith("mp3"));
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Resets all shared state so that a new run starts clean. audioFiles is only cleared, so files
     * from an earlier run stay on disk until clearCacheFiles removes them.
     */
    public void startSynthesis(ArrayList<TextNode> textNodes, ItemVoice voice) {
        timeOffset = 0;
        cancelled = false;
        audioFiles.clear();
        this.progressStep = 1.0f / textNodes.size();
        processedCount = 0;
        totalCount = textNodes.size();
        threadPool = new ThreadPool(1, totalCount);
        File cacheTTsDir = new File(PathUtils.getTempDir(), "text_anim_tts");
        if (!cacheTTsDir.exists())
            cacheTTsDir.mkdirs();
        cacheDir = cacheTTsDir.getAbsolutePath();
        for (int i = 0; i < totalCount; i++) {
            synthesizeNode(textNodes.get(i), i, voice);
        }
    }

    /**
     * prepare posts the progress so far, builds a timestamped path from the text's hash under
     * cacheDir and strips newlines. It records the path in audioFiles before synthesis starts, so
     * release can delete even a partial file.
     */
    public final void synthesizeNode(TextNode node, int index, ItemVoice voice) {
        if (cancelled)
            return;
        threadPool.submit(new ExtRunnable() {
            private String spokenText;
            private String filePath;
            private ItemVoice ttsVoice;

            @Override
            public void prepare() {
                progressValueLiveData.postValue(progressStep * processedCount);
                filePath = PathUtils.createTimestampedPath(cacheDir, "tts" + node.getText().hashCode(), "mp3");
                spokenText = TextUtil.removeNewlines(node.getText());
                ttsVoice = voice;
                audioFiles.add(filePath);
                synthesize();
            }

            @Override
            public void synthesize() {
                // The voice's short name and locale pick the speech voice; the onText callback is
                // left empty, so no word boundaries are kept.
                EdgeHelper.synthesizeWithBoundary(spokenText, ttsVoice.getShortName(), ttsVoice.getLocale(), filePath, false, new Callback() {

                    @Override
                    public void onText(List list, String key) {
                    }

                    @Override
                    public void onFailed(Error error, String msg) {
                        Objects.toString(error);
                        String text = spokenText;
                        // For Error.retry, msg is parsed as a number of seconds and the task
                        // retries 2 seconds after that, so "3" gives a 5000 ms delay. A
                        // non-numeric msg would make parseInt throw.
                        if (error == Error.retry) {
                            handler.sendEmptyMessageDelayed(1, (Integer.parseInt(msg) + 2) * 1000);
                        } else {
                            // Other errors retry up to 3 times, 2 s apart, while a network check
                            // reports nonzero. After that it reports failure, releases the whole
                            // run (every node, not just this one), and removes this node's partial
                            // file.
                            if (retryCount < 3 && CoreUtils.getContext() != null && CoreUtils.checkNetworkInfo(CoreUtils.getContext()) != 0) {
                                retryCount++;
                                handler.sendEmptyMessageDelayed(1, 2000);
                                return;
                            }
                            wakeUp();
                            errorLiveData.postValue(getApplication().getString(R.string.auto_recognition_failed));
                            AudioActivityViewModel.this.release();
                            File file = new File(filePath);
                            if (file.exists())
                                file.delete();
                            audioFiles.remove(filePath);
                        }
                    }

                    @Override
                    public void onSuccess(String audioPath, String filePath) {
                        wakeUp();
                        processedCount++;
                        node.offsetTime(timeOffset);
                        Music music = BaseVirtual.createMusic(audioPath);
                        float end = music.getDuration() - 0.4f + node.getBegin();
                        music.setTimelineRange(node.getBegin(), end);
                        // 音频比字幕长时，延长字幕并累计后续节点的偏移
                        if (node.getEnd() < end) {
                            timeOffset += end - node.getEnd();
                            node.setEnd(end);
                        }
                        node.setTTSMusic(music);

                        // The delayed message 3 is what eventually reports completion, after the
                        // last success.
                        if (!stopped) {
                            progressValueLiveData.postValue(progressStep * processedCount);
                            if (mainHandler != null) {
                                mainHandler.removeMessages(3);
                                mainHandler.sendEmptyMessageDelayed(3, 1000);
                            }
                        }

                    }
                });
            }
        });
    }
}
