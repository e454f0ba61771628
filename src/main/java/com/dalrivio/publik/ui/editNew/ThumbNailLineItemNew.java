/*
 * Tiles thumbnails of a scene's first media object across a strip whose width is proportional to
 * the scene's duration, as a timeline item. bindScene builds the list of sample times and sizes
 * the view. loadVisibleThumbnails picks the sample indices around a position and calls
 * requestThumbnail, which queues background snapshot work on EditThreadPoolUtils, hands each
 * result to ThumbNailCache under an MD5 of media path plus time, and posts message 6 so the
 * main-thread handler invalidates. onDraw paints a black background between the insets, then
 * drawThumbnails looks up each tile in the cache and falls back to the last available frame or a
 * placeholder, cropping tiles at the insets. bindScene (or setScene) must run before loading,
 * scrolling or drawing methods that read media.
 */
package com.dalrivio.publik.ui.editNew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.manager.ChangeLanguageHelper;
import com.dalrivio.publik.R;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;

import java.util.Objects;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 缩略图游标项
 */
public class ThumbNailLineItemNew extends View {
    /**
     * Kept for asset access, file-existence checks while drawing, and snapshot calls made from
     * pool threads.
     */
    public Context context;

    public Scene scene;
    public MediaObject media;

    public final DecimalFormat durationFormat = new DecimalFormat("0.0");

    /**
     * Together with stepDuration this sets the time-to-pixel scale: px = ms / stepDuration *
     * thumbWidthPx.
     */
    public int thumbWidthPx; // 缩略图的宽度 px
    public int thumbHeightPx;
    /**
     * Re-read from EditValueUtils.p in refreshScene and on every onDraw, so the scale can change
     * without rebinding.
     */
    public int stepDuration; // 每一个缩略图代表的时长（毫秒）

    // 在缩略图条上显示一个符号表示是否静音
    public boolean muted = false;
    public Bitmap muteIcon;
    public Paint bitmapPaint;
    public final RectF keyframeHitRect = new RectF();
    public final RectF keyframeDrawRect = new RectF();
    public RectF keyframeRect;

    public final ArrayList<KeyframeInfo> keyframeList = new ArrayList<>();
    public int keyframeIconHalfWidth;
    public int keyframeIconHalfHeight;
    public Bitmap keyframePressedIcon;
    public Bitmap keyframeNormalIcon;

    public Bitmap speedIcon;

    public final RectF dstRect = new RectF();
    public final RectF clipRect = new RectF();
    /**
     * Holds width and height in px; onMeasure reports these values, and setScene/bindScene fill
     * them in.
     */
    public final int[] measuredSize = new int[2];
    /**
     * Used with frameWidth and stepDuration to size the time window loaded on either side of the
     * scroll position.
     */
    public int screenWidth;
    public final RectF destRect = new RectF();
    public final Rect srcRect = new Rect();
    public final Rect textBounds = new Rect();
    /**
     * Resource drawable scaled to thumbWidthPx wide; drawn when no frame is cached or a frame has
     * been recycled.
     */
    public Bitmap placeholderBitmap;
    public int frameWidth;
    public int frameHeight;
    public boolean selectedFlag = false;
    public boolean focusFlag = false;
    public boolean hideKeyframes = false;
    public NailLineItemListener btnKeyframeListener;

    /**
     * Last frame found in the cache, kept so later draws skip the search; bindScene resets it to
     * null so a new scene finds its own frame.
     */
    @Nullable
    public Bitmap lastThumbBitmap;
    public Handler refreshHandler;
    /**
     * Added to the in-media sample time to form the time passed to the snapshot call; set by
     * loadVisibleThumbnails.
     */
    public int startOffset = 0;

    public Paint labelPaint;
    public Paint timeTextPaint;
    public Bitmap antiShakeIcon;
    public Bitmap morphIcon;

    public final RectF thumbRect = new RectF();
    /**
     * Drawn in place of frames when the media file is not found; the Chinese or English asset is
     * chosen in initResources.
     */
    public Bitmap localizedPlaceholder;

