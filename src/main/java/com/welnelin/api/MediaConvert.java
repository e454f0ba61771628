/*
 * Transcodes a video through native code and reports progress and the result on the main thread.
 * export resets the shared flags and submits two tasks to a four-thread pool: one runs native
 * start and, once it returns, stores its code, the other polls getProgress until that code is
 * stored, then posts one end message. The main-thread handler passes progress to the callback
 * divided by 100 and, if the callback asks to cancel, sets the cancel flag and calls native stop,
 * which makes the stored result RESULT_CANCEL. The volatile resultCode, bFinished and bCanceled
 * fields carry state between the two tasks and the handler.
 */
package com.welnelin.api;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Keep;

import com.alvaza.base.lib.utils.LogUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 这是MediaConvert类，视频转码
 */
@Keep
public class MediaConvert {
    private ConvertCallback mConvertCallback;

    //native层使用的句柄
    private long m_nNativeHandle;

    /**
     * Set on the main thread when the callback asks to cancel and read by the start task; export
     * clears it for each run.
     */
    private volatile boolean bCanceled = false;

    private final static String TAG = "MediaJoin";

    private static final int DEFAULT_CODE = -1;

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_CANCEL = -8;

    /**
     * Field initialisers have already built the pool here; letting core threads time out means an
     * idle converter keeps no threads after the two-second keep-alive.
     */
    public MediaConvert() {
        threadPoolEx.allowCoreThreadTimeOut(true);
    }

    private int KEEP_ALIVE_TIME = 2;

    /**
     * Holds up to 100 waiting tasks once all four threads are busy; each export uses two slots or
     * threads.
     */
    private BlockingQueue<Runnable> workQueueEx = new ArrayBlockingQueue<>(100);

    private final AtomicInteger integer = new AtomicInteger();

    //添加线程工厂，给创建出来的线程设置名字
    private ThreadFactory threadFactory = r -> new Thread(r,
            "MediaJoin thread pool-" + integer.getAndIncrement()
    );

    //创建线程池
    private RejectedExecutionHandler handler = (r, executor) -> executor.hashCode();

    /**
     * A task rejected when the four threads and the 100-slot queue are all full goes to the
     * handler above, which only calls hashCode, so that task does not run.
     */
    private ThreadPoolExecutor threadPoolEx = new ThreadPoolExecutor(
            4,
            4,
            KEEP_ALIVE_TIME,
            TimeUnit.SECONDS,
            workQueueEx,
            threadFactory,
            handler);

    private void executeEx(Runnable runnable) {
        threadPoolEx.execute(runnable);
    }
    /**
     * 判断视频是否存在音轨
     *
     * @param videoPath 视频路径
     * @return 是否存在音轨
     */
    public static boolean hasAudio(String videoPath) {
        boolean hasAudio = false;
        // Any failure, such as an unreadable path in setDataSource, is printed and reported as
        // false; release still runs first through finally.
        try {
            MediaMetadataRetriever metRet = new MediaMetadataRetriever();
            try {
                metRet.setDataSource(videoPath);
                String hasAudioStr = metRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                // extractMetadata returns null when the key is absent, which also gives false
                // here.
                hasAudio = "yes".equals(hasAudioStr);
            } finally {
                metRet.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasAudio;
    }

    /**
     * 转码输出视频
     *
     * @param videoPath      视频视频路径
     * @param outputVideo    输出视频路径
     * @param convertCallback 转码监听
     */
    public void export(final String videoPath, final String outputVideo, ConvertCallback convertCallback) {
        // Resetting resultCode and bFinished before submitting keeps a previous run's finished
        // flag from ending the new polling loop at once.
        mConvertCallback = convertCallback;
        resultCode = DEFAULT_CODE;
        bFinished = false;
        bCanceled = false;
        executeEx(() -> {
            int ret = start(videoPath, outputVideo);
            // A cancel replaces the native return code with RESULT_CANCEL (-8).
            if (bCanceled) {
                resultCode = RESULT_CANCEL;
                bFinished = true;
                return;
            }
            LogUtil.i(TAG, "run: " + videoPath + "  " + ret);
            // resultCode is written before bFinished; as both are volatile, the poller that sees
            // bFinished true also sees this code.
            resultCode = ret;
            bFinished = true;
        });
        executeEx(() -> {
            // Polls until a result is stored. Only changed values are
            // posted, and MSG_OVER always follows.
            int lastProgress = 0;
            while (true) {
                // Progress is read before bFinished is checked, so a value read on the final pass
                // is discarded instead of posted.
                int ret = getProgress();
                if (bFinished) {
                    break;
                }
                if (convertCallback != null && lastProgress != ret) {
                    // Both arguments carry the same value; the handler reads only arg1 and divides
                    // it by 100, e.g. 45 becomes 0.45.
                    mHandler.obtainMessage(MSG_PROGRESS, ret, ret).sendToTarget();
                }
                lastProgress = ret;
            }
            mHandler.obtainMessage(MSG_OVER, resultCode, 0).sendToTarget();
        });
    }

    private volatile int resultCode;

    private volatile boolean bFinished;

    private native int start(String videoPath, String outputVideo);

    public native int stop();

    public native int getProgress();

    private final int MSG_PROGRESS = 200;

    private final int MSG_OVER = 201;

    /**
     * Bound to the main looper, so onProgress and onEnd run on the main thread whichever pool
     * thread posted them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (mConvertCallback != null) {
                        // A true return requests cancellation; the flag is set before stop so
                        // that, when native start returns, the start task stores RESULT_CANCEL.
                        boolean isCancel = mConvertCallback.onProgress(msg.arg1 / 100F);
                        if (isCancel) {
                            bCanceled = true;
                            stop();
                        }
                    }
                    break;
                case MSG_OVER:
                    if (mConvertCallback != null) {
                        // arg1 is the stored resultCode: -8 after a cancel, otherwise the value
                        // native start returned.
                        mConvertCallback.onEnd(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
