/*
 * Turns a block of text into a series of timed image scenes, each with optional synthesized speech
 * and a subtitle. prepare splits the text into segments and starts loading the dictionary. The
 * dictionary callback calls startTasks, which sets the per-segment progress step and hands
 * runTasks to a background pool. runTasks queues one ExtRunnable per segment on its own executor,
 * and each finished task re-arms a delayed MSG_END on the main-thread handler. When the executor's
 * completed count equals the segment count, buildScenes lays the segments end to end and posts the
 * bean list, while cancel stops the executor, drops pending messages and deletes the beans' files.
 */
package com.pelvovik.demo.textimage;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.asr.internal.TextUtil;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.AutoWrapHelper;
import com.pelvovik.utils.helper.VEDictHelper;
import com.pelvovik.whisper.ResultText;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文字生成视频的 ViewModel
 * <p>
 * 先加载词典，再用线程池逐段合成语音，全部完成后为每段文字生成对应的 scene
 * 没有语音时每段文字默认 3 秒
 */
public class TextImageActivityViewModel extends ViewModel {

    /**
     * Receives beanList once buildScenes finishes; observers get the same list object that cancel
     * later empties.
     */
    public MutableLiveData<List> textResultData = new MutableLiveData<>();

    public MutableLiveData<Boolean> statusData = new MutableLiveData<>();

    /**
     * Its current value is read once per ExtRunnable when runTasks creates it, so later changes do
     * not reach tasks already queued.
     */
    public MutableLiveData<Integer> progressStatusData = new MutableLiveData<>(0);

    /**
     * Overall progress fraction; with several segments, onEnd and onProgress post the larger of
     * the old and new value, so it never moves backwards.
     */
    public MutableLiveData<Float> progressData = new MutableLiveData<>(0f);

    /**
     * Checked by runTasks, onEnd and the handler, so once set no scene building or onEnd progress
     * happens until prepare resets it.
     */
    public boolean cancelled = false;//调用 cancel() 后为 true

    /**
     * Image used when a segment has no background file of its own and no preceding scene to borrow
     * from.
     */
    public String defaultImagePath;
    public Context context;
    /**
     * One bean per segment in text order; runTasks fills it, buildScenes and cancel read it.
     */
    public List<ItemBean> beanList;
    public List<String> textList;

    /**
     * Set in startTasks and applied as the text size of every ResultText in buildScenes.
     */
    public float textSpacing;
    public ItemVoice voice;

    /**
     * Main-looper handler created in the instance initializer below, so cancel can use it even
     * before runTasks runs.
     */
    public Handler handler;
    /**
     * Progress reached by finished tasks; onProgress adds the running task's fraction on top of
     * it.
     */
    public float lastProgress;


    public final int maxThreads = 2;


    /**
     * Returns false without starting anything when the text splits into no segments; otherwise it
     * resets cancellation and beanList and starts loadDictionary, so it must run before every
     * other step.
     */
    public boolean prepare(Context context, String text, ItemVoice voice) {
        this.voice = voice;
        cancelled = false;
        defaultImagePath = PathUtils.getAssetFile("vemultitrack_text_image_default.png");
        // Copied from assets only when absent, so repeated prepare calls reuse the file on disk.
        if (!FileUtils.isExist(defaultImagePath)) {
            CoreUtils.assetRes2File(context.getAssets(), "vemultitrack_text_image_default.png", defaultImagePath);
        }
        this.context = context;
        beanList = new ArrayList<>();
        textList = TextUtil.splitAndWrap(text, 0);

        if (textList.isEmpty()) return false;

        loadDictionary(context, voice);

        return true;
    }

    /**
     * Share of progress reserved for dictionary loading: 0 until the helper's start callback sets
     * it to 0.2.
     */
    public float startProgress;

    public final void loadDictionary(Context context, ItemVoice voice) {
        startProgress=0f;
        new VEDictHelper().downloadAndInit(context, new VEDictHelper.Callback() {
            @Override
            public void onProgress(float value) {
                // Before start() runs this posts 0, because startProgress is still 0.
                progressData.postValue(startProgress*value);
            }

            @Override
            public void start() {
                startProgress=0.2f;
            }

            @Override
            public void onResult(boolean result) {
                // Continues whatever the boolean result is; if start() ran, the tasks get the
                // remaining 0.8, otherwise the whole 1.
                startTasks(context,voice,1-startProgress);
            }
        });
    }

