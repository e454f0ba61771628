/*
 * Draws one scene's strip of timeline thumbnails and requests missing frames from a background job
 * queue. setScene builds thumbKeys, which hold one source time in milliseconds (plus 100) for each
 * second of the clip, and sizes the view from the scene duration. updateThumbs walks a window of
 * those keys around the playback position and calls loadThumb. loadThumb queues a prioritised
 * snapshot job whose bitmap goes into the shared ThumbNailCache, keyed by an MD5 of the media path
 * and the time. Finished jobs post a message to the main-thread uiHandler, which records the
 * position and invalidates; onDraw then tiles the cached bitmaps, with fallbacks, and overlays
 * labels. setScene or bindScene must run before loading, because thumbKey reads media.
 */
package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.content.res.Resources;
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
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.IPlayerCallBack;
import com.dalrivio.publik.model.ThumbInfo;
import com.dalrivio.publik.ui.edit.thumb.RunnablePriority;
import com.dalrivio.publik.ui.edit.thumb.ThumbDownHandler;
import com.pelvovik.utils.EditValueUtils;
import com.dalrivio.publik.utils.ThumbNailUtils;
import com.dalrivio.publik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 时间线缩略图
 */
public class ThumbNailLineItem extends View {


    public String logTag = "ThumbNailLineItem";
    /**
     * 静音
     */
    public boolean mute = false;

    public Context context;
    public int tileWidth;
    public int tileHeight;
    /**
     * Milliseconds of source time covered by one tile; it is re-read from EditValueUtils in each
     * onDraw so zoom changes take effect.
     */
    public int frameWidth;
    //占位图
    public Bitmap placeholder;
    /**
     * 画笔
     */
    public Paint fillPaint, textPaint, smallTextPaint, bgPaint;
    /**
     * Measured width and height in pixels, set by bindScene and setScene and returned unchanged
     * from onMeasure.
     */
    public int[] size = new int[2];
    /**
     * 矩形
     */
    public RectF drawRect = new RectF();
    /**
     * 显示时长
     */
    public boolean showDuration = false;
    /**
     * 隐藏片尾标签
     */
    public boolean hideEnding = false;
    /**
     * 格式化
     */
    public DecimalFormat timeFormat = new DecimalFormat("0.0");
    public Rect textBounds = new Rect();
    public RectF bubbleRect = new RectF();
    public MediaObject media;
    public Scene scene;
    /**
     * When set, onDraw shows the ending label instead of the duration and skips the speed and mute
     * overlays.
     */
    public boolean ending = false;
    /**
     * Horizontal pixel shift of an image clip's tiles, kept within one tile width by
     * setImageTrimDistance.
     */
    public float trimOffset = 0;
    /**
     * Fallback bitmap for any tile whose own thumbnail is not cached; drawThumbs picks it once and
     * keeps it until it is recycled.
     */
    public Bitmap fixedThumb;
    /**
     * Cap on the delayed redraws requested while no fallback bitmap exists; bindScene and setScene
     * reset the count.
     */
    public final int maxRetries = 10;
    public Bitmap muteIcon;
    public RectF centerIcon;
    /**
     * Source times in milliseconds that have thumbnails, in ascending order; each value is also
     * the time part of the cache key built by thumbKey.
     */
    public ArrayList thumbKeys = new ArrayList<Integer>();
    /**
     * Added to a key's time to get the time passed to the snapshot request; set through
     * setOffsets.
     */
    public int baseTime = 0;

    /**
     * Timeline offset of this clip in milliseconds; it is subtracted from the playback position to
     * find the drawn window and added to job priorities.
     */
    public int mediaOffset;
    public final IPlayerCallBack playerCallBack;

    /**
     * 预加载的缩略图数量
     */
    public static int preloadCount = 6;
    public final ThumbDownHandler downloadHandler;