    {
        // Bound to the main looper so invalidate runs on the UI thread even though pool threads
        // post to it.
        refreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only message 6 triggers a redraw; requestThumbnail's worker posts it after
                // caching a frame.
                if (msg.what == 6)
                    invalidate();
            }
        };
    }

    public ThumbNailLineItemNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    public ThumbNailLineItemNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    /**
     * Uses the same key scheme as getCachedThumb, so anything stored here is found by the draw
     * path; media must be set.
     */
    public final void putCachedBitmap(Integer msec, Bitmap bitmap) {
        ThumbNailCache.f().a(buildCacheKey(msec), bitmap);
    }

    // 设置当前的场景
    public void setScene(Scene scene) {
        // A null scene leaves the previous scene and size untouched.
        if (scene == null) {
            return;
        }
        this.scene = scene;
        // Only the first media object drives thumbnails; an empty media list throws here.
        media = scene.getAllMedia().get(0);
        measuredSize[0] = 0;
        measuredSize[1] = thumbHeightPx;
        int duration = Utils.floatToMillis(scene.getDuration());
        // Rounds up, e.g. 4500 ms at stepDuration 1000 and 60 px gives ceil(4.5 * 60) = 270 px;
        // bindScene truncates instead.
        measuredSize[0] = (int) Math.ceil(((float) duration) / (stepDuration + 0f) * thumbWidthPx);
        setLayoutParams(new FrameLayout.LayoutParams(measuredSize[0], measuredSize[1]));
        invalidate();
    }

    public void refreshScene() {
        // Re-reads the scale before re-sizing, so a changed EditValueUtils.p shows up in the
        // width.
        stepDuration = Utils.floatToMillis(EditValueUtils.p);
        setScene(scene);
    }

    /**
     * Does nothing if a live bitmap is already cached for msec; otherwise clamps the time to the
     * media length and queues a prioritized snapshot task.
     */
    public final void requestThumbnail(int msec, int priority) {
        Bitmap thumb111 = getCachedThumb(msec);
        if (thumb111 == null || thumb111.isRecycled()) {
            int stopTime = 0;
            // Motion images clamp to their motion duration, static images to half their intrinsic
            // duration (3000 ms caps at 1500), and other media to the full intrinsic duration.
            if (media.isMotionImage()) {
                stopTime = Utils.floatToMillis(media.getMotionIntrinsicDuration());
                stopTime = Math.min(msec, stopTime);
            } else {
                stopTime = Utils.floatToMillis(media.getIntrinsicDuration());
                if (Utils.isStaticImage(media)) {
                    stopTime = Math.min(msec, stopTime / 2);
                } else {
                    stopTime = Math.min(msec, stopTime);
                }
            }

            // The task gets the absolute time and later subtracts the captured offset to rebuild
            // the in-media key.
            int totalTime = startOffset + stopTime;
            // Offset and path are captured now, so later changes to startOffset do not alter the
            // key of a task already queued.
            final int offset = startOffset;
            final String path = media.getMediaPath();
            EditThreadPoolUtils.getInstance().execute(new RunnablePriority(priority, totalTime, time -> {
                // time - offset is the clamped time, so the key is built from that value.
                int msec2 = time - offset;
                Bitmap thumb = ThumbNailCache.f().e(MD5.getMD5(path + msec2));
                // Checked again on the worker because another queued task may have filled the same
                // key in the meantime; this avoids a second snapshot.
                if (thumb != null && !thumb.isRecycled()) return;
                // Frame-sized ARGB buffer that the snapshot call writes into.
                Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                boolean isSuccess = ThumbNailDownUtils.getInstance().getSnapshot(context, time, bitmap, exMode);
                // When the snapshot fails, nothing is cached and no redraw is posted.
                if (!isSuccess) {
                    toString();
                    media.getMediaPath();
                    Objects.toString(thumbTimes);
                    return;
                }
                ThumbNailCache.f().a(MD5.getMD5(path + msec2), bitmap);
                if (refreshHandler != null)
                    refreshHandler.sendEmptyMessage(6);
            }));
        }
    }

    /**
     * Passed through to every snapshot call; set via setExMode.
     */
    public boolean exMode = false;

    /**
     * Sample times in ms within the media, built by bindScene: for 2500 ms they are 100, 1100 and
     * 2500 - 250 = 2250.
     */
    public final ArrayList<Integer> thumbTimes = new ArrayList<>();

    /**
     * Returns true only when nothing can be drawn (no media, or no cached last frame and no sample
     * times); returns false otherwise, including when the window is off-screen.
     */
    public final boolean drawThumbnails(Canvas c) {
        if (media == null) {
            return true;
        }

        // 重新再获取最后一帧的缩略图
        {
            // Drawing goes into a saved layer, and every return path must restore to this count to
            // keep the canvas balanced.
            int count = c.saveLayer(0, 0, getWidth(), getHeight(), bitmapPaint, Canvas.ALL_SAVE_FLAG);
            Bitmap last = lastThumbBitmap != null && !lastThumbBitmap.isRecycled()
                    ? lastThumbBitmap
                    : null;
            if (last == null) {
                if (thumbTimes.size() == 0) {
                    c.restoreToCount(count);
                    return true;
                }
                // Tries the last sample first, then scans downward through second-aligned times
                // stepDuration*i/1000*1000+100 (at stepDuration 500, i=3 gives 1100).
                last = getCachedThumb(thumbTimes.get(thumbTimes.size() - 1));
                if (last == null) {
                    for (int i = thumbTimes.size() - 1; i >= 0; i--) {
                        last = getCachedThumb(stepDuration * i / 1000 * 1000 + 100);
                        if (last != null) {
                            last = Bitmap.createBitmap(last);
                            lastThumbBitmap = last;
                            break;
                        }
                    }
                } else {
                    last = Bitmap.createBitmap(last);
                    lastThumbBitmap = last;
                }
            }

            // With no frame found at all, the placeholder fills every tile.
            if (last == null || last.isRecycled()) last = placeholderBitmap;

            // Integer math: a 1080 px screen with 60 px frames at 1000 ms gives 18 * 1000 = 18000
            // ms loaded on each side.
            int extr = screenWidth / frameWidth * stepDuration; // 在屏幕左右两端额外加载的时长
            int start = Math.max(scrollOffset - extr, 0);
            int end = Math.min(scrollOffset + extr, Utils.floatToMillis(media.getDuration()));

            // An empty window means the scroll position is beyond this scene, so nothing is drawn.
            if (end <= start) { // 当前场景不在屏幕显示范围里
                c.restoreToCount(count);
                return false;
            }

            if (!Utils.isStaticImage(media)) {
                // 给出显示项在自己里面的位置，x 轴坐标，单位时间 的起始绘制位置
                int singleTrim = Utils.floatToMillis(media.getTrimStart());
                int singleDuration = 0;
                if (media.isMotionImage()) {
                    singleDuration = Utils.floatToMillis(media.getMotionIntrinsicDuration());
                } else {
                    singleDuration = Utils.floatToMillis(media.getIntrinsicDuration());
                }
                // Shifts tiles left by the trimmed span in px: trim 2000, step 1000, speed 2,
                // width 60 gives -(2000/1000/2*60) = -60.
                int dx = -(int) (singleTrim / (stepDuration + 0f) / media.getSpeed() * thumbWidthPx); // 单位时长起始绘制位置
                // msec 单位时长的开始位置
                int index = (int) ((start * media.getSpeed() + singleTrim) / stepDuration / media.getSpeed());
                // The loop ends by break once past the window, or after the right-edge tile sets
                // index to -2, so index++ fails the index >= 0 check.
                for (int left = dx; index >= 0; index++) {
                    // Source time wraps modulo the media length and snaps to second+100 to match
                    // thumbTimes keys, e.g. step 1000, index 3, speed 1.5 gives 4500, which
                    // becomes 4100.
                    int msec = (int) (stepDuration * index * media.getSpeed() % singleDuration);
                    msec = msec / 1000 * 1000 + 100;
                    // Stops once the source time passes the window end (scaled by speed, plus
                    // trim) by more than 2000 ms.
                    if (msec > end*media.getSpeed()+singleTrim+2000) {
                        break;
                    }
                    // Inside the last second the final sample is used, which for a partial
                    // trailing second is its midpoint entry.
                    if (singleDuration - msec < 1000)
                        msec = thumbTimes.get(thumbTimes.size() - 1);
                    Bitmap thumb = getCachedThumb(msec);
                    if (thumb == null) thumb = last;
                    srcRect.set(0, 0, frameWidth, frameHeight);
                    if (thumb != null) {
                        int left1 = index * thumbWidthPx + left;
                        int right = (index + 1) * thumbWidthPx + left;
                        // Tiles lying entirely left of the left inset are skipped.
                        if (right < leftInset) {
                            continue;
                        }
                        // Crops the source so only the visible part is mapped: frameWidth 60,
                        // right 40, leftInset 6 gives srcRect.left 26, and the 34 px source
                        // matches dest 6..40.
                        if (left1 <= leftInset) {
                            srcRect.left = (int) (frameWidth - right + leftInset);
                            left1 = leftInset;

                        }
                        // Crops the tile that crosses the right inset: width 300, rightInset 6,
                        // right 320 gives srcRect.right 34 and dest right 294.
                        if (left1 <= getWidth() && right >= getWidth() - rightInset) {
                            srcRect.right = (int) (frameWidth - right + getWidth() - rightInset);
                            right = getWidth() - rightInset;
                            // 绘制完这一张后结束循环
                            index = -2;
                        }

                        destRect.left = left1;
                        destRect.right = right;
                        // A missing media file shows the localized placeholder; a recycled frame
                        // shows the plain placeholder.
                        if (FileUtils.isExist(context, media.getMediaPath())) {
                            if (thumb.isRecycled()) {
                                c.drawBitmap(placeholderBitmap, srcRect, destRect, bitmapPaint);
                            } else {
                                c.drawBitmap(thumb, srcRect, destRect, bitmapPaint);
                            }
                        } else {
                            c.drawBitmap(localizedPlaceholder, srcRect, destRect, bitmapPaint);
                        }
                    }
                }
            } else {
                // Static images repeat the single `last` frame; starting at -1 covers the partial
                // tile that imageTrimOffset shifts in from the left.
                int index = -1;
                while (index >= -1) {
                    srcRect.set(0, 0, frameWidth, frameHeight);
                    // With imageTrimOffset 20 and width 60, tile -1 spans -80..-20 and is skipped,
                    // and tile 0 spans -20..40 and is cropped at the left inset.
                    float left1 = index * thumbWidthPx - imageTrimOffset;
                    index++;
                    float right = index * thumbWidthPx - imageTrimOffset;
                    if (right <= leftInset) {
                        continue;
                    }
                    if (left1 <= leftInset) {
                        left1 = leftInset;
                        srcRect.left = (int) (frameWidth - right + leftInset);
                    }
                    // Also fires when one tile is wider than the view; setting index to -100 makes
                    // the next check (-99 >= -1) end the loop.
                    if (left1 < getWidth() && right >= getWidth() - rightInset
                            || right - left1 >= getWidth()) {
                        srcRect.set(0, 0, (int) (frameWidth - right + getWidth() - rightInset), frameHeight);
                        right = getWidth() - rightInset;
                        index = -100;
                    }

                    destRect.left = left1;
                    destRect.right = right;
                    if (FileUtils.isExist(context, media.getMediaPath())) {
                        if (last.isRecycled()) {
                            c.drawBitmap(placeholderBitmap, srcRect, destRect, bitmapPaint);
                        } else {
                            c.drawBitmap(last, srcRect, destRect, bitmapPaint);
                        }
                    } else {
                        c.drawBitmap(localizedPlaceholder, srcRect, destRect, bitmapPaint);
                    }
                }
            }
            c.restoreToCount(count);
        }
        return false;
    }

    /**
     * Pixels left clear at each end of the item; updateInsets zeroes them for the first and last
     * item.
     */
    public int leftInset = 6;// 缩略图默认Margin
    public int rightInset = 6;

    /**
     * Callers treat a null result as a frame that has not loaded yet.
     */
    public final Bitmap getCachedThumb(Integer msec) {
        return ThumbNailCache.f().e(buildCacheKey(msec));
    }

    public ArrayList<KeyframeInfo> getKeyframeList() {
        return keyframeList;
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * 获取该项内最后一张的缩略图
     */
    public Bitmap getThumb() {
        // Fallback order: last sample, then ascending second-aligned times, then the placeholder.
        final int size = thumbTimes.size();
        if (size <= 0) return placeholderBitmap;
        Bitmap thumb = getCachedThumb(thumbTimes.get(size - 1));
        if (thumb != null) return thumb;
        for (int i = 0; i < thumbTimes.size(); i++) {
            thumb = getCachedThumb(stepDuration * i / 1000 * 1000 + 100);
            if (thumb != null) return thumb;
        }
        return placeholderBitmap;
    }

    /**
     * MD5 of media path concatenated with the time, e.g. path + "1100"; the worker in
     * requestThumbnail builds the same key from its captured path.
     */
    public final String buildCacheKey(int msec) {
        return MD5.getMD5(media.getMediaPath() + msec);
    }

    public float textLineHeight = 0f;

    /**
     * Order matters: the scale values must be set before frameWidth, and frameWidth before
     * defaultTickSpacing and the placeholder scaling.
     */
    public final void initResources(Context context) {
        this.context = context;
        stepDuration = Utils.floatToMillis(EditValueUtils.p);
        thumbWidthPx = EditValueUtils.b;
        thumbHeightPx = EditValueUtils.c;

        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = mDisplayMetrics.widthPixels;

        //读取图片
        frameWidth = thumbWidthPx;
        frameHeight = thumbHeightPx;
        destRect.set(0, 0, 0, 0);
        destRect.top = 0;
        destRect.bottom = frameHeight;
        // Static, so it is shared by all items: half the tiles on screen plus 2, e.g. 1080 / 60 =
        // 18 gives 9 + 2 = 11 sample indices.
        defaultTickSpacing = (screenWidth / frameWidth) / 2 + 2;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_placeholder);
        // A uniform scale makes the width thumbWidthPx while the height keeps the bitmap's aspect
        // ratio.
        float heightScale = 1.0f * thumbWidthPx / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(heightScale, heightScale);
        placeholderBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        InputStream inputStream = null;
        try {
            // The placeholder asset follows the app language.
            if (ChangeLanguageHelper.isZh(context)) {
                inputStream = this.context.getAssets().open("placeholder.png");
            } else {
                inputStream = this.context.getAssets().open("placeholder_en.png");
            }
            bitmap = BitmapFactory.decodeStream(inputStream);
            heightScale = 1.0f * thumbWidthPx / bitmap.getWidth();
            matrix = new Matrix();
            matrix.postScale(heightScale, heightScale);
            localizedPlaceholder = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapPaint.setColor(this.getResources().getColor(R.color.black));

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.WHITE);
        Paint.FontMetrics fm1 = labelPaint.getFontMetrics();
        // Full text line height from the font metrics of the 8dp label paint.
        textLineHeight = fm1.bottom - fm1.top;

        timeTextPaint = new Paint();
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        timeTextPaint.setColor(Color.WHITE);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.black));

        muteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_mute_n);

        keyframeRect = new RectF();
        antiShakeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_anti_shake);
        morphIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_morph_nail);
        speedIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nail_line_speed);
        keyframePressedIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyframe_p);
        keyframeNormalIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyframe_n);

        // Half sizes are taken from the pressed icon.
        keyframeIconHalfWidth = keyframePressedIcon.getWidth() / 2;
        keyframeIconHalfHeight = keyframePressedIcon.getHeight() / 2;
        defaultKeyframeAlpha = 50;
    }

    /**
     * Static value that each initResources call sets to 50.
     */
    public static int defaultKeyframeAlpha = 0;
    public final int defaultStep = 6;
    public static int defaultTickSpacing = 6;//利用总宽度/单个缩略图宽度

    /**
     * The first item drops its left inset and the last drops its right; with max 1, both become 0.
     */
    public void updateInsets(int curPos, int max) {

        if (curPos == 0) {
            leftInset = 0;
        } else {
            leftInset = 6;
        }

        if (curPos == max - 1) {
            rightInset = 0;
        } else {
            rightInset = 6;
        }
    }

    /**
     * Stores the scroll position relative to the scene start and redraws only if the load window
     * overlaps the media; it always returns the media duration in ms.
     */
    public int updateScroll(int offset, int startOffset) {
        scrollOffset = offset - startOffset;
        int extr = screenWidth / frameWidth * stepDuration; // 在屏幕左右两端额外加载的时长
        int start = Math.max(scrollOffset - extr, 0); // 如果需要显示的时长的开始位置小于0，置为0
        int end = Math.min(scrollOffset + extr, Utils.floatToMillis(media.getDuration()));

        if (end > start) {
            invalidate();
        }
        return Utils.floatToMillis(media.getDuration());
    }

    /**
     * The index is stored even when scene is null, so resetMute/resetFocus see it.
     */
    public void bindScene(Scene scene, int index) {
        sceneIndex = index;

        measuredSize[0] = 0;
        measuredSize[1] = thumbHeightPx;
        if (scene == null) {
            return;
        }


        this.scene = scene;
        media = scene.getAllMedia().get(0);
        lastThumbBitmap = null;
        // A mix factor of 0 marks the item as muted.
        muted = media.getMixFactor() == 0;

        thumbTimes.clear();
        if (Utils.isStaticImage(media)) {
            // Static images need only one sample.
            thumbTimes.add(100);
        } else {
            int duration = 0;
            if (media.isMotionImage()) {
                duration = Utils.floatToMillis(scene.getAllMedia().get(0).getMotionIntrinsicDuration());
            } else {
                duration = Utils.floatToMillis(scene.getAllMedia().get(0).getIntrinsicDuration());
            }

            int msec2 = duration / 1000;
            for (int i = 0; i < msec2; i++) {
                thumbTimes.add(i * 1000 + 100);
            }
            int i = duration % 1000;
            if (i > 0) {
                // A trailing partial second gets one sample at its midpoint: 2500 ms gives 2500 -
                // 250 = 2250.
                thumbTimes.add(duration - (int) (i * 0.5));
            }
        }

        int duration = Utils.floatToMillis(scene.getDuration());
        // Truncates, unlike setScene, which rounds up.
        measuredSize[0] = (int) (duration / (stepDuration + 0f) * thumbWidthPx);
        setLayoutParams(new FrameLayout.LayoutParams(measuredSize[0], measuredSize[1]));
    }

    public void setFlags(boolean selectedFlag, boolean focusFlag) {
        this.selectedFlag = selectedFlag;
        this.focusFlag = focusFlag;

        resetFocus();
        invalidate();
    }

    public boolean keepMute = false;
    public boolean keepFocus = false;
    public boolean dirtyFlag = false;

    /**
     * Only the item at index 0 clears keepMute.
     */
    public final void resetMute(boolean muted) {
        if (sceneIndex != 0) return;
        keepMute = false;
    }

    public final void resetFocus() {
        if (sceneIndex != 0) return;
        keepFocus = false;
    }

    public int sceneIndex = 0;

    public interface NailLineItemListener {
    }

    /**
     * Fills the area between the insets in black (corner radius 0) before tiling frames over it.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        roundRect.set(leftInset, 0, getWidth() - rightInset, getHeight());
        canvas.drawRoundRect(roundRect, 0, 0, backgroundPaint);
        stepDuration = Utils.floatToMillis(EditValueUtils.p);
        drawThumbnails(canvas);
    }


    public Paint backgroundPaint;
    public final RectF roundRect = new RectF();

    /**
     * Reports the size computed from the scene duration in place of the size the parent offers.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measuredSize[0], measuredSize[1]);
    }

    /**
     * Negative oldState requests only the trim-end frame; otherwise it requests samples in a
     * window around the position, with msec3 as task priority.
     */
    public void loadVisibleThumbnails(int oldState, int startOffset, int msec3) {
        this.startOffset = startOffset;
        if (thumbTimes.size() <= 0) {
            return;
        }
        if (Utils.isStaticImage(media)) {
            requestThumbnail(thumbTimes.get(0), msec3);
        } else {
            MediaObject singleMedia = scene.getAllMedia().get(0);
            // Index of the sample at or before the trim point: trim 2300 gives (2300 - 100) / 1000
            // = 2, which is sample 2100.
            int trimStartIndex = (Utils.floatToMillis(singleMedia.getTrimStart()) - 100) / 1000;
            int trimEndIndex = (Utils.floatToMillis(singleMedia.getTrimEnd()) - 100) / 1000;
            // A trim end of 0 is treated as unset, so the media duration is used instead.
            if (trimEndIndex == 0)
                trimEndIndex = (Utils.floatToMillis(singleMedia.getDuration()) - 100) / 1000;

            if (oldState < 0 && trimEndIndex >= 0) {
                if (trimEndIndex < thumbTimes.size()) {
                    requestThumbnail(thumbTimes.get(trimEndIndex), msec3);
                } else {
                    requestThumbnail(thumbTimes.get(thumbTimes.size() - 1), msec3);
                }
                return;
            }
            // Fast playback strides over samples: speed 2.5 gives a stride of 2, and the margin
            // doubles with it.
            final int min = (int) Math.max(1, media.getSpeed());
            int extr = defaultTickSpacing * min; // 在屏幕左右两端额外加载的时长
            // Centre index: trim index 2, oldState 5000 ms, speed 2 gives 2 + 10 = 12.
            int maxLoadIndex = trimStartIndex + (int) (oldState * media.getSpeed() / 1000);

            // The window runs from max(trimStart - 2, centre - extr) to min(trimEnd + 2, centre +
            // 2*extr), clamped to 0 and to thumbTimes.size().
            int minLoadIndex1 = Math.max(trimStartIndex - 2, maxLoadIndex - extr);
            int maxLoadIndex1 = Math.min(trimEndIndex + 2, maxLoadIndex + extr * 2);

            minLoadIndex1 = Math.max(minLoadIndex1, 0);
            maxLoadIndex1 = Math.max(maxLoadIndex1, 0);
            for (int i = minLoadIndex1; i < thumbTimes.size() && i < maxLoadIndex1; i += min) {
                requestThumbnail(thumbTimes.get(i), msec3);
            }
        }
    }

    public boolean ending = false;

    /**
     * Pixel shift of static-image tiles, accumulated modulo frameWidth: 50 + 30 with width 60
     * gives 20.
     */
    public float imageTrimOffset = 0f;

    public void setBtnKeyframe(NailLineItemListener l) {
        btnKeyframeListener = l;
    }

    public void setEnding(boolean ending) {
        this.ending = ending;
        invalidate();
    }

    public void setExMode(boolean exMode) {
        this.exMode = exMode;
    }

    public void setHideKeyframe(boolean b) {
        hideKeyframes = b;
    }

    public int scrollOffset = 0;

    public void setImageTrimDistance(float distance) {
        imageTrimOffset = (imageTrimOffset + distance) % frameWidth;
    }

    /**
     * Passing false recomputes the state from the mix factor; the view redraws only when the state
     * changes.
     */
    public void setMute(boolean muted) {
        resetMute(muted);
        if (!muted) {
            muted = media.getMixFactor() == 0;
        }

        if (muted != this.muted) {
            this.muted = muted;
            invalidate();
        }
    }
}