    //第二阶段>开始执行
    public final void startTasks(Context context, ItemVoice voice, float total) {
        List<TextNode> nodes = new ArrayList<>(textList.size());
        for (String s : textList) {
            // Each segment passes through a TextNode spanning 0 to 3, and its getText result is
            // written back into textList below.
            nodes.add(new TextNode(0, 3, s));
        }
        textSpacing = AutoWrapHelper.getMaxLines(1.3333334f);

        int size = textList.size();
        for (int i = 0; i < size; i++) {
            textList.set(i, nodes.get(i).getText());
        }
        nodes.clear();

        // For example, a total of 0.8 over 4 segments gives 0.2 per segment; textList is non-empty
        // because prepare returned early otherwise.
        progressStep = total / textList.size();
        ThreadPoolUtils.executeEx(() -> runTasks(voice));
    }



    /**
     * 按语音时长为每段文字生成 scene 和字幕
     */
    public final void buildScenes(ItemVoice voice) {

        // Start time in milliseconds of the next segment, accumulated across beans.
        int totalTime = 0;
        for (int i = 0, size = beanList.size(); i < size; i++) {
            ItemBean bean = beanList.get(i);
            String text = bean.getContent();
            // The bean's hash code serves as the shared id of its sound info and its subtitle.
            int nid = bean.hashCode();

            ExtSoundInfo info;
            String sndPath = bean.getSoundPath();

            // Segments without an existing sound file keep this 3000 ms length.
            int endTime = 3000;
            if (!TextUtils.isEmpty(sndPath) && FileUtils.isExist(sndPath)) {
                Float duration = VirtualAudio.getMediaInfo(sndPath, null);
                endTime = Utils.floatToMillis(duration);
                // The clip length in seconds becomes milliseconds minus 500; for example, a 2.5 s
                // clip gives 2000 ms, so a segment starting at 4000 spans 4000 to 6000.
                endTime -= 500;
                info = new ExtSoundInfo();
                info.setId(nid);
                info.setLineTime(totalTime, totalTime + endTime);
                info.setName(text);
                info.setPath(sndPath);
                info.setTtsItem(voice.toTtsItem());
                bean.setSoundInfo(info);
            }

            try {
                Scene scene = VirtualVideo.createScene();

                String bgPath = bean.getBgPath();
                MediaObject object;
                // Background order: the bean's own file, then the previous scene's first media,
                // then the default image; if the previous scene failed, the default image is used.
                if (!TextUtils.isEmpty(bgPath) && FileUtils.isExist(bgPath)) {
                    object = new MediaObject(bgPath);
                } else if (i > 0 && null != beanList.get(i - 1).getScene()) {
                    String lastPath = beanList.get(i - 1).getScene().getAllMedia().get(0).getMediaPath();
                    object = new MediaObject(lastPath);
                } else {
                    object = new MediaObject(defaultImagePath);
                }
                object.setClearImageDefaultAnimation(true);
                object.setIntrinsicDuration(Utils.intMillisToSeconds(endTime));
                //图片保持比例显示
                object.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                RectF imgRectF = new RectF();
                // Fits the image's aspect ratio into a 1080 by 810 area (1080 / 1.3333334) and
                // stores the result in imgRectF.
                MiscUtils.fixShowRectF(object.getWidth()* 1f / object.getHeight(), 1080, (int) (1080 / 1.3333334f), imgRectF);
                object.setShowRectF(imgRectF);

                scene.addMedia(object);
                bean.setScene(scene);

                ResultText resultText = new ResultText(nid, text, totalTime, totalTime + endTime);
                resultText.setTextSize(textSpacing);
                bean.setResultText(resultText);

                // Advances by the object's duration, which is endTime converted to seconds and
                // back, so the next segment starts where this one ends.
                totalTime += Utils.floatToMillis(object.getIntrinsicDuration());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

        }

        // Posted even when some beans lack a scene.
        textResultData.postValue(beanList);
    }

    //取消请求TTs
    public void cancel() {
        // Set first so callbacks still running return early.
        cancelled = true;
        handler.removeMessages(MSG_END);
        // executor is null when cancel comes before runTasks has run.
        if (null != executor) {
            // shutdownNow interrupts the running task and returns the queued ones that never
            // started; each of those gets its own cancel().
            final List<Runnable> tasks = executor.shutdownNow();
            if (null != tasks) {
                for (int i = 0; i < tasks.size(); i++) {
                    Runnable runnable = tasks.get(i);
                    if (runnable instanceof ExtRunnable) {
                        ((ExtRunnable) runnable).cancel();
                    }
                }
            }
        }
        // On a background thread, deletes the file at each scene's first media path and each sound
        // file, then empties beanList, the same list posted to textResultData.
        ThreadPoolUtils.executeEx(() -> {
            if (null != beanList) {
                for (int i = 0, size = beanList.size(); i < size; i++) {
                    ItemBean bean = beanList.get(i);
                    Scene scene = bean.getScene();
                    if (null != scene) {
                        if (!scene.getAllMedia().isEmpty()) {
                            final String path = scene.getAllMedia().get(0).getMediaPath();
                            File file = new File(path);
                            file.delete();
                        }
                    }

                    ExtSoundInfo info = bean.getSoundInfo();
                    if (null != info) {
                        File file = new File(info.getPath());
                        file.delete();
                    }
                }
                beanList.clear();
            }
        });
    }


    // ------------------- 多任务处理 ---------------------------------
    //所有的任务缓存到队列中
    public BlockingQueue workQueue;
    /**
     * Fraction of progressData that each segment adds, set in startTasks.
     */
    public float progressStep;
    //获取唯一标识，用递增id命名线程
    public final AtomicInteger threadCounter = new AtomicInteger();

    //第二阶段> 线程池中线程的命名
    public ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            // Threads are numbered from 0 upward by the shared counter.
            return new Thread(r, "TextImage thread pool-" + threadCounter.getAndIncrement());
        }
    };
    //第二阶段> 拒绝多余任务时打印日志
    public RejectedExecutionHandler rejectHandler = (r, executor) -> {
        // A rejected task is only logged, so its onEnd never fires and the completed count cannot
        // reach textList.size().
        LogUtil.w(TAG, "rejectedExecution: there are too many runnable waiting for it,current hashcode :" + executor.hashCode());
    };

    public ThreadPoolExecutor executor;

    public final void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    //第二阶段>创建即将执行的任务
    public final void runTasks(ItemVoice voice) {
        if (cancelled) return;
        // Number of segments, one task each.
        int currentThreadCount = textList.size();
        // The queue holds every segment, so with one core thread each task after the first waits
        // here and the pool never grows toward its maximum of 10; segments run one at a time.
        workQueue = new ArrayBlockingQueue<>(currentThreadCount);
        //核心线程数，最大线程数，空闲时间，时间单位，消息队列，线程创建，线程拒绝处理
        executor = new ThreadPoolExecutor(threadCount, 10, 2, TimeUnit.SECONDS,
                workQueue, threadFactory, rejectHandler);
        // Lets the single core thread exit after 2 seconds idle.
        executor.allowCoreThreadTimeOut(true);

        progressData.postValue(startProgress);
        lastProgress = startProgress;
        for (int i = 0; i < currentThreadCount; i++) {
            ItemBean bean = new ItemBean(i, textList.get(i));
            beanList.add(bean);
            execute(new ExtRunnable(context, bean, progressStatusData.getValue(), voice, new Callback() {
                @Override
                public void onEnd(int nid) {
                    LogUtil.i(TAG, "onEnd: " + nid + cancelled + "=?" + executor.getCompletedTaskCount() + "<>" + textList.size()
                            + " active:" + executor.getActiveCount() + " >nid:" + nid + " " + Thread.currentThread());
                    if (cancelled) return;

                    if (currentThreadCount == 1) {
                        progressData.postValue(1f);
                    } else {

                        float oldValue = progressData.getValue();

                        // For example, with startProgress 0.2, a step of 0.2 and 2 completed tasks
                        // this gives 0.6.
                        lastProgress = startProgress + progressStep * executor.getCompletedTaskCount();
                        progressData.postValue(Math.max(oldValue, lastProgress));
                    }
                    handler.removeMessages(MSG_END);
                    // Re-arming the delay means scenes are built only 2 seconds after the latest
                    // onEnd, and only if every task has completed by then.
                    handler.sendEmptyMessageDelayed(MSG_END, 2000);

                }

                @Override
                public void onProgress(float progress) {
                    if (currentThreadCount == 1) {
                        // A single segment posts directly without the max; with start 0.2, step
                        // 0.8 and progress 0.5 this is 0.6.
                        progressData.postValue(progress * progressStep + startProgress);
                    } else {
                        float oldValue = progressData.getValue();
                        // Adds the running task's fraction to the progress of finished tasks, e.g.
                        // 0.4 + 0.2 × 0.5 = 0.5.
                        progressData.postValue(Math.max(oldValue, lastProgress + progressStep * progress));
                    }
                }
            }));
        }
    }

    public static final int MSG_END = 1;
    /**
     * Core pool size for the executor built in runTasks.
     */
    public final int threadCount = 1;
    private static final String TAG = "TextImageActivityViewMo";

    {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // All three checks must pass; buildScenes then runs on the main thread.
                if (msg.what == MSG_END && !cancelled && executor.getCompletedTaskCount() == textList.size()) {
                    LogUtil.e(TAG, "onEnd: all complete...");
                    buildScenes(voice);
                }
            }
        };
    }

    public MutableLiveData<Boolean> getStatusData() {
        return statusData;
    }

    public MutableLiveData<List> getTextResultData() {
        return textResultData;
    }

    public MutableLiveData<Float> getProgressLiveData() {
        return progressData;
    }

    public MutableLiveData<Integer> getProgressStatusData() {
        return progressStatusData;
    }
}
