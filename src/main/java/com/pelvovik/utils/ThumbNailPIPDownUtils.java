/*
 * Produces thumbnail bitmaps for a list of CollageInfo clips. It takes snapshots from one
 * VirtualVideo that holds all the clips in sequence, stores them in ThumbNailCache and notifies a
 * listener. init must run first to supply a context. loadThumbs then rebuilds the executor and the
 * video, records each clip's start offset and sample times, and queues snapshot tasks. queueThumbs
 * picks which times of a clip to request and at what priority, and queueThumb skips work that is
 * already cached. release tears everything down and clears the singleton, so the next getInstance
 * returns a new object that needs init again.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvovik.listener.IThumbNailListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 预览
 */
public class ThumbNailPIPDownUtils {

    private static volatile ThumbNailPIPDownUtils instance;
    private VirtualVideo video;
    private Context context;
    private boolean loading = false;
    private final boolean prioritized;
    private final int coreThreads;
    private final int maxThreads;
    private final int keepAliveSeconds;
    private ThreadPoolExecutor executor;
    /**
     * A PriorityBlockingQueue with no comparator, so every task given to the executor must be
     * Comparable; RunnablePriority tasks are ordered by their own comparison.
     */
    private BlockingQueue taskQueue;

    /**
     * Only the queue is created here; the executor and the video come from init or loadThumbs.
     */
    public ThumbNailPIPDownUtils() {
        prioritized = false;
        coreThreads = 5;
        maxThreads = 10;
        keepAliveSeconds = 20;
        taskQueue = new PriorityBlockingQueue();
    }

