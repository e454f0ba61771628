/*
 * Runs object tracking over a time range of a video in the background and collects one parameter
 * object per sampled frame. startTrack snapshots the chosen time to seed the tracker through
 * processing, then on a pool thread walks from frameStart to frameEnd in steps, snapshotting each
 * frame and queuing it on a single-thread executor as a ProcessImage. Each ProcessImage feeds the
 * previous trackRect into processFrame, appends the result to frameParams and posts progress to a
 * loading dialog on the UI thread. The frame flagged as last dismisses the dialog and hands the
 * whole list to Callback. Cancelling from the dialog sets cancelled and shuts the executor down.
 */
package com.pelvovik.fragment.track;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelvovik.R;
import com.pelvovik.fragment.track.bean.ITrackFrameParam;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TrackProcessHelper {

    /**
     * 开始时间
     */
    public int frameStart;

    /**
     * 结束时间
     */
    public int frameEnd;
    public Context context;
    public LoadingDialog loadingDialog;
    public Callback callback;

    public TrackingProcessing processing;
    /**
     * Written by the dialog's cancel listener on the UI thread and read by the sampling loop and
     * the worker, hence volatile.
     */
    public volatile boolean cancelled = false;

    public final AtomicInteger threadCount = new AtomicInteger();
    public final ThreadFactory threadFactory = (Runnable r) -> new Thread(r, "Track thread pool-" + threadCount.getAndIncrement());
    /**
     * One worker thread processes frames in the order they are queued, so trackRect and
     * frameParams advance frame by frame.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(threadFactory);
    /**
     * 跟踪区域
     */
    public RectF trackRect;

    /**
     * Time in seconds of the newest processed frame; a worker skips any frame whose time is not
     * greater. startTrack sets it to -1 so the first frame passes even at time 0.
     */
    public float lastProgress = 0;
    /**
     * Filled on the worker thread in time order and passed as is to onTrackFinished; cleared at
     * each startTrack.
     */
    public List<ITrackFrameParam> frameParams = new ArrayList<>();

    public TrackProcessHelper(Context context, int frameStart, int frameEnd, Callback callback, TrackingProcessing processing) {
        this.context = context;
        this.frameStart = frameStart;
        this.frameEnd = frameEnd;
        this.callback = callback;
        this.processing = processing;
    }

    /**
     * Needs context to be an Activity; the cast throws otherwise.
     */
    public final Activity getActivity() {
        return (Activity) context;
    }

    /**
     * With the shown TrackingProcessing this seeds the engine with the reference rect and returns
     * a copy of it, so setReferenceRect must be called first.
     */
    public final Rect detectRect(Bitmap bitmap) {
        return processing.initTrack(bitmap);
    }


    /**
     * Builds the dialog once and reuses it; the cancel listener stops the sampling loop,
     * interrupts and shuts down the executor, and drops the dialog so the next call builds a new
     * one. Called on the UI thread from startTrack and postProgress.
     */
    public void showProgress(float progress) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(context)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true)
                    .setListener(() -> {//取消操作
                        cancelled = true;
                        executor.shutdownNow();

                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }).create();
        }

        if (!loadingDialog.isShowing())
            loadingDialog.show();

        loadingDialog.setProgress(context.getString(R.string.vemultitrack_tracking_processing, progress));
    }

    public void startTrack(VirtualVideo mVirtualVideo, float time, int bitmapWidth, int bitmapHeight, RectF region, float trackPerFrameSeconds) {
        // Per-run state is reset before the background work starts.
        cancelled = false;

        showProgress(0);
        frameParams.clear();
        trackRect = null;

        lastProgress = -1;
        ThreadPoolUtils.executeEx(() -> {
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Rect srcRect = null;
            // The seed snapshot; if it fails there is nothing to track, so the dialog is closed
            // and the run ends without any callback.
            if (mVirtualVideo.getSnapshot(context, time, bitmap, true)) {
                srcRect = detectRect(bitmap);
            }
            if (srcRect == null) {
                bitmap.recycle();
                mVirtualVideo.reset();
                getActivity().runOnUiThread(() -> {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                });
                return;
            }

            // Offset of the seeded rect's center, as a fraction of bitmap size, from the region's
            // center: in a 720 px wide bitmap a centerX of 360 gives 0.5, and a region centerX of
            // 0.4 gives offsetX 0.1.
            float offsetX = srcRect.centerX() * 1.0f / bitmap.getWidth() - region.centerX();
            float offsetY = srcRect.centerY() * 1.0f / bitmap.getHeight() - region.centerY();

            bitmap.recycle();

            postProgress(0);
            float progress = 0;
            boolean hasInput = false;
            float start = Utils.intMillisToSeconds(frameStart);
            float end = Utils.intMillisToSeconds(frameEnd);
            LogUtil.d("TrackProcessHelper", "startTrack: " + time + " " + region + " rect: " + srcRect + "  offset: " + offsetX + "*" + offsetY + " " + start + "<>" + end);
            float span = end - start;

            // The step is at least 0.1 s, so a zero or negative trackPerFrameSeconds still
            // advances.
            float perFrameSeconds = Math.max(0.1f, trackPerFrameSeconds);
            float min;
            // Example: start 0, end 1, step 0.4 samples 0, 0.4, 0.8 and then 1.0, because the last
            // step shrinks to end - i; only the frame reaching end is flagged last.
            for (float i = start; i <= end && !cancelled; ) {
                if (i == time) {
                    hasInput = true;
                } else if (!hasInput && i > time) {
                    hasInput = true;
                    //总是要处理输入帧
                    LogUtil.i("TrackProcessHelper", "startTrack: same frame " + time);

                    bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    if (mVirtualVideo.getSnapshot(context, time, bitmap, true)) {
                        progress = 100 * (time - start) / span;
                        try {
                            // The catch absorbs the rejection the executor throws once
                            // cancellation has shut it down.
                            executor.execute(new ProcessImage(bitmap, time, region, offsetX, offsetY, time >= end, progress));
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }

                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                if (mVirtualVideo.getSnapshot(context, i, bitmap, true)) {
                    // Share of the range covered, e.g. i 0.8 on a 0 to 1 range gives 80.
                    progress = 100 * (i - start) / span;
                    try {
                        executor.execute(new ProcessImage(bitmap, i, region, offsetX, offsetY, i >= end, progress));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                min = Math.min(perFrameSeconds, end - i);
                //防止时间为0 死循环
                if (!(min > 0)) break;
                i += min;
            }

            // Runs after every frame is queued, not after they are processed.
            mVirtualVideo.reset();
        });

    }

    /**
     * Rounds half up to two decimals before showing, e.g. 12.3456 shows as 12.35; updates that
     * arrive after cancellation are dropped.
     */
    public final void postProgress(float progress) {
        getActivity().runOnUiThread(() -> {
            if (!cancelled)
                showProgress(new BigDecimal(progress).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
        });
    }

    /**
     * Tracks one snapshot on the executor thread; the bitmap is recycled here once the frame is
     * accepted.
     */
    public class ProcessImage implements Runnable {

        public Bitmap bitmap;
        public float time;
        public RectF rect;
        public float offsetX, offsetY;
        public boolean isLastFrame;
        public float progress;

        public ProcessImage(Bitmap bitmap, float time, RectF rect, float offsetX, float offsetY, boolean isLastFrame, float progress) {
            this.bitmap = bitmap;
            this.time = time;
            this.rect = rect;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.isLastFrame = isLastFrame;
            this.progress = progress;
        }

        @Override
        public void run() {

            // trackRect from the previous frame is passed as regionRect, so a frame where tracking
            // fails reuses the last known region.
            ITrackFrameParam param = processing.processFrame(frameStart, bitmap, time, rect, offsetX, offsetY, trackRect);
            // Frames whose time is not newer than the last processed one are ignored.
            if (time > lastProgress) {
                lastProgress = time;
                if (param != null) {
                    trackRect = param.trackRect;
                    frameParams.add(param);
                }

                bitmap.recycle();
                postProgress(progress);

                // onTrackFinished runs on the executor thread, not the UI thread; only the dialog
                // dismissal is posted to the UI thread.
                if (isLastFrame && !cancelled) {
                    getActivity().runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    });
                    callback.onTrackFinished(frameParams);
                }
            }
        }
    }

    public interface Callback {
        void onTrackFinished(List<ITrackFrameParam> frameParams);
    }
}