    public boolean exMode = false;
    //跳转阈值
    public int seekThreshold = 20000;
    public int lastPosition = 0;
    /**
     * Message code for the coalesced redraw; the same value 100 is also the offset added to every
     * key's second.
     */
    public final int thumbMessage = 100;
    //主线程刷新
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == thumbMessage) {
                int pos = playerCallBack != null ? playerCallBack.getPlaybackPosition() : 0;
                setLastPosition(pos);

            }
        }
    };
    public final int displayWidth;
    public final int tileCount;


    public void setExMode(boolean exMode) {
        this.exMode = exMode;
    }

    public final int thumbMessageAlt = 100;
    public int retryCount = 0;

    public ThumbNailLineItem(Context context, AttributeSet attrs, ThumbDownHandler threadPool, IPlayerCallBack listener) {
        super(context, attrs);
        this.downloadHandler = threadPool;
        this.playerCallBack = listener;
        // The screen width in pixels sizes both the preload window and the drawn window.
        displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;


        this.context = context;
        frameWidth = Utils.s2ms(EditValueUtils.secondsPerThumb);
        tileWidth = EditValueUtils.thumbWidth;
        tileHeight = EditValueUtils.thumbHeight;
        drawRect.set(0, 0, 0, tileHeight);
        // Half a screen of tiles plus two, e.g. 1080 / 60 / 2 + 2 = 11.
        preloadCount = displayWidth / tileWidth / 2 + 2;
        // Integer division runs before Math.ceil, so this counts the tiles that fit wholly across
        // the screen, e.g. 1080 / 70 = 15.
        tileCount = (int) Math.ceil(displayWidth / tileWidth);

        Bitmap decode = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_placeholder);
        // Scales the placeholder so its width matches one tile while keeping its aspect ratio.
        float bmpScale = tileWidth * 1.0f / decode.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(bmpScale, bmpScale);
        placeholder = Bitmap.createBitmap(decode, 0, 0, decode.getWidth(), decode.getHeight(), matrix, false);
        // createBitmap may return the source itself, so the decoded resource is freed only when a
        // separate scaled bitmap was made.
        if (placeholder != decode && !decode.isRecycled())
            decode.recycle();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(CoreUtils.dip2px(this.context, 10));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);

        smallTextPaint = new Paint();
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        smallTextPaint.setTextAlign(Paint.Align.CENTER);
        smallTextPaint.setColor(Color.WHITE);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(ContextCompat.getColor(this.context, R.color.vepub_bg_audio));

        muteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ic_mute_n);
        centerIcon = new RectF();
    }


    /**
     * Stores a finished thumbnail under the same key that getCachedThumb reads, so every later
     * draw of this media sees it.
     */
    public final void cacheThumb(Integer integer, Bitmap thumb) {
        ThumbNailCache.getInstance().putBitmap(thumbKey(integer), thumb, true);
    }

    /**
     * Rebinds to a scene and resizes without rebuilding thumbKeys; the width rounds up, e.g. 5510
     * ms at 1000 ms per tile with 60 px tiles gives ceil(330.6) = 331.
     */
    public void bindScene(Scene scene) {
        if (scene == null)
            return;
        retryCount = 0;
        this.scene = scene;
        // Only the scene's first media is shown in this strip.
        this.media = scene.getAllMedia().get(0);
        int duration = Utils.s2ms(scene.getDuration());

        size[0] = (int) Math.ceil((duration / (frameWidth + 0.0f)) * tileWidth);
        size[1] = tileHeight;
        setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
        invalidate();
    }


    /**
     * Also the uiHandler's target, so each finished thumbnail leads to one invalidate.
     */
    public final void setLastPosition(int position) {
        lastPosition = position;
        invalidate();
    }


    /**
     * Takes a key from thumbKeys; if a usable bitmap is already cached it only schedules a redraw,
     * otherwise it marks the key as loading and queues a snapshot job.
     */
    public final void loadThumb(int time) {
        final int closestSecondAfterInsertPoint = time;
        final Bitmap cacheBmp = getCachedThumb(closestSecondAfterInsertPoint);
        if (cacheBmp == null || cacheBmp.isRecycled()) {
            //从引擎获取缩略图
            final int frameTime = baseTime + time;

            int priority = 0;
            ThumbInfo mThumbInfo = new ThumbInfo(null);
            // Recording the loading state now lets updateThumbs skip this key while its job is
            // pending.
            mThumbInfo.setLoading(true);
            ThumbNailCache.getInstance().putInfo(thumbKey(closestSecondAfterInsertPoint), mThumbInfo);
            int trimStart = Utils.s2ms(Math.abs(media.getTrimStart()));
            // Priority is the clip's timeline offset plus the key's position after the trim start,
            // e.g. trimStart 2 s, time 3100 and mediaOffset 5000 give 5000 + 1100 = 6100. Keys
            // more than 2 ms before the trim start or after trimEnd keep priority 0, as do all
            // keys when there is no player callback.
            if (playerCallBack != null) {
                int positionInClip = time - trimStart;
                int trimEnd = Utils.s2ms(media.getTrimEnd());
                if (trimStart == 0 && trimEnd == 0) {
                    priority = mediaOffset + positionInClip;
                } else if (positionInClip >= -2 && trimStart >= 0 && time <= trimEnd) {
                    priority = mediaOffset + positionInClip;
                }
            }

            // Runs on the download handler's thread; getSnapshot fills a tile-sized bitmap at the
            // timeline time baseTime + time.
            RunnablePriority job = new RunnablePriority(frameTime, time, () -> {
                Bitmap thumb = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
                if (downloadHandler.getSnapshot(context, frameTime, thumb, exMode)) {
                    cacheThumb(closestSecondAfterInsertPoint, thumb);
                    // Dropping any pending message before sending one keeps a burst of finished
                    // jobs to few redraws.
                    uiHandler.removeMessages(thumbMessage);
                    uiHandler.sendEmptyMessage(thumbMessage);
                } else {
                    // On failure the loading mark is cleared so a later updateThumbs can request
                    // the key again, and the unused bitmap is freed.
                    ThumbInfo mThumbInfo1 = new ThumbInfo(null);
                    mThumbInfo1.setLoading(false);
                    ThumbNailCache.getInstance().putInfo(thumbKey(closestSecondAfterInsertPoint), mThumbInfo1);
                    thumb.recycle();
                }
            }, priority);

            downloadHandler.execute(job);
        } else {
            scheduleThumbRefresh();
        }
    }


    public Scene getScene() {
        return scene;
    }

    /**
     * 获取缩略图
     */
    public Bitmap getThumb() {
        Bitmap bmp = null;

        for (int i = 0; i < thumbKeys.size(); i++) {
            // Index i maps to frameWidth * i, floored to a second, plus 100; the first cached hit
            // wins, and the placeholder is returned when none is cached.
            final int closestSecondAfterInsertPoint = alignToSecond(frameWidth * i) + thumbMessage;
            bmp = getCachedThumb(closestSecondAfterInsertPoint);
            if (bmp != null) {
                break;
            }
        }
        if (bmp == null)
            return placeholder;
        else return bmp;
    }

    /**
     * Returns true when nothing was drawn (no media or no keys) and false otherwise; onDraw draws
     * labels only after a false.
     */
    public final boolean drawThumbs(Canvas canvas) {
        MediaObject media = this.media;
        if (media == null) {
            toString();
            return true;
        }
        if (playerCallBack != null) {
            // Refreshes the playback position that RunnablePriority holds for all jobs, on every
            // draw.
            RunnablePriority.setCurrentPosition(playerCallBack.getPlaybackPosition());
        }

        // All drawing below goes into this layer, and each return path restores it first.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), fillPaint, Canvas.ALL_SAVE_FLAG);
        Bitmap mFixedInfo;

        int closestSecondAfterInsertPoint;
        // The fallback is chosen once: the last key's cached bitmap, or else the cached bitmap at
        // the highest index found by scanning backwards. It stays until recycled.
        if (fixedThumb == null || fixedThumb.isRecycled()) {
            if (thumbKeys == null || thumbKeys.size() == 0) {
                canvas.restoreToCount(saveCount);
                return true;
            }
            closestSecondAfterInsertPoint = (int) thumbKeys.get(thumbKeys.size() - 1);
            Bitmap bitmap = getCachedThumb(closestSecondAfterInsertPoint);
            if (bitmap == null) {
                mFixedInfo = null;
                for (int i = thumbKeys.size() - 1; i >= 0; i--) {
                    // The backward scan maps index i to frameWidth * i floored to a second plus
                    // 100, which need not equal thumbKeys.get(i).
                    closestSecondAfterInsertPoint = alignToSecond(frameWidth * i) + thumbMessage;
                    Bitmap bmp = getCachedThumb(closestSecondAfterInsertPoint);
                    if (bmp != null) {
                        fixedThumb = Bitmap.createBitmap(bmp);
                        mFixedInfo = fixedThumb;
                        break;
                    }
                }
            } else {
                fixedThumb = Bitmap.createBitmap(bitmap);
                mFixedInfo = fixedThumb;
            }
        } else {
            mFixedInfo = fixedThumb;
        }
        // With no fallback, the placeholder is used and a redraw is retried after 800 ms, until
        // retryCount reaches maxRetries.
        if (mFixedInfo == null || mFixedInfo.isRecycled()) {
            LogUtil.w(logTag, "drawImage: xxxx " + mFixedInfo + " obj:" + this + " mFixedInfo:" + fixedThumb + " nCount:" + retryCount);
            if (placeholder != null) {
                mFixedInfo = placeholder;
            }
            if (++retryCount < maxRetries) {
                postInvalidateDelayed(800);
            }
        }

        int width = getWidth();
        Bitmap invalidBmp = null;
        // An image clip repeats the fallback bitmap across the width, shifted left by trimOffset
        // and inset 6 px at each edge.
        if (Utils.isImage(media)) {
            // The loop starts one tile to the left so a shifted tile still covers the left edge.
            // It ends only when i is set to -100, which i++ turns into -99.
            for (int i = -1; i >= -1; i++) {
                Rect rect = new Rect(0, 0, tileWidth, tileHeight);
                float left = i * tileWidth - trimOffset;
                float right = (i + 1) * tileWidth - trimOffset;
                if (right <= 6) {
                    continue;
                }
                // Crops the source by the same amount the tile was clipped, e.g. tileWidth 60 and
                // trimOffset 20 put tile 0 from -20 to 40, so source 26..60 is drawn into 6..40.
                if (left <= 6) {
                    left = 6;
                    rect.left = (int) (tileWidth - right + left);
                }
                // The tile that reaches the right inset is cut to end at width - 6, its source is
                // cropped to match, and the loop stops.
                if (left < width && right >= width - 6) {
                    rect.set(0, 0, (int) (tileWidth - right + width - 6), tileHeight);
                    right = width - 6;
                    i = -100;//跳出
                }

                drawRect.left = left;
                drawRect.right = right;
                if (mFixedInfo.isRecycled()) {
                    if (placeholder != null) {
                        canvas.drawBitmap(placeholder, rect, drawRect, fillPaint);
                        invalidBmp = placeholder;
                    }
                } else {
                    canvas.drawBitmap(mFixedInfo, rect, drawRect, fillPaint);
                    invalidBmp = mFixedInfo;
                }
            }
        } else {

            // For a video, tile i shows source time i * frameWidth * speed and sits at startX + i
            // * tileWidth. startX moves the trimmed head off to the left, e.g. trimStart 2 s, 1000
            // ms per tile, speed 1 and 60 px tiles give -120.
            int trimLeft = Utils.s2ms(Math.abs(media.getTrimStart()));
            int duration = Utils.s2ms(media.getIntrinsicDuration());
            int startX = -(int) ((trimLeft / (frameWidth + 0.0f)) / media.getSpeed() * tileWidth);
            float widthPerThumb = frameWidth * media.getSpeed();
            // Tiles available at this speed, e.g. 10 keys at speed 2 with a thumbNailScale of 1
            // give 5.
            int realThumbCount = (int) ((thumbKeys.size() / media.getSpeed()) / ThumbNailUtils.thumbNailScale);

            int startIndex = 0;
            int endIndex = realThumbCount;

            // Draws only a window seven screens of tiles wide that starts three screens before the
            // playhead, shifted by the trimmed tiles. E.g. position 20000, mediaOffset 5000, 1000
            // ms tiles and tileCount 15 give max(0, 15 - 45) = 0, plus 2 for a 2 s trim, so
            // indexes 2 up to 107.
            if (playerCallBack != null) {
                startIndex = (int) (Math.max(0, (playerCallBack.getPlaybackPosition() - mediaOffset) / frameWidth - tileCount * 3) + (trimLeft / frameWidth) / media.getSpeed());
                endIndex = startIndex + tileCount * 7;
            }

            int i = startIndex;
            for (; i >= 0 && i < realThumbCount && i < endIndex; ) {
                int position = (int) (i * widthPerThumb);
                closestSecondAfterInsertPoint = alignToSecond(position) + thumbMessage;
                // Keys more than five tiles' worth of source time before the trim start are
                // skipped without drawing.
                boolean removedTail = closestSecondAfterInsertPoint < trimLeft - 5 * widthPerThumb;
                if (removedTail) {
                    i++;
                    continue;
                }

                //如果不到1s，取最新
                if (duration - closestSecondAfterInsertPoint < 1000) {
                    // The last key is the middle of the final partial second, e.g. 3200 for a 3400
                    // ms clip, so a tile keyed 3100 uses it.
                    closestSecondAfterInsertPoint = (int) thumbKeys.get(thumbKeys.size() - 1);
                }
                Bitmap bitmap = getCachedThumb(closestSecondAfterInsertPoint);
                // A missing thumbnail falls back to the fixed bitmap, which may be the
                // placeholder.
                if (bitmap == null)
                    bitmap = mFixedInfo;
                if (bitmap != null) {
                    // i is advanced before the skip and clip checks so that continue moves on;
                    // setting it to -1 ends the loop through the i >= 0 test.
                    int left = startX + i * tileWidth;
                    int right = left + tileWidth;
                    i++;
                    Rect rect = new Rect(0, 0, tileWidth, tileHeight);
                    if (right < 6) {
                        continue;
                    }
                    if (left <= 6) {
                        left = 6;
                        rect.left = tileWidth - right + left;
                    }
                    if (left <= width && right >= width - 6) {
                        rect.right = tileWidth - right + width - 6;
                        right = width - 6;
                        i = -1; //跳出
                    }
                    drawRect.left = left;
                    drawRect.right = right;
                    if (bitmap.isRecycled()) {
                        if (placeholder != null) {
                            canvas.drawBitmap(placeholder, rect, drawRect, fillPaint);
                            invalidBmp = placeholder;
                        }
                    } else {
                        canvas.drawBitmap(bitmap, rect, drawRect, fillPaint);
                        invalidBmp = bitmap;
                    }
                } else {
                    i++;
                }
            }

            //没有扫描到所有片断
            if (i >= endIndex) {
                invalidBmp = null;
            }
        }

        //补充空余部分
        if (invalidBmp != null) {
            float left = drawRect.right;
            float end = width;
            int remain = (int) (end - left);
            int count = remain / tileWidth;
            if (remain % tileWidth != 0)
                count += 1;

            for (int i = 0; i < count; i++) {
                RectF rectf = new RectF(left, drawRect.top, Math.min(left + tileWidth, end), drawRect.bottom);
                canvas.drawBitmap(invalidBmp, null, rectf, fillPaint);
                left = rectf.right;
            }

        }
        canvas.restoreToCount(saveCount);
        return false;
    }


    /**
     * Draws the label centred in a rounded bubble that starts at leftMax and returns where the
     * next overlay starts, 20 px past the text width. The bubble extends 6 px past the text on
     * each side and 10 px above and below. Its vertical centre is the mute icon's half height plus
     * 10, which lines labels up with the icon drawn at y 10.
     */
    public final float drawLabel(Canvas canvas, float leftMax, String label, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        paint.getTextBounds(label, 0, label.length(), textBounds);
        // Offset from the text's vertical centre to its baseline, taken from the font metrics.
        float centerOffset = (fm.bottom - fm.top) / 2 - fm.bottom;
        float baseline = muteIcon.getHeight() / 2.f + 10 + centerOffset;
        //文字中心位置
        float key = leftMax + textBounds.width() / 2.0f;
        //文字宽度+20
        float x = leftMax + (textBounds.width() + 20);
        float extraWidth = 6 + textBounds.width() / 2.0f;
        float extraHeight = 10 + textBounds.height() / 2.0f;
        float centerY = baseline - centerOffset;
        bubbleRect.set(key - extraWidth, centerY - extraHeight, key + extraWidth, centerY + extraHeight);
        canvas.drawRoundRect(bubbleRect, 5, 5, bgPaint);
        canvas.drawText(label, key, baseline, paint);
        return x;
    }


    /**
     * Floors non-negative milliseconds to a whole second, e.g. 2750 to 2000; integer division
     * rounds negative values toward zero.
     */
    public final int alignToSecond(int position) {
        return (position / 1000) * 1000;
    }

    public final Bitmap getCachedThumb(Integer integer) {
        return ThumbNailCache.getInstance().getBitmap(thumbKey(integer));
    }

    /**
     * The key combines media path and time, so the same time in another media file gets its own
     * cache entry; media must already be set.
     */
    public final String thumbKey(int i) {
        return MD5.getMD5(media.getMediaPath() + i);
    }

    /**
     * Replaces any pending refresh with one 150 ms later, so repeated calls yield a single redraw.
     */
    public final void scheduleThumbRefresh() {
        uiHandler.removeMessages(thumbMessage);
        uiHandler.sendEmptyMessageDelayed(thumbMessage, 150);
    }

    public void setDisplayFlags(boolean showClipDuration, boolean hideEnd) {
        this.showDuration = showClipDuration;
        this.hideEnding = hideEnd;
        invalidate();
    }

    public void setOffsets(int timelineBase, int mediaOffsetMs) {
        this.baseTime = timelineBase;
        this.mediaOffset = mediaOffsetMs;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background spans the view except 6 px at each side, the same inset the tiles use.
        bubbleRect.set(6, 0, getWidth() - 6, getHeight());
        canvas.drawRoundRect(bubbleRect, 0, 0, bgPaint);

        // Re-read on each draw because the per-tile duration is global and changes with zoom.
        frameWidth = Utils.s2ms(EditValueUtils.secondsPerThumb);

        if (!drawThumbs(canvas)) {
            float leftMax = 20;
            // The ending label wins over the duration label. The speed label and mute icon appear
            // only on a non-ending video, each placed after the previous overlay.
            if (ending && !hideEnding) {
                leftMax = drawLabel(canvas, leftMax, context.getString(R.string.edit_menu_ending), smallTextPaint);
            } else if (showDuration) {
                leftMax = drawLabel(canvas, leftMax, timeFormat.format(scene.getDuration()) + "s", textPaint);
            }
            if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && !ending) {
                if (media.getSpeed() != 1.0f) {
                    leftMax = drawLabel(canvas, leftMax, timeFormat.format(media.getSpeed()) + "x", textPaint);
                }

                if (mute) {
                    centerIcon.set(leftMax, 10,
                            leftMax + muteIcon.getWidth(), 10 + muteIcon.getHeight());
                    canvas.drawBitmap(muteIcon, null, centerIcon, null);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints and always reports the size set by bindScene or
        // setScene.
        setMeasuredDimension(size[0], size[1]);
    }


    /**
     * Requests thumbnails for keys around the playhead, stepping by the whole-number part of the
     * speed, so speed 2 requests every other key. A negative playPosition loads only the key at
     * the trim end, or the last key if that index is past the end.
     */
    public void updateThumbs(int playPosition, int mOffsetTimeline, int mediaOffset) {
        if (playerCallBack != null) {
            RunnablePriority.setCurrentPosition(playerCallBack.getPlaybackPosition());
        }
        setOffsets(mOffsetTimeline, mediaOffset);
        if (Utils.isImage(media)) {
            loadThumb((Integer) thumbKeys.get(0));
            return;
        }


        // Key indexes of the trim points, since key i is at i * 1000 + 100 ms, e.g. trimStart 2.5
        // s gives (2500 - 100) / 1000 = 2.
        int startOffset = (Utils.s2ms(media.getTrimStart()) - thumbMessage) / 1000;
        int endOffset = (Utils.s2ms(media.getTrimEnd()) - thumbMessage) / 1000;
        if (playPosition < 0) {
            if (endOffset < thumbKeys.size()) {
                loadThumb((Integer) thumbKeys.get(endOffset));
            } else {
                loadThumb((Integer) thumbKeys.get(thumbKeys.size() - 1));
            }
            return;
        }
        boolean forcePreload = false;
        int step = (int) (Math.max(1, media.getSpeed()));
        int offsetState = preloadCount * step;
        // Worked with preloadCount 11, speed 1, trimStart 0, trimEnd 60 s and playPosition 30000:
        // currentIndex is 30, rangeStart is max(-2, 19, 0) = 19, and rangeEnd is min(61, 41) = 41,
        // so keys 19 to 40 are checked.
        int currentIndex = startOffset + (int) ((playPosition * media.getSpeed() / 1000));
        int rangeStart = Math.max(Math.max(startOffset - 2, currentIndex - offsetState), 0);
        int rangeEnd = Math.max(Math.min(endOffset + 2, currentIndex + offsetState), 0);
        if (playerCallBack != null) {
            int position = playerCallBack.getPlaybackPosition();
            // A jump larger than seekThreshold redraws at once and turns off the per-key refresh
            // scheduling below.
            if (Math.abs(lastPosition - position) > seekThreshold) {
                forcePreload = true;
                uiHandler.removeMessages(thumbMessage);
                setLastPosition(position);
            }
        }

        for (int index = rangeStart; index < thumbKeys.size() && index < rangeEnd; index += step) {
            Integer integer = (Integer) thumbKeys.get(index);
            String md5 = thumbKey(integer);

            ThumbInfo mThumbInfo = ThumbNailCache.getInstance().getInfo(md5);
            // Reloads when no info is stored, or when the bitmap is missing or recycled and no job
            // is pending; keys that are loading or already cached only schedule a refresh.
            if (mThumbInfo == null || (mThumbInfo.getBitmap() == null || mThumbInfo.getBitmap().isRecycled()) && !mThumbInfo.isLoading()) {
                loadThumb(integer);
            } else if (!forcePreload) {
                scheduleThumbRefresh();
            }
        }
    }


    public void setEnding(boolean ending) {
        this.ending = ending;
        invalidate();
    }

    /**
     * 累计图片裁剪偏移，保持在一个缩略图宽度内
     */
    public void setImageTrimDistance(float offset) {
        trimOffset += offset;
        // Java's % keeps the sign, so the offset stays strictly within one tile width in either
        // direction, e.g. 50 + 30 with 60 px tiles gives 20.
        trimOffset = trimOffset % tileWidth;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        invalidate();
    }


    /**
     * Rebuilds thumbKeys for the scene's first media and sets the width from the scene duration
     * without rounding up, e.g. 3400 ms at 1000 ms per tile with 60 px tiles gives 204. A null
     * scene leaves size[0] at 0 without touching the layout params.
     */
    public void setScene(Scene scene) {
        size[0] = 0;
        size[1] = tileHeight;
        if (scene == null)
            return;
        retryCount = 0;
        this.scene = scene;
        this.media = scene.getAllMedia().get(0);
        thumbKeys.clear();
        if (Utils.isImage(media)) {//图片
            thumbKeys.add(100);//从100开始获取
        } else {
            int duration = Utils.s2ms(media.getIntrinsicDuration());
            // One key per whole second at i * 1000 + 100, plus the middle of any remaining partial
            // second, e.g. 3400 ms gives 100, 1100, 2100 and 3200.
            int count = duration / 1000;

            for (int i = 0; i < count; i++) {
                thumbKeys.add(i * 1000 + thumbMessage);
            }

            int remainder = duration % 1000;
            if (remainder > 0) {
                thumbKeys.add(duration - (int) (remainder * 0.5));
            }
        }

        int duration = Utils.s2ms(scene.getDuration());

        size[0] = (int) ((duration / (frameWidth + 0.0f)) * tileWidth);//本身的百分比宽度
        setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
    }

}