    /**
     * 获取实例
     */
    public static ThumbNailPIPDownUtils getInstance() {
        if (instance == null) {
            synchronized (ThumbNailPIPDownUtils.class) {
                if (instance == null) {
                    instance = new ThumbNailPIPDownUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 写入缓存
     */
    private void cacheBitmap(String key, Bitmap bitmap) {
        ThumbNailCache.getInstance().putBitmap(key, bitmap);
    }

    /**
     * Replaced on every loadThumbs call, even one that returns early, and read by snapshot tasks
     * after they cache a bitmap.
     */
    private IThumbNailListener listener;

    /**
     * 加载缩略图
     */
    public synchronized void loadThumbs(Context context, List<CollageInfo> infos, int frist, IThumbNailListener listener) {
        this.listener = listener;
        // context is set only by init, so loadThumbs does nothing before init or after release.
        if (this.context == null)
            return;
        if (infos == null || infos.size() <= 0)
            return;
        // While loading is true, queueThumb ignores requests during the teardown of the old
        // executor and the rebuild of the video.
        loading = true;
        if (taskQueue != null) {
            taskQueue.clear();
            taskQueue = null;
        }
        if (executor != null) {
            // shutdownNow interrupts running snapshot tasks and drops queued ones. The wait has no
            // practical limit, so this synchronized call blocks until every running task returns.
            executor.shutdownNow();
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            executor = null;
        }
        if (video != null)
            video.release();
        taskQueue = new PriorityBlockingQueue();
        executor = new ThreadPoolExecutor(coreThreads, maxThreads, keepAliveSeconds, TimeUnit.SECONDS, taskQueue,
                new ThreadPoolExecutor.DiscardOldestPolicy());
        video = new VirtualVideo();
        for (int i = 0; i < infos.size(); i++) {
            Scene scene = VirtualVideo.createScene();
            try {
                CollageInfo info = infos.get(i);
                // The thumb time is the video's length before this clip's scene is added, which is
                // the clip's start offset. With clips of 4 s and 3 s, the offsets are 0 and 4000
                // ms.
                info.setThumbTime(Utils.floatToMillis(video.getDuration()));
                MediaObject mediaObject = new MediaObject(context, info.getMediaObject().getMediaPath());
                scene.addMedia(mediaObject);
                video.addScene(scene);
                computeTimes(info, mediaObject);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        loading = false;
        // When frist is a valid index, only that clip is queued; any other value, such as -1,
        // queues every clip.
        if (frist >= 0 && frist < infos.size()) {
            queueThumbs(infos.get(frist));
        } else
            for (int i = 0; i < infos.size(); i++) {
                queueThumbs(infos.get(i));
            }
    }

    /**
     * For a video, the last sample is queued first at priority 5, then every sample within 2 s of
     * the trim window at priority 2. With a trim of 10 s to 20 s, that window runs from 8000 to
     * 22000 ms. A static image queues only its first sample.
     */
    public void queueThumbs(CollageInfo info) {
        if (info == null)
            return;
        ArrayList<Integer> time = info.getTime();
        if (time == null)
            return;
        boolean isStaticImage = Utils.isStaticImage(info.getMediaObject());
        if (isStaticImage) {
            if (time.size() > 0)
                queueThumb(info.getThumbTime(time.get(0)), info.getKey(time.get(0)), 5);
        } else {
            int last = time.size() - 1;
            queueThumb(info.getThumbTime(time.get(last)), info.getKey(time.get(last)), 5);
            int start = Utils.floatToMillis(info.getMediaObject().getTrimStart() - 2.0f);
            int end = Utils.floatToMillis(info.getMediaObject().getTrimEnd() + 2.0f);
            for (int i = 0; i < time.size(); i++) {
                int t = time.get(i);
                if (t < start || t > end)
                    continue;
                queueThumb(info.getThumbTime(t), info.getKey(t), 2);
            }
        }
    }

    /**
     * Drops the request before init, during a loadThumbs rebuild, or when a live bitmap is already
     * cached under key; atMs is a time in the combined video.
     */
    public void queueThumb(int atMs, String key, int priority) {
        if (context == null)
            return;
        if (loading)
            return;
        Bitmap bitmap = getCachedBitmap(key);
        if (bitmap != null && !bitmap.isRecycled())
            return;
        if (executor != null) {
            executor.execute(new RunnablePriority(priority, atMs, t -> {
                // The cache is checked again inside the task because the same key can be queued
                // more than once, for instance the last sample at both priorities.
                Bitmap cached = getCachedBitmap(key);
                if (cached == null || cached.isRecycled()) {
                    Bitmap created = Bitmap.createBitmap(EditValueUtils.thumbWidth, EditValueUtils.thumbHeight, Bitmap.Config.ARGB_8888);
                    // The task snapshots at the time t it receives, and caches the bitmap and
                    // notifies the listener only when the snapshot succeeds.
                    if (video != null && video.getSnapshot(context, Utils.intMillisToSeconds(t), created, false)) {
                        cacheBitmap(key, created);
                        if (listener != null)
                            listener.onThumbNailReady();
                    }
                }
            }));
        }
    }

    private Bitmap getCachedBitmap(String key) {
        return ThumbNailCache.getInstance().getBitmap(key);
    }

    /**
     * Creates only what is missing and stores the application context, so calling it again keeps
     * the existing video and executor.
     */
    public void init(Context context) {
        if (video == null)
            video = new VirtualVideo();
        if (taskQueue == null) {
            taskQueue = new PriorityBlockingQueue();
        }
        if (executor == null) {
            executor = new ThreadPoolExecutor(coreThreads, maxThreads, keepAliveSeconds, TimeUnit.SECONDS, taskQueue,
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        this.context = context.getApplicationContext();
    }

    /**
     * Blocks until running tasks end, then clears the instance field so that getInstance builds a
     * fresh object.
     */
    public void release() {
        if (taskQueue != null) {
            taskQueue.clear();
            taskQueue = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            executor = null;
        }
        if (video != null) {
            video.release();
            video = null;
        }
        context = null;
        listener = null;
        instance = null;
    }

    /**
     * Sample times are in milliseconds of the clip itself: one in the middle of each full step,
     * plus one for any leftover tail. Example with a step of 500 and a 2300 ms clip: count 4 gives
     * 250, 750, 1250 and 1750, and the 300 ms tail adds 2300 - 150 = 2150. A static image gets
     * only the first time.
     */
    private void computeTimes(CollageInfo info, MediaObject result) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        // 每帧缩略图覆盖的时长（毫秒）
        int step = (int) (Utils.floatToMillis(1f) * (EditValueUtils.thumbWidth * 1.0f / EditValueUtils.iconWidth));
        // Starting at half a step puts each sample at the centre of its slot.
        int start = step / 2;
        if (Utils.isStaticImage(result)) {
            arrayList.add(start);
        } else {
            int duration = Utils.floatToMillis(result.getIntrinsicDuration());
            int count = duration / step;
            for (int i = 0; i < count; i++) {
                arrayList.add(i * step + start);
            }
            int lastAt = duration % step;
            if (lastAt > 0) {
                int scaledTime = duration - (int) (lastAt * 0.5);
                arrayList.add(scaledTime);
            }
        }
        info.setTime(arrayList);
    }
}
