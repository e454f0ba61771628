/*
 * Drives text-to-speech for a long text. buildMusicList cuts the text into paragraphs at pause
 * tags and each paragraph into child beans; startSynthesis then queues one ExtRunnable per bean on
 * a ThreadPool with one core thread. Each task synthesizes its bean into a temp mp3 and blocks its
 * worker until a callback wakes it. In progress mode, each success posts progress and completion
 * is found on the main handler by comparing the pool's completed task count with totalCount;
 * otherwise only the first bean's success is reported. The first final failure sets cancelled and
 * is reported once.
 */
package com.pelvovik.demo.textToSpeech.vm;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.asr.internal.TextUtil;
import com.pelvovik.demo.textToSpeech.bean.ChildBean;
import com.pelvovik.demo.textToSpeech.bean.TextMusic;
import com.pelvovik.fragment.subtitle.tts.EdgeHelper;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.tts.TextNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TextToSpeechActivityViewModel extends ViewModel {

    /**
     * 是否取消标志
     */
    public boolean cancelled;

    /**
     * 所有文字段落
     */
    public ArrayList<TextMusic> textMusics = new ArrayList<>();

    /**
     * 完成数量
     */
    public int completedCount;
    /**
     * Bean count of the last startSynthesis, assigned inside the ThreadPool constructor call.
     */
    public int totalCount;

    /**
     * 回调
     */
    public Callback callback;

    public ThreadPool threadPool;

    /**
     * 进度
     */
    public boolean showProgress;
    /**
     * Share of the progress range that synthesis fills: 1 when progress is hidden or ASR splitting
     * is on, 0.3 otherwise.
     */
    public float progressWeight;
    public MutableLiveData<Float> progressLiveData = new MutableLiveData<>();
    /**
     * Example: 10 beans at weight 0.3 give a step of 0.03, so 4 finished beans post 0.12.
     */
    public float progressStep;

    public SoundInfo soundInfo;

    public Handler handler;

    public boolean useAsrSplit;

    /**
     * Filled by collectPendingTexts; release deletes each entry as a file path.
     */
    public List<String> pendingFiles = new ArrayList<>();


    public TextToSpeechActivityViewModel() {
        progressWeight = 0.3f;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 3:
                        if (!cancelled) {
                            // A task counts as completed only after its run returns, that is after
                            // await is woken, so equality means every queued bean has finished.
                            if (threadPool != null && threadPool.getCompletedCount() ==
                                    totalCount) {
                                LogUtil.i("TextToSpeechActivityVie", "handleMessage: all success");
                                callback.onComplete();
                            }
                        }
                        break;
                }
            }
        };
    }


    /**
     * 构建文字段落
     *
     * @param text 文字
     */
    public final void buildMusicList(String text) {
        textMusics.clear();
        // Split on the sequence "s]"; every piece but the last carries a trailing pause tag, and
        // with no match the whole text is one paragraph.
        String[] array = text.split("s]");
        final int length = array.length;
        if (length > 1) {
            for (int i = 0, j = length - 1; i < j; i++) {
                String value = array[i];
                int len = value.length();
                // For a piece of length 9, characters 0 to 4 become the paragraph text, index 5 is
                // dropped and characters 6 to 8 are parsed as holdSec; a piece shorter than four
                // characters or a non-numeric tail throws.
                String subStr = value.substring(0, len - 4);
                float holdSec = Float.valueOf(value.substring(len - 3));
                TextMusic textMusic = new TextMusic(subStr);
                if (useAsrSplit) {
                    List<String> childList = TextUtil.splitAndWrap(subStr, 15);
                    int childSize = childList.size();
                    for (int childIndex = 0; childIndex < childSize; childIndex++) {
                        String s = childList.get(childIndex);
                        // Only the last child of a paused paragraph gets the hold time and the
                        // extra length from silenceLength(true).
                        if (childIndex == childSize - 1) {
                            textMusic.addChildBean(new ChildBean(s, s.length() + silenceLength(true), holdSec));
                        } else {
                            textMusic.addChildBean(new ChildBean(s, s.length(), 0));
                        }
                    }
                } else {
                    addChunked(textMusic, true, holdSec);
                }
                textMusics.add(textMusic);
            }
            // The last piece has no pause tag, so it is used whole, with no silence and no hold.
            String value = array[length - 1];
            TextMusic textMusic = new TextMusic(value);
            if (useAsrSplit) {
                List<String> childList = TextUtil.splitAndWrap(value, 15);
                for (String s : childList) {
                    textMusic.addChildBean(new ChildBean(s, s.length(), 0));
                }
            } else {
                addChunked(textMusic, false, 0);
            }
            textMusics.add(textMusic);
        } else {
            TextMusic textMusic = new TextMusic(text);
            if (useAsrSplit) {
                List<String> childList = TextUtil.splitAndWrap(text, 15);
                for (String s : childList) {
                    textMusic.addChildBean(new ChildBean(s, s.length(), 0));
                }
            } else {
                addChunked(textMusic, false, 0);
            }
            textMusics.add(textMusic);
        }
    }

    public int countTextLength(float currentProgress, String text, float duration) {
      return   SpanStringBufferHelper.countTextLength(textMusics, currentProgress, text, duration);
    }

    public ArrayList getTextMusics() {
        return textMusics;
    }

    /**
     * The amount is added to the length of the bean that carries a paragraph's hold time.
     */
    public final int silenceLength(boolean hasSilence) {
        return hasSilence ? 6 : 0;
    }

    /**
     * clausePattern also breaks on commas and is used for the first cut; sentencePattern is used
     * for the recursive cuts with maxLen 100.
     */
    public final String clausePattern = "[,，。？！?!;；\n]";
    public final String sentencePattern = "[。？！?!;；\n]";
    public final int pauseTagLength = 4;

    /**
     * 文字分段添加bean
     */
    public final void addChunked(TextMusic textMusic, boolean hasSilence, float holdSec) {
        String text = textMusic.getText();
        // Paragraphs of up to 20 characters become one bean.
        if (text.length() > 20) {
            splitByPunctuation(textMusic, text, 20, hasSilence, holdSec);
        } else {
            textMusic.addChildBean(new ChildBean(text, text.length() + silenceLength(hasSilence), holdSec));
        }
    }

    /**
     * 分段文字递归
     */
    public final void splitByPunctuation(TextMusic textMusic, String text, int maxLen, boolean hasSilence, float holdSec) {
        if (text.length() <= maxLen) {
            textMusic.addChildBean(new ChildBean(text, text.length() + silenceLength(hasSilence), holdSec));
            return;
        }
        // The first maxLen characters are kept whole and the cut comes after the first delimiter
        // past them. Example: 20 letters followed by "BB，CC" give a bean of the 20 letters plus
        // "BB，", and "CC" is recursed.
        String head = text.substring(0, maxLen);
        String remaining = text.substring(maxLen);
        String[] parts = Pattern.compile(maxLen <= 20 ? clausePattern : sentencePattern).split(remaining);
        // With no delimiter in the tail, or only trailing ones, which split drops, the whole text
        // becomes one bean however long it is.
        if (parts == null || parts.length <= 1) {
            textMusic.addChildBean(new ChildBean(text, text.length() + silenceLength(hasSilence), holdSec));
            return;
        }
        StringBuffer havingEnd = new StringBuffer(head);
        // When two delimiters are adjacent, parts[1] is empty, indexOf returns parts[0].length()
        // and the cut falls before the delimiter.
        int splitAt = remaining.indexOf(parts[1], parts[0].length());
        String extracted = havingEnd.append(
                remaining.substring(0, splitAt)
        ).toString();
        textMusic.addChildBean(new ChildBean(extracted, extracted.length() + silenceLength(hasSilence), holdSec));
        String rest = remaining.substring(splitAt);
        if (!TextUtils.isEmpty(rest)) {
            // Only the first chunk carries silence and hold time.
            splitByPunctuation(textMusic, rest, 100, false, 0);
        }
    }

    /**
     * 收集待删除的文件路径
     */
    public void collectPendingTexts() {
        for (int i = 0, size = textMusics.size(); i < size; i++) {
            TextMusic textMusic = textMusics.get(i);
            List<ChildBean> list = textMusic.getChildBeanList();
            for (ChildBean childBean : list) {
                if (!TextUtils.isEmpty(childBean.getText())) {
                    pendingFiles.add(childBean.getText());
                }
            }
        }
    }


    /**
     * 开始合成
     */
    public void startSynthesis(boolean showProgress, boolean useAsrSplit, String allText, ItemVoice itemVoice, Callback callback) {
        cancelled = false;
        this.showProgress = showProgress;
        this.useAsrSplit = useAsrSplit;
        //把需要删除的文件保存起来
        collectPendingTexts();
        //回调
        this.callback = callback;
        //构建文字段落集合
        buildMusicList(allText);

        int size = textMusics.size();
        List<ChildBean> beanList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            //得到当前文字段落
            TextMusic musicItem = textMusics.get(i);
            beanList.addAll(musicItem.getChildBeanList());
        }

        if (!showProgress || useAsrSplit) {
            progressWeight = 1f;
        } else {
            progressWeight = 0.3f;
        }

        progressStep = progressWeight / beanList.size();

        // Queue capacity equals the bean count, so with one core thread every later task waits in
        // the queue and beans are synthesized one at a time in order; a capacity of zero makes
        // ArrayBlockingQueue throw IllegalArgumentException.
        threadPool = new ThreadPool(1, totalCount = beanList.size());
        //初始化完成个数
        completedCount = 0;
        for (int i = 0; i < beanList.size(); i++) {
            ChildBean selectChildBean = beanList.get(i);
            synthesizeChild(selectChildBean, i, itemVoice);
        }
    }


    public final void synthesizeChild(ChildBean selectChildBean, int index, ItemVoice itemVoice) {
        threadPool.submit(new ExtRunnable() {
            private ChildBean bean;
            private ItemVoice voice;
            private String audioPath;
            private String processedText;

            @Override
            public void synthesize() {
                EdgeHelper.synthesizeWithBoundary(processedText, voice.getShortName(), voice.getLocale(), audioPath, true, new com.alvaza.tts.Callback() {
                    @Override
                    public void onFailed(com.alvaza.tts.constant.Error task, String errorMsg) {
                        // 重试策略
                        if (task == com.alvaza.tts.constant.Error.retry) {
                            // errorMsg is parsed as seconds and 2 is added. Example: "3" calls
                            // synthesize again after 5000 ms. This path has no retry limit.
                            int second = 2;
                            second = Integer.parseInt(errorMsg) + second;
                            second = second * 1000;
                            handler.sendEmptyMessageDelayed(1, second);
                            return;
                        }
                        // Other errors are retried after 2 seconds, at most three times, and only
                        // when progress is hidden and the network check returns non-zero.
                        if (!showProgress && retryCount < 3 && CoreUtils.getContext() != null && CoreUtils
                                .checkNetworkInfo(CoreUtils.getContext()) != 0) {
                            retryCount++;
                            handler.sendEmptyMessageDelayed(1, 2000);
                            return;
                        }
                        // Frees the worker. The first failure is reported once and stops completion.
                        wakeUp();
                        if (!cancelled) {
                            cancelled = true;
                            callback.onFailed(task, errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(String audioPath, String audioName) {
                        // The worker is released first, so the next queued bean can start while
                        // this callback still runs.
                        wakeUp();
                        completedCount++;
                        bean.setAudioPath(audioPath);
                        if (cancelled) {
                            return;
                        }
                        if (showProgress) {
                            progressLiveData.postValue(progressStep * completedCount);
                            Handler mainHandler = TextToSpeechActivityViewModel.this.handler;
                            if (mainHandler != null) {
                                mainHandler.removeMessages(3);
                                // 防止几乎同时进入的 但线程没有立即释放和销毁
                                mainHandler.sendEmptyMessageDelayed(3, 1000);
                            }
                        } else {
                            // Without progress, only the first bean in order triggers onSuccess.
                            if (index == 0) {
                                callback.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onText(List<TextNode> list, String text) {
                        // These word timestamps are what SpanStringBufferHelper reads through
                        // getSegments.
                        bean.setSegments(list);
                    }
                });
            }

            @Override
            public void prepare() {
                if (showProgress) {
                    progressLiveData.postValue(progressStep * completedCount);
                }
                // The bean's getAudioPath value names the temp mp3 through its hash and, with
                // newlines removed, is the text sent for synthesis.
                String tempPath = "tts" + selectChildBean.getAudioPath().hashCode();
                audioPath = PathUtils.createTempPath(tempPath, "mp3");
                processedText = TextUtil.removeNewlines(selectChildBean.getAudioPath());
                this.voice = itemVoice;
                this.bean = selectChildBean;
                synthesize();
            }
        });
    }

    public void setSoundInfo(SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
    }

    public SoundInfo getSoundInfo() {
        return soundInfo;
    }

    /**
     * Returns the part between the last slash and the last dot, so "/a/b/song.tmp.mp3" gives
     * "song.tmp"; returns null when either character is missing.
     */
    public final String getFileBaseName(String filePath) {
        String fileName = null;
        int lastIndex = filePath.lastIndexOf("/");
        int dotIndex = filePath.lastIndexOf(".");
        // 获取斜杠和点的位置
        if (lastIndex != -1 && dotIndex != -1) {
            fileName = filePath.substring(lastIndex + 1, dotIndex);
        }
        return fileName;
    }

    public MutableLiveData<Float> getProgressLiveData() {
        return progressLiveData;
    }

    /**
     * 停止
     */
    public void stop() {
        // cancelAll interrupts the running worker and cancels queued tasks before release drops
        // the pool.
        this.cancelled = true;
        if (threadPool != null) {
            threadPool.cancelAll();
            threadPool.release();
            threadPool = null;
        }
    }

    /**
     * 释放
     */
    public void release() {
        cancelled = true;
        // Removing pending messages keeps a delayed message 3 from calling onComplete after
        // release.
        handler.removeCallbacksAndMessages(null);
        if (threadPool != null) {
            threadPool.release();
            threadPool = null;
        }
        // Deletion runs on a background thread, and textMusics and handler are cleared there after
        // it.
        ThreadPoolUtils.executeEx(() -> {
            //删除临时文件
            for (String path : pendingFiles) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
            pendingFiles.clear();
            if (textMusics != null) {
                textMusics.clear();
                textMusics = null;
            }
            handler = null;
        });
    }

    public void exportAudio(Context context, Uri treeUri, String currentSongPath) {
        DocumentFile selectedDir = DocumentFile.fromTreeUri(context, treeUri);
        // 创建目标文件
        String fileName = getFileBaseName(currentSongPath) + ".mp3";  // 自定义目标文件名
        String mimeType = "audio/mpeg";  // MIME 类型
        DocumentFile destFile = selectedDir.createFile(mimeType, fileName);
        //把已经存在的路径地址数据保存
        FileUtils.copyFileToUri(context, currentSongPath, destFile.getUri());
    }


}
