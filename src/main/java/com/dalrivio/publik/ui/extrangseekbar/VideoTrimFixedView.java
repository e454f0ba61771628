/*
 * Shows a scrollable strip of video thumbnails under a fixed selection window that fills the
 * middle third of the view, with a playhead bar inside that window. setupAt sizes the strip so
 * that the window covers windowDuration of the video. loadInitialFrames then queues thumbnail
 * grabs on a single worker thread, and each result is handed back through the handler, which
 * stores it in frameBitmaps and triggers a redraw. onDraw clamps the scroll position, reports
 * range and progress to the listener, and paints frames, masks, border and playhead. Touches
 * inside the window move the playhead; touches outside scroll the strip, and a release can start a
 * fling.
 */
package com.dalrivio.publik.ui.extrangseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.pelvovik.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoTrimFixedView extends View {
    public VirtualVideo video;
    public int frameWidth = 90;
    public int frameHeight = 160;
    /**
     * Pixel width of the whole strip; sideWidth pixels stand for windowDuration of video.
     */
    public float totalWidth = 0;
    public long videoDuration;
    public long windowDuration = 1000;
    /**
     * Recomputed in setupAt so that frameCount frames of frameWidth cover totalWidth; frameStep is
     * the video time between them.
     */
    public int frameCount = 40;
    public int frameStep = 1;
    /**
     * Touch handling is on only when the video is longer than the window.
     */
    public boolean enabled = true;
    /**
     * 触碰模式： 0->默认,1->拖动手柄,2->滑动
     */
    public int touchMode = 0;
    public int handleWidth = 5;
    public int borderWidth = 10;
    /**
     * 默认 控件宽度的 1/3
     */
    public int sideWidth = 0;

    public Paint maskPaint = new Paint();
    public Paint handlePaint = new Paint();
    public Paint strokePaint = new Paint();
    public Rect leftMaskRect = new Rect();
    public Rect rightMaskRect = new Rect();
    public Rect windowRect = new Rect();
    public Rect leftHandleRect = new Rect();
    public Rect rightHandleRect = new Rect();
    public PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public Rect frameRect = new Rect();
    public RectF rangeRect = new RectF();
    /**
     * Set by onDraw when scrollOffset had to be pulled back to either end; it stops a fling and
     * limits drag direction.
     */
    public boolean clamped = false;
    /**
     * Pixels of strip scrolled past the window's left edge, so the strip position p maps to time p
     * / totalWidth * videoDuration.
     */
    public int scrollOffset = 0;
    public VelocityTracker velocityTracker;
    public Animation flingAnimation;
    public float velocityX = 0;
    public OnChangeListener listener;
    public int lastRawX;
    public ExecutorService threadPool = null;
    public final int frameMessage = 10;
    /**
     * Keyed by frame timestamp; SparseArray keeps keys sorted, so index order is time order, which
     * onDraw uses to lay frames left to right.
     */
    public SparseArray frameBitmaps;
    public boolean released = false;
    public Handler handler;
    /**
     * Guards the one-time crop of the last frame.
     */
    public boolean trimmed = false;

    public VideoTrimFixedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The handler runs on the looper of the thread that constructs the view, so this
                // callback and the posted results share that thread with onDraw.
                if (msg.what == frameMessage && !released && frameBitmaps != null) {
                    // Because keys are sorted, the last value is the frame with the latest
                    // timestamp.
                    Bitmap lastFrame = (Bitmap) frameBitmaps.valueAt(frameBitmaps.size() - 1);
                    // Crop the last frame once all frames are loaded so the strip ends at totalWidth
                    if (frameBitmaps.size() == frameCount && lastFrame != null && !trimmed) {
                        // Example: 40 frames of 90 px give 3600 px against a totalWidth of 3550,
                        // so 50 px overhang and the last frame is cut to 40 px; no overhang keeps
                        // the full width.
                        float frameTotal = (frameCount * frameWidth - totalWidth);
                        if (!(frameTotal > 0)) {
                            frameTotal = 0;
                        }
                        int wid = (int) (frameWidth - frameTotal);
                        if (wid <= 0) {
                            // Bitmap.createBitmap rejects a zero or negative width, so at least
                            // one pixel is kept.
                            wid = 1;
                        }
                        Bitmap trimmedFrame = Bitmap.createBitmap(lastFrame, 0, 0, wid, frameHeight);
                        frameBitmaps.setValueAt(frameBitmaps.size() - 1, trimmedFrame);
                        trimmed = true;
                    }
                    invalidate();
                }
                return false;
            }
        });
        frameBitmaps = new SparseArray();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(ContextCompat.getColor(context, R.color.transparent_blackbb));
        handlePaint.setColor(ContextCompat.getColor(context, R.color.white));
        handlePaint.setAntiAlias(true);
        // The view is normally not laid out yet, so getWidth() gives 0 here and setupAt recomputes
        // sideWidth.
        sideWidth = (int) (getWidth() / 3f);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(CoreUtils.dpToPixel(2f));
    }

    /**
     * A single worker thread extracts snapshots one at a time in the order loadFrame queued them.
     */
    private ExecutorService getThreadPool() {
        if (threadPool == null) {
            synchronized (ExecutorService.class) {
                if (threadPool == null) {
                    threadPool = Executors.newFixedThreadPool(1);
                }
            }
        }
        return threadPool;
    }

    /**
     * The executor is stopped first so no new snapshot starts, then the video is released under
     * the same lock the worker holds during getSnapshot. Results posted later find frameBitmaps
     * null and recycle their bitmap.
     */
    public void release() {
        if (getThreadPool() != null) {
            getThreadPool().shutdownNow();
        }
        synchronized (this) {
            if (video != null) {
                video.release();
                video = null;
            }
        }
        for (int i = 0; i < frameBitmaps.size(); i++) {
            Bitmap bitmap = (Bitmap) frameBitmaps.valueAt(i);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        frameBitmaps.clear();
        frameBitmaps = null;
        scrollOffset = 0;
        trimmed = false;
        cancelFlingAnimation();
        flingAnimation = null;
    }

    public void setListener(OnChangeListener l) {
        listener = l;
    }

    public void setProgress(long position) {
        position = Math.min(Math.max(0, position), videoDuration);
        // Example: position 10000, totalWidth 3600, videoDuration 40000 gives 900 px; with
        // scrollOffset 800 and width 1080 the bar lands at 900 - 800 + 360 = 460. onDraw then
        // clamps it into the window.
        int moveX = (int) ((float) ((position * totalWidth) / videoDuration) - scrollOffset + getWidth() / 3f);
        windowRect.set(moveX, 0, moveX + handleWidth, frameHeight);
        invalidate();
    }

    public void setup(float ratio, VirtualVideo videoInfo, int windowDuration) {
        setupAt(ratio, videoInfo, windowDuration, 0);
    }

    /**
     * Needs layout to be done, because sideWidth comes from getWidth(); the height falls back to a
     * dimension resource when it is 0. The ratio is held between 3/4 and 4/3 of the frame height.
     */
    public void setupAt(float ratio, VirtualVideo videoInfo, int windowDuration, long start) {
        this.windowDuration = windowDuration;
        sideWidth = (int) (getWidth() / 3f);

        if (ratio < 3.0f / 4) {
            ratio = 3.0f / 4;
        } else if (ratio > 4.0f / 3) {
            ratio = 4.0f / 3;
        }

        video = videoInfo;
        frameHeight = getHeight();
        if (frameHeight == 0) {
            frameHeight = getResources().getDimensionPixelSize(R.dimen.preview_rangseekbarplus_height);
        }
        frameWidth = (int) (ratio * frameHeight);
        videoDuration = Math.max(0, Utils.floatToMillis(video.getDuration()));
        // Example: sideWidth 360, videoDuration 30000, windowDuration 3000 gives 3600 px. With
        // frameWidth 120 that makes 3600 / 120 + 1 = 31 frames and a frameStep of 30000 / 31 =
        // 967.
        totalWidth = sideWidth * videoDuration / (windowDuration + 0f);
        frameCount = (int) (totalWidth / frameWidth + 1);
        frameStep = (int) (videoDuration / frameCount);

        enabled = videoDuration > windowDuration;
        // Example: start 15000 of 30000 on a 3600 px strip scrolls 1800 px.
        scrollOffset = (int) (totalWidth * start / videoDuration);
        // Left at x 0 on purpose; onDraw moves the playhead to the window's left edge.
        windowRect.set(0, 0, handleWidth, frameHeight);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Samples the middle of each step: 483, 1450, 2417 for a step of 967. Nothing is loaded when
     * frameStep is 1 or less.
     */
    public void loadInitialFrames() {
        if (frameStep > 1) {
            int step = frameStep / 2;
            trimmed = false;
            for (int i = 0; i < frameCount; i++) {
                loadFrame(step);
                step += frameStep;
            }
        }
    }

    public final void loadFrame(final int time) {
        // The key is the timestamp; a stored bitmap just triggers a redraw message.
        final Bitmap chaced = (Bitmap) frameBitmaps.get(time);
        if (chaced != null) {
            handler.sendEmptyMessage(10);
        } else {
            if (frameBitmaps.get(time) == null) {
                // A null placeholder takes the slot at once, so frames that are still loading keep
                // their position in the strip and onDraw spaces later frames correctly.
                frameBitmaps.put(time, chaced);
                if (!getThreadPool().isShutdown()) {
                    getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Allocated on the worker thread. The lock makes the null checks and
                            // getSnapshot atomic with respect to release().
                            final Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                            synchronized (VideoTrimFixedView.this) {
                                if (frameBitmaps == null || video == null || !video.getSnapshot(getContext(), Utils.intMillisToSeconds(time), bitmap)) {
                                    bitmap.recycle();
                                    return;
                                }
                            }
                            // The bitmap is handed back to the handler thread, because
                            // frameBitmaps is only changed there and invalidate must run there.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (frameBitmaps != null) {
                                        frameBitmaps.put(time, bitmap);
                                        handler.sendEmptyMessage(10);
                                    } else {
                                        bitmap.recycle();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // totalWidth < sideWidth exactly when videoDuration < windowDuration; nothing is drawn
        // then.
        if (totalWidth < sideWidth) return;
        // Touch and fling may push scrollOffset out of range between frames; it is only clamped
        // here, to the range 0 to totalWidth - sideWidth.
        if (scrollOffset < 0) {
            scrollOffset = 0;
            clamped = true;
        } else if (scrollOffset + sideWidth > totalWidth) {
            scrollOffset = (int) (totalWidth - sideWidth);
            clamped = true;
        } else {
            clamped = false;
        }
        // Starts one frame to the left, because the loop adds frameWidth before drawing. The first
        // frame then sits at sideWidth - scrollOffset, under the window's left edge when not
        // scrolled.
        int offset = sideWidth - scrollOffset - frameWidth;
        if (listener != null && touchMode == 2) {
            // Example: scrollOffset 1800 of 3600 px over 30000 gives start 15000 and end 18000.
            // When end passes videoDuration only start is moved back; end keeps its value.
            long start = (int) (scrollOffset / totalWidth * videoDuration);
            long end = start + windowDuration;
            if (end > videoDuration) {
                start = videoDuration - windowDuration;
            }
            if (start <= 0) {
                start = 0;
            }
            listener.onRangeChanged(start, end);
            listener.onProgress(start);
        }
        canvas.setDrawFilter(drawFilter);
        if(frameBitmaps!=null) {
            for (int i = 0; i < frameBitmaps.size(); i++) {
                offset += frameWidth;
                // Frames wholly off the left are skipped and the loop ends once past the right
                // edge, yet placeholders still advance offset.
                if (offset + frameWidth < 0) {
                    continue;
                }
                if (offset > getWidth()) {
                    break;
                }
                Bitmap bitmap = (Bitmap) frameBitmaps.valueAt(i);
                if (bitmap != null) {
                    // The width comes from the bitmap so the cropped last frame draws narrower;
                    // the height is stretched to frameHeight.
                    frameRect.set(offset, 0, offset + bitmap.getWidth(), frameHeight);
                    canvas.drawBitmap(bitmap, null, frameRect, null);
                }
            }
        }
        leftMaskRect.set(0, 0, sideWidth, getHeight());
        rightMaskRect.set(sideWidth * 2, 0, getWidth(), getHeight());
        canvas.drawRect(leftMaskRect, maskPaint);
        canvas.drawRect(rightMaskRect, maskPaint);
        leftHandleRect.set(sideWidth, 0, sideWidth + borderWidth, getHeight());
        rightHandleRect.set(sideWidth * 2 - borderWidth, 0, sideWidth * 2, getHeight());
        rangeRect.set(leftHandleRect.left, leftHandleRect.top, rightHandleRect.right, rightHandleRect.bottom);
        canvas.drawRoundRect(rangeRect, 10f, 10f, strokePaint);

        // Keeps the playhead inside the window, from sideWidth to 2 * sideWidth - handleWidth.
        if (windowRect.left < sideWidth) {
            windowRect.set(sideWidth, 0, sideWidth + handleWidth, frameHeight);
        } else if (windowRect.left > sideWidth * 2 - handleWidth) {
            windowRect.set(sideWidth * 2 - handleWidth, 0, sideWidth * 2, frameHeight);
        }
        if (listener != null && touchMode == 1) {
            // Example: left 540, sideWidth 360, scrollOffset 1800 gives 1980 / 3600 * 30000 =
            // 16500.
            listener.onProgress((long) (((float) (windowRect.left - sideWidth + scrollOffset) / totalWidth) * videoDuration));
        }
        canvas.drawRect(windowRect, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enabled) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (listener != null) {
                        listener.onTouchDown();
                    }
                    // A press inside the window moves the playhead; a press on either mask scrolls
                    // the strip. Any running fling is stopped.
                    if (event.getX() < sideWidth * 2 && event.getX() > sideWidth) {
                        touchMode = 1;
                    } else {
                        lastRawX = (int) event.getRawX();
                        touchMode = 2;
                    }
                    cancelFlingAnimation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == 1) {
                        int x = (int) event.getX();
                        windowRect.set(x, 0, x + handleWidth, frameHeight);
                        invalidate();
                    } else if (touchMode == 2) {
                        int newX = (int) event.getRawX();
                        // While clamped, only a move back into range is accepted: a finger going
                        // right at the far end, or going left at offset zero. lastRawX stays put
                        // for a rejected move.
                        if (!clamped || (scrollOffset > 0 && (lastRawX - newX) < 0) || (scrollOffset <= 0 && (lastRawX - newX) > 0)) {
                            // Drag is damped to 70 percent, and the playhead snaps back to the
                            // window's left edge.
                            scrollOffset += (lastRawX - newX) * 0.7;
                            lastRawX = newX;
                            windowRect.set(sideWidth, 0, sideWidth + handleWidth, frameHeight);
                            // Velocity is in pixels per second for the fling threshold.
                            velocityTracker.computeCurrentVelocity(1000);
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // startFling must run before touchMode is reset, because it only flings from
                    // scroll mode.
                    velocityX = velocityTracker.getXVelocity();
                    startFling();
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                    touchMode = 0;
                    break;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public final void startFling() {
        // Flings only when faster than 300 px/s. The animation object and its listener are built
        // once and reused.
        if (touchMode == 2 && !(Math.abs(velocityX) < 300)) {
            if (flingAnimation == null) {
                flingAnimation = new Animation() {
                    @Override
                    public void applyTransformation(float interpolatedTime, Transformation t) {
                        if (clamped) {
                            cancelFlingAnimation();
                        } else {
                            // Each step moves by the velocity / 100 scaled by the time left. At
                            // -1000 px/s that is up to 10 px, shrinking to nothing over 2000 ms.
                            scrollOffset -= (1.0f - interpolatedTime) * velocityX / 100f;
                            invalidate();
                        }
                    }
                };
                flingAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Scroll mode is set again so onDraw keeps reporting the range during the
                        // fling.
                        touchMode = 2;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A non-null tracker means a new touch has begun, so its mode and velocity
                        // are left alone.
                        if (velocityTracker == null) {
                            touchMode = 0;
                            velocityX = 0;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                flingAnimation.setInterpolator(new DecelerateInterpolator());
            }
            cancelFlingAnimation();
            flingAnimation.setDuration(2000);
            startAnimation(flingAnimation);
        }
    }

    public final void cancelFlingAnimation() {
        if (flingAnimation != null && !flingAnimation.hasEnded()) {
            // clearAnimation also detaches the animation from the view so a fresh start is
            // possible.
            flingAnimation.cancel();
            clearAnimation();
        }
    }

    /**
     * Times are in the same units as videoDuration; onRangeChanged and onProgress fire from
     * onDraw, so once per frame while moving.
     */
    public interface OnChangeListener {
        void onTouchDown();

        void onRangeChanged(long start, long end);

        void onProgress(long current);
    }
}
