/*
 * Draws an editing timeline strip that marks where time-ranged items sit across a project's
 * duration, and lets a tap select one of them. On each frame, onDraw reads item lists from the
 * EditDataHandler and keeps only items inside a window around the listener's current position. It
 * maps each time to x as a fraction of the duration, spread across the width left between two
 * offsetX margins. The deluxe or pad layout stacks one coloured line row per non-empty category,
 * upward from the bottom, and may add a masked thumbnail for collage items; the other layout uses
 * drawTrackItems to draw an icon and marker per item. Both layouts record hit rectangles in
 * itemRects, which the tap handler reads by index to report or cycle a selection through the
 * listener.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.helper.BitmapCache;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;

/**
 * Holds per-frame layout state (itemRects, tempRect, selection) that onDraw writes and the gesture
 * listener reads, so both must run on the UI thread.
 */
public class DataTimeLineView extends BaseRefreshView {
    /**
     * Touch-down coordinates, used in onTouchEvent to tell a tap from a drag that is beyond 10 px.
     */
    public float touchStartX;
    public float touchStartY;
    /**
     * 是否为Deluxe版，默认为true
     */
    public boolean isDeluxe = true;
    /**
     * Overwritten in initialize from the SDK UI config, together with isDeluxe.
     */
    public boolean isPad = true;
    public Paint linePaint;
    public Paint textPaint;
    public Paint fillPaint;
    public Bitmap maskBitmap;
    public Bitmap edgeBitmap;

    public Paint bgPaint;
    public Xfermode xfermode;



    /**
     * Vertical step in pixels between category rows; initialize replaces it with 0, 4, or 4 dp
     * depending on the layout.
     */
    public int rowSpacing = 12;//间隔
    /**
     * Left margin before time zero, set by default to half the screen width so that time zero can
     * scroll to the screen centre; the same margin is kept on the right.
     */
    public int offsetX = 0;//初始x坐标
    /**
     * 图片绘制区域
     */
    public final RectF tempRect = new RectF();
    /**
     * When true, onDraw draws nothing.
     */
    public boolean hidden = false;
    /**
     * 总宽度
     */
    public int totalWidth = 0;
    public GestureDetector gestureDetector;//手势事件
    /**
     * Hit rectangles indexed like the list drawn last: collage items in the deluxe or pad layout,
     * and getAllTimeData items otherwise.
     */
    public final ArrayList<RectF> itemRects = new ArrayList<>();
    public boolean showPrompt = false;//是否显示提示语
    /**
     * Side length in pixels of each track icon in the non-deluxe, non-pad layout, fixed at 38 dp.
     */
    public final int itemSize;
    public String limitText;//提示文字

    /**
     * Beat positions that refreshBeatTimes clears and rebuilds on every drawBeatMarkers call.
     */
    public ArrayList<Float> beatPositions = new ArrayList<>();
    public EditDataHandler dataHandler;
    public OnDataTimeLineListener listener;

    /**
     * Time of ACTION_DOWN; a move arriving more than 500 ms later counts as a long press.
     */
    public long touchDownTime = 0;

    /**
     * Index into getAllTimeData of the highlighted item, or -1 for none; selectedType holds that
     * item's type, or -1.
     */
    public int selectedIndex = -1;
    public int selectedType = -1;
    /**
     * 是否在多个数据内循环选择
     */
    public boolean selectionCycling = false;


    public DataTimeLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataTimeLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // itemSize is set before initialize, because it is final and must be assigned in the
        // constructor.
        itemSize = CoreUtils.dpToPixel(38);
        initialize(context);
    }

    private void initialize(Context context) {
        this.isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        // With neither deluxe nor pad the rows collapse to spacing 0; the pad branch below wins
        // over deluxe when both flags are set.
        if (!isDeluxe && !isPad) {
            rowSpacing = 0;
        }

        if (isPad) {
            rowSpacing = 4;//间隔
        } else if (isDeluxe) {
            rowSpacing = CoreUtils.dip2px(context, 4);
        }
        // Default margin; updateStartX can replace it later.
        offsetX = ThumbNailLineGroup.mScreenWidth / 2;
        limitText = context.getString(R.string.within_15_minutes);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        if (isPad || isDeluxe) {
            linePaint.setStrokeWidth(CoreUtils.dip2px(context, 1));//设置画笔宽度
        }else {
            linePaint.setStrokeWidth(5);//设置画笔宽度
        }


        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(ContextCompat.getColor(context,R.color.lu_yin));

        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(R.color.pad_bg_color));
        bgPaint.setAntiAlias(true);
        // DST_IN keeps the destination pixels only where the source is opaque; onDraw uses it to
        // clip a thumbnail to maskBitmap's shape.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        // edgeBitmap is decoded only for deluxe or pad, and only the deluxe or pad branch of
        // onDraw reads it.
        if (isDeluxe || isPad) {
            maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pip_thumb_pads);
            edgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pip_thumb_pad);
        }else {
            maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_pip_p);
        }

        // Tap and down events go through MyGestureDetector, which reads itemRects by index.
        gestureDetector = new GestureDetector(context, new MyGestureDetector());

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(context.getResources().getColor(R.color.kk_tishi));
        // The text size is set in raw pixels, not scaled by density.
        textPaint.setTextSize(28);

    }

    /**
     * 获取/绘制指定范围的线段
     *
     * @param canvas   画笔图层
     * @param startX     开始时间
     * @param endX       结束时间
     * @param duration     总时长
     * @param totalWidth   控件总宽度
     * @param offsetY        y坐标偏移位置
     * @param rangeLimit  范围限制宽度
     * @param viewportMinX 可绘制的最小时间
     * @param viewportMaxX 可绘制的最大时间
     */
    public final void drawRangeLine(Canvas canvas, int startX, int endX, int duration,
                                     int totalWidth,
                                     int offsetY,
                                     int rangeLimit,
                                     int viewportMinX,
                                     int viewportMaxX) {
        // 不在可绘制时间范围内则跳出
        if (viewportMaxX < startX || endX < viewportMinX) {
            return;
        }

        // Maps a time to x. Example: duration 6000, totalWidth 1000, offsetX 500, startX 3000
        // gives 3000/6000*1000+500 = 1000.
        final float startTimeX = startX * 1.0f / duration * totalWidth + offsetX;
        final float endTimeX = endX * 1.0f / duration * totalWidth + offsetX;
        // Ranges that begin at or past rangeLimit, the right edge of the content, are skipped; the
        // end is clipped to rangeLimit on the next line.
        if (startTimeX >= rangeLimit) {
            return;
        }
        // 剩余超过范围时切断
        canvas.drawLine(startTimeX, offsetY, Math.min(endTimeX, rangeLimit), offsetY, linePaint);
    }

    /**
     * Draws the bitmap inside a full-view offscreen layer that is saved and restored around it, so
     * any xfermode on drawPaint blends only within that layer; recycled or null bitmaps are
     * ignored.
     */
    public final void drawBitmapLayer(Canvas canvas, Bitmap canvasBmp,  Rect srcRect, RectF dstRect, Paint drawPaint) {
        if (canvasBmp == null || canvasBmp.isRecycled()) {
            return;
        }

        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), drawPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(canvasBmp, srcRect, dstRect, drawPaint);
        canvas.restoreToCount(sc);
    }


    /**
     * 画标记
     *
     * @param canvas 画笔图层
     * @param startX x坐标
     * @param startY y坐标
     * @param endX   结束x坐标
     *
     * @param endY   结束y坐标
     */
    public final void drawMarker(Canvas canvas, float startX, float startY, float endX, float endY) {
        // With startY equal to endY (as in drawTrackItems), this draws a 16 px vertical tick
        // rising from y, then a horizontal line from startX to endX at y-8.
        canvas.drawLine(startX, startY, startX, endY - 16, linePaint);
        canvas.drawLine(startX, startY - 8, endX, endY - 8, linePaint);
    }



    /**
     * Draws a small filled circle 10 px above the bottom edge for each beat, using fillPaint's
     * colour.
     */
    public final void drawBeatMarkers(Canvas canvas) {
        // Rebuilds beatPositions from the handler's music and audio lists on every call, so any
        // list given earlier to setTimeList is cleared and refilled here.
        refreshBeatTimes();
        if (!beatPositions.isEmpty()) {
            for (Float timeInMs : beatPositions) {
                canvas.drawCircle(timeToX(timeInMs), getHeight() - 10, 6, fillPaint);
            }
        }
    }

    /**
     * Uses the global EditValueUtils scale and icon width rather than the duration-based mapping
     * in onDraw, then adds offsetX.
     */
    private float timeToX(float time){
        return (time / EditValueUtils.scale * EditValueUtils.iconWidth) + offsetX;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Set at once so that onDraw draws nothing from now on; the bitmaps themselves are freed
        // 100 ms later.
        recycled = true;
        postDelayed(this::recycle, 100);
    }

    public boolean recycled = false;
    /**
     * Recycles the decoded bitmaps and drops the handler, detector and listener. With listener
     * null, onTouchEvent returns before touching the null detector, and with dataHandler null,
     * onDraw returns early.
     */
    private void recycle() {
        recycled = true;
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (edgeBitmap != null) {
            edgeBitmap.recycle();
            edgeBitmap = null;
        }
        dataHandler = null;
        gestureDetector = null;
        itemRects.clear();
        listener = null;
    }

    /**
     * Draws from the bottom edge upward. Each non-empty category first moves offsetY up by
     * rowSpacing, then draws its row.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (recycled || totalWidth == 0 || hidden || dataHandler == null) {
            return;
        }

        // Local totalWidth is the content width without margins, and rangeLimit is the content's
        // right edge. Example: width 2000, offsetX 500 gives 1000 and 1500.
        final int totalWidth = this.totalWidth - offsetX * 2;
        final int rangeLimit = this.totalWidth - offsetX;
        final int duration = dataHandler.getDuration();
        // Baseline: pad lowers it by rowSpacing plus 8, and deluxe resets it to the full height.
        // Example: height 100, rowSpacing 4, pad only gives 88.
        int offsetY = getHeight() - rowSpacing;
        if (isPad) {
            offsetY-=8;
        }

        if (isDeluxe) {
            offsetY = getHeight();
        }
        // The prompt text sits on the baseline and pushes the rows above it up by one step.
        if (showPrompt) {
            canvas.drawText(limitText, offsetX, offsetY, textPaint);
            offsetY -= rowSpacing;
        }

        // With no listener the position is 0, so the window becomes -offset to +offset.
        int position = 0;
        if (listener != null) {
            position = listener.getCurrentPosition();
        }

        lastPosition = position;

        // Only items overlapping [position - offset, position + offset] are drawn; the same window
        // is passed to every row.
        int offset = TimeDataInfo.getOffset();
        int minStartTime = position - offset;
        int maxEndTime = position + offset;
        //深蓝版和iPad 画笔模式画线段
        if (isDeluxe || isPad) {

            // The category matching the current display mode is not drawn as a line row.
            int mCurMode = dataHandler.getDisplayMode();

            // Pad without deluxe draws five extra categories first, starting with mosaic. Mosaic
            // draws on the baseline itself, without the step up that the rows after it take.
            if (!isDeluxe) {
                if (mCurMode != 9) {
                    drawRangeLines(canvas, dataHandler.getMosaicTimeData(), duration, totalWidth, offsetY,
                            rangeLimit,
                            minStartTime,
                            maxEndTime);
                }


                if (mCurMode != 6) {
                    //画特效线段
                    ArrayList<TimeDataInfo> extEffectTimeData = dataHandler.getExtEffectTimeData(false);
                    if (!extEffectTimeData.isEmpty()) {
                        offsetY -= rowSpacing;
                        drawRangeLines(canvas, extEffectTimeData, duration, totalWidth, offsetY,
                                rangeLimit,
                                minStartTime,
                                maxEndTime);
                    }
                }

                if (mCurMode != 20) {
                    //画放大镜线段
                    ArrayList<TimeDataInfo> magnifierTimeData = dataHandler.getMagnifierTimeData();
                    if (!magnifierTimeData.isEmpty()) {
                        offsetY -= rowSpacing;
                        drawRangeLines(canvas, magnifierTimeData, duration, totalWidth, offsetY,
                                rangeLimit,
                                minStartTime,
                                maxEndTime);
                    }
                }

                if (mCurMode != 7) {
                    //画滤镜线段
                    ArrayList<TimeDataInfo> filterTimeData = dataHandler.getFilterTimeData();
                    if (!filterTimeData.isEmpty()) {
                        offsetY -= rowSpacing;
                        drawRangeLines(canvas, filterTimeData, duration, totalWidth, offsetY,
                                rangeLimit,
                                minStartTime,
                                maxEndTime);
                    }
                }

                if (mCurMode != 16) {
                    //画粒子线段
                    ArrayList<TimeDataInfo> filterTimeData = dataHandler.getParticleTimeData();
                    if (!filterTimeData.isEmpty()) {
                        offsetY -= rowSpacing;
                        drawRangeLines(canvas, filterTimeData, duration, totalWidth, offsetY,
                                rangeLimit,
                                minStartTime,
                                maxEndTime);
                    }
                }
            }
            // These rows follow for deluxe as well as pad, each stepping up only when its list is
            // non-empty.
            if (mCurMode != 12) {
                //画涂鸦线段
                ArrayList<TimeDataInfo> graffitiTimeData = dataHandler.getGraffitiAndDoodleTimeData();
                if (!graffitiTimeData.isEmpty()) {
                    offsetY -= rowSpacing;
                    drawRangeLines(canvas, graffitiTimeData, duration, totalWidth, offsetY,
                            rangeLimit,
                            minStartTime,
                            maxEndTime);
                }
            }

            if (mCurMode != 21) {
                //画字幕线段
                ArrayList<TimeDataInfo> captionTimeData = dataHandler.getCaptionTimeData(false);
                if (!captionTimeData.isEmpty()) {
                    offsetY -= rowSpacing;
                    drawRangeLines(canvas, captionTimeData, duration, totalWidth, offsetY,
                            rangeLimit,
                            minStartTime,
                            maxEndTime);
                }
            }

            if (mCurMode != 30031) {
                //画字幕线段
                ArrayList<TimeDataInfo> pagCaptionTimeData = dataHandler.getPagCaptionTimeData(false);
                if (!pagCaptionTimeData.isEmpty()) {
                    offsetY -= rowSpacing;
                    drawRangeLines(canvas, pagCaptionTimeData, duration, totalWidth, offsetY,
                            rangeLimit,
                            minStartTime,
                            maxEndTime);
                }
            }

            // Under mode 3 the three sticker and word lists are skipped, but the else branch still
            // uses one row step.
            if (mCurMode != 3) {
                //贴纸线段
                ArrayList<TimeDataInfo> animatedStickerList = dataHandler.getStickerTimeDataList();
                if (!animatedStickerList.isEmpty()) {
                    offsetY -= rowSpacing;
                    drawRangeLines(canvas, animatedStickerList, duration, totalWidth, offsetY,
                            rangeLimit,
                            minStartTime,
                            maxEndTime);
                }

                //贴纸线段
                ArrayList<TimeDataInfo> stickerTimeData = dataHandler.getStickerTimeData();
                if (!stickerTimeData.isEmpty()) {
                    offsetY -= rowSpacing;
                    drawRangeLines(canvas, stickerTimeData, duration, totalWidth, offsetY,
                            rangeLimit,
                            minStartTime,
                            maxEndTime);
                }

                ArrayList<TimeDataInfo> wordTimeData = dataHandler.getWordTimeData(false);
                if (!wordTimeData.isEmpty()) {
                    offsetY -= rowSpacing;
                    drawRangeLines(canvas, wordTimeData, duration, totalWidth, offsetY,
                            rangeLimit,
                            minStartTime,
                            maxEndTime);
                }
            } else {
                offsetY -= rowSpacing;
            }

            // Collage row: draws the line, and in mode 0 also a thumbnail marker, while filling
            // itemRects for the tap handler.
            if (mCurMode != 5) {
                //画画中画线段
                ArrayList<TimeDataInfo> collageTimeData = dataHandler.getCollageTimeData();
                if (collageTimeData != null && !collageTimeData.isEmpty()) {
                    offsetY -= rowSpacing;
                    // The whole collage row uses the first item's colour.
                    linePaint.setColor(collageTimeData.get(0).getColor());

                    // j indexes itemRects in step with collageTimeData. onSingleTapConfirmed reads
                    // both lists by the same index. Every item advances j once, and its slot stays
                    // empty (untappable) unless its thumbnail is drawn this frame.
                    int j = 0;
                    for (TimeDataInfo info : collageTimeData) {
                        if (j >= itemRects.size()) {
                            itemRects.add(new RectF());
                        } else {
                            itemRects.get(j).setEmpty();
                        }
                        int startTime = info.getTimelineStart();
                        int endTime = info.getTimelineEnd();
                        // Items outside the time window still keep their index in itemRects, with
                        // an empty rectangle.
                        if (maxEndTime < startTime || endTime < minStartTime) {
                            j++;
                            continue;
                        }

                        final float startPos = startTime * 1.0f / duration * totalWidth + offsetX;
                        final float endPos = endTime * 1.0f / duration * totalWidth + offsetX;
                        if (startPos >= rangeLimit) {
                            j++;
                            continue;
                        }

                        float stopPos = endPos > rangeLimit ? rangeLimit : endPos;
                        canvas.drawLine(startPos, offsetY, stopPos, offsetY, linePaint);
                        // Thumbnails are drawn only in display mode 0; in other modes the collage
                        // slots stay empty and cannot be tapped.
                        if (mCurMode == 0) {
                            CollageInfo pipInfo = dataHandler.getCollageAt(info.getIndex());
                            if (pipInfo != null) {
                                ArrayList<Integer> timeList = pipInfo.getTime();
                                if (timeList != null && !timeList.isEmpty()) {
                                    MediaObject mediaObject = pipInfo.getMediaObject();

                                    // Thumbnail keys earlier than the media's trim start, in ms,
                                    // are skipped. Taking the minimum with the last key keeps at
                                    // least that last key eligible.
                                    int trimStart = Math.min(timeList.get(timeList.size() - 1), Utils.floatToMillis(mediaObject.getTrimStart()));

                                    // The first eligible key with a live cached bitmap is drawn,
                                    // and the break below ends the search.
                                    for (Integer time : timeList) {
                                        if (time < trimStart) {
                                            continue;
                                        }
                                        String temp = pipInfo.getKey(time);
                                        final Bitmap bmp = ThumbNailCache.getInstance().getBitmap(temp);

                                        if (bmp == null || bmp.isRecycled()) {
                                            continue;
                                        }

                                        // The marker rectangle is centred on startPos with
                                        // edgeBitmap's size, inset 4 px on each side, and its
                                        // bottom sits 10 px above the row line.
                                        tempRect.set(startPos - edgeBitmap.getWidth() / 2 + 4f,
                                                offsetY - edgeBitmap.getHeight(),
                                                startPos + edgeBitmap.getWidth() / 2 - 4f,
                                                offsetY - 10f);

                                        if (j >= itemRects.size()) {
                                            itemRects.add(new RectF(tempRect));
                                        } else {
                                            itemRects.get(j).set(tempRect);
                                        }

                                        float endY = offsetY + linePaint.getStrokeWidth() / 2f;
                                        float endX = startPos;
                                        canvas.drawLine(startPos, endY, endX, offsetY - 8, linePaint);
                                        // Thumbnail and mask are drawn into an offscreen layer, so
                                        // DST_IN clips only the thumbnail to the mask's alpha and
                                        // not the rest of the canvas.
                                        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), bgPaint, Canvas.ALL_SAVE_FLAG);
                                        canvas.drawBitmap(bmp, null, tempRect, bgPaint);
                                        // The xfermode is cleared right after the mask, because
                                        // bgPaint is shared with the edge draw and other bitmap
                                        // draws.
                                        bgPaint.setXfermode(xfermode);
                                        canvas.drawBitmap(maskBitmap, null, tempRect, bgPaint);
                                        bgPaint.setXfermode(null);
                                        canvas.restoreToCount(sc);
                                        // The edge frame is drawn after the layer is restored, so
                                        // it lies over the clipped thumbnail without being masked.
                                        canvas.drawBitmap(edgeBitmap, null, tempRect, bgPaint);
                                        break;
                                    }
                                }
                            }
                        }

                        j++;
                    }
                    collageTimeData.clear();
                }

            }


            // The deluxe or pad branch ends here, so drawTrackItems and its itemRects layout are
            // used only in the other layout.
            refreshPending = false;
            return;
        }


        //画笔模式画线段
        itemRects.clear();
        ArrayList<TimeDataInfo> allList = dataHandler.getAllTimeData();
        if (!allList.isEmpty()) {
            drawTrackItems(canvas, allList, offsetY, rangeLimit, duration, totalWidth, minStartTime,
                    maxEndTime);
        }
        refreshPending = false;
    }

    /**
     * The listener is needed for the scroll view and callbacks, and touches are ignored without
     * one.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return false;
        }
        // ACTION_DOWN stores the start point and time for the drag and long-press test below.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
            touchStartX = event.getX();
            touchStartY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE
                && (Math.abs(event.getX() - touchStartX) > 10 || Math.abs(event.getY() - touchStartY) > 10
                || System.currentTimeMillis() - touchDownTime > 500)) {
            // 移动或长按时交由滚动视图处理
            listener.getScroll().setIntercept(true);
            // The move is consumed here and is not passed to the gesture detector, so no tap is
            // reported for it.
            return true;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * First pass: computes each item's icon rectangle and stores it at its list index. Second
     * pass: draws unselected items from the last index to the first. Last, it draws the selected
     * item, so that the selected one ends up on top.
     */
    public final void drawTrackItems(Canvas canvas, ArrayList<TimeDataInfo> allList, int top, int rangeLimit, int duration, int totalWidth, int minStartTime, int maxEndTime) {
        for (int i = 0; i < allList.size(); i++) {
            TimeDataInfo info = allList.get(i);
            int startTime = info.getTimelineStart();
            float startPos = startTime * 1.0f / duration * totalWidth + offsetX;
            if (startPos >= rangeLimit) {
                continue;
            }
            //定义每个option里item的位置

            float itemBottom = top / 8f * 7 + 12;
            float itemLeft = startPos - top / 4f;
            float itemRight = startPos + top / 4f;
            float perspective = top / 8f * 3;
            tempRect.set(itemLeft, perspective + 12, itemRight, itemBottom);

            float targetX = tempRect.centerX();
            float targetY = tempRect.centerY();

            // Starts at -1 and gets +1 after the loop, so the result equals the number of earlier
            // rectangles whose centre lies within 25 px of this item's provisional centre on both
            // axes.
            int sameCount = -1;

            for (int j = 0; j < itemRects.size(); j++) {
                RectF existingRect = itemRects.get(j);
                float existingX = existingRect.centerX();
                float existingY = existingRect.centerY();

                if (Math.abs(existingX - targetX) < 25 && Math.abs(existingY - targetY) < 25) {
                    sameCount++; // 将相同位置的矩形数量增加1
                }
            }
            sameCount++;
            // Each such neighbour raises the icon by 10 px, so items that start close together fan
            // upward; two matches lift it 20 px.
            itemBottom = itemBottom - sameCount * 10;

            //item的矩形位置
            tempRect.set(startPos - itemSize / 2f,
                    itemBottom - itemSize,
                    startPos + itemSize / 2f,
                    itemBottom);

            //记录每个位置，用于判断点击的是哪个时间点
            if (i >= itemRects.size()) {
                // itemRects was cleared before this call, so index i is always appended here and
                // only rectangles of earlier items exist when the overlap count runs.
                itemRects.add(new RectF(tempRect));
            } else {
                itemRects.get(i).set(tempRect);
            }
        }

        //从下往上画，选中的在最上面
        bgPaint.setXfermode(xfermode);
        bgPaint.setXfermode(null);

        // Walks backward so that lower indices are drawn last and lie on top; the bound checks
        // stop a mismatch between allList and itemRects from reading past either list.
        for (int i = allList.size() - 1; i >= 0 && i < allList.size() && i < itemRects.size(); i--) {
            //非选中的
            if (selectedIndex != i) {
                TimeDataInfo info = allList.get(i);
                int startTime = info.getTimelineStart();
                int endTime = info.getTimelineEnd();
                if (maxEndTime < startTime || endTime < minStartTime) {
                    continue;
                }

                float startPos = startTime * 1.0f / duration * totalWidth + offsetX;
                if (startPos >= rangeLimit) {
                    continue;
                }
                float endPos = endTime * 1.0f / duration * totalWidth + offsetX;
                endPos = endPos > rangeLimit ? rangeLimit : endPos;

                int type = info.getType();
                // For these type codes the beat dots of every sound are drawn.
                if (type == 32 ||
                        type == 33 ||
                        type == 34 ||
                        type == 300) {
                    drawBeatMarkers(canvas);
                }

                // getItemBitmap also sets linePaint's colour for this item, which is why it runs
                // before drawMarker.
                Bitmap bipmap = getItemBitmap(info);
                if (bipmap != null) {
                    drawBitmapLayer(canvas, bipmap, null, itemRects.get(i), bgPaint);
                }

                //画线
                float lineStartY = top, lineEndY = top;
                // Marker tick and span line, both drawn relative to the top baseline.
                drawMarker(canvas, startPos, lineStartY, endPos, lineEndY);
            }
        }
        //设置选中的
        if (selectedIndex != -1 && selectedIndex < itemRects.size()) {
            // The selected icon is placed without the overlap lift, with its bottom 14 px below
            // 7/8 of top.
            TimeDataInfo info = allList.get(selectedIndex);
            float startPos = info.getTimelineStart() * 1.0f / duration * totalWidth + offsetX;
            // The bottom is 2 px lower than the unselected icon's starting bottom of 7/8 top plus
            // 12.
            float top2 = top / 8f * 7 + 14;
            tempRect.set(startPos - itemSize / 2f, top2 - itemSize, startPos + itemSize / 2f, top2);
            linePaint.setColor(Color.WHITE);

            // A drawable id of 0 means there is no selected icon, and none is drawn.
            int drawableId = DataTimeLineViewHelper.getSelectedIcon(info.getType(), info, selectedType);
            if (drawableId != 0) {
                drawBitmapLayer(canvas, loadBitmap(drawableId), null, tempRect, bgPaint);
            }

            int startY =  top;
            int linePadding = 16;
            // The selected item's tick is drawn in white, from just under the baseline to 16 px
            // above it.
            canvas.drawLine(startPos, startY + linePaint.getStrokeWidth() / 3f * 2,
                    startPos, startY - linePadding, linePaint);
        }

    }

    /**
     * 绘制列表内各时间段的线段
     */
    public final void drawRangeLines(Canvas canvas, ArrayList<TimeDataInfo> list, int duration, int totalWidth, int offsetY, int rangeLimit, int minStartTime, int maxEndTime) {
        // Every range in the list is drawn with the first item's colour.
        if (list == null || list.isEmpty()) {
            return;
        }
        linePaint.setColor(list.get(0).getColor());
        for (TimeDataInfo info : list) {
            drawRangeLine(canvas, info.getTimelineStart(), info.getTimelineEnd(), duration, totalWidth, offsetY, rangeLimit,
                    minStartTime, maxEndTime);
        }
    }

    /**
     * Turns confirmed single taps into selection changes by hit-testing itemRects against the same
     * list that onDraw used.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Indexes of every rectangle under the latest tap, in ascending order.
         */
        public ArrayList<Integer> hitIndexes = new ArrayList<>();

        private MyGestureDetector() {
        }

        /**
         * Returning true on down lets the detector keep the gesture, so that onSingleTapConfirmed
         * can fire.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            hitIndexes.clear();

            // Deluxe or pad: the first collage rectangle containing the tap reports that collage
            // item; a miss reports a plain click. The selection fields are left unchanged.
            if (isDeluxe || isPad) {
                ArrayList<TimeDataInfo> collageTimeData = dataHandler.getCollageTimeData();

                // Indexes with no recorded rectangle are skipped, so items never laid out cannot
                // be hit.
                for (int j = 0; j < collageTimeData.size(); j++) {

                    if (j >= itemRects.size()) {
                        continue;
                    }

                    RectF side = itemRects.get(j);
                    if (side.contains(e.getX(), e.getY())) {

                        TimeDataInfo timeDataInfo = collageTimeData.get(j);
                        listener.onClickPIP(timeDataInfo);
                        return true;
                    }
                }

                listener.onClick();
            } else {
                // Other layout: collects all hits; one hit selects it, and several hits either
                // start at the first or step past the current selection.
                ArrayList<TimeDataInfo> allList = dataHandler.getAllTimeData();
                float clickX = e.getX();
                float clickY = e.getY();
                for (int i = 0; i < allList.size(); i++) {
                    if (i >= itemRects.size()) {
                        continue;
                    }
                    //返回一个布尔值，表示这个矩形是否包含给定的点(clickX, clickY)。如果点在矩形内部，则返回true；否则返回false
                    if (itemRects.get(i).contains(clickX, clickY)) {
                        hitIndexes.add(i);
                    }
                }

                // In each branch selectedType is set after onClickPIP, so the callback runs while
                // the old type is still stored.
                if (!hitIndexes.isEmpty()) {
                    if (hitIndexes.size() == 1) {
                        selectedIndex = hitIndexes.get(0);
                        TimeDataInfo info = allList.get(selectedIndex);
                        listener.onClickPIP(info);
                        selectedType = info.getType();
                    } else {
                        // selectionCycling ends true only when the current selection is among the
                        // hits.
                        for (int i = 0; i < hitIndexes.size(); i++) {
                            int curIndex = selectedIndex;
                            if (curIndex == hitIndexes.get(i)) {
                                selectionCycling = true;//当前在多个数据内循环选择
                                break;
                            }
                            selectionCycling = false;
                        }

                        if (selectionCycling) {
                            for (int i = 0; i < hitIndexes.size(); i++) {
                                if (selectedIndex == hitIndexes.get(i)) {
                                    // Advances to the next hit and wraps at the end. Example: hits
                                    // [2,5,7] with selection 5 gives 7, and with selection 7 gives
                                    // 2.
                                    int n = i != hitIndexes.size() - 1 ? i : -1;
                                    selectedIndex = hitIndexes.get(n + 1);

                                    TimeDataInfo info = allList.get(selectedIndex);
                                    listener.onClickPIP(info);
                                    selectedType = info.getType();
                                    break;
                                }
                            }
                        } else {
                            // The current selection is not under the tap, so the lowest hit index
                            // is chosen.
                            selectedIndex = hitIndexes.get(0);

                            TimeDataInfo info = allList.get(selectedIndex);
                            listener.onClickPIP(info);
                            selectedType = info.getType();
                        }
                    }

                } else {
                    // Tapping empty space clears the selection and reports a plain click.
                    selectedType = selectedIndex = -1;
                    listener.onClick();
                }

                // Redraws so the new selection is drawn on top with its selected icon.
                invalidate();
            }

            return true;
        }
    }

    /**
     * Width including both offsetX margins; 0 turns drawing off.
     */
    public void setWidth(int width) {
        totalWidth = width;
        invalidate();
    }

    public void setHide(boolean hide) {
        this.hidden = hide;
        invalidate();
    }

    public void setPrompt(boolean show) {
        showPrompt = show;
        invalidate();
    }

    /**
     * Selects by list index without updating selectedType.
     */
    public void setIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    /**
     * Selects the first timeline item whose id equals id, rather than assigning this view's own
     * id. If nothing matches, the selection stays as it is.
     */
    @Override
    public void setId(int id) {
        ArrayList<TimeDataInfo> allList = dataHandler.getAllTimeData();
        for (int i = 0; i < allList.size(); i++) {
            int infoId = allList.get(i).getId();
            if (id == infoId) {
                selectedIndex = i;
                selectedType = allList.get(i).getType();
                invalidate();
                break;
            }
        }


    }

    /**
     * A null listener makes onTouchEvent ignore all touches, and onDraw then uses position 0.
     */
    public void setListener(OnDataTimeLineListener listener) {
        this.listener = listener;
    }

    /**
     * Drawing and taps read every list from this handler; onDraw draws nothing while it is null.
     */
    public void setParamHandler(EditDataHandler handler) {
        dataHandler = handler;
    }

    /**
     * Callbacks for taps, plus the scroll view that takes over drags and the playback position
     * that centres the time window.
     */
    public interface OnDataTimeLineListener {

        void onClickPIP(TimeDataInfo info);

        void onClick();

        ThumbHorizontalScrollView getScroll();

        int getCurrentPosition();
    }

    /**
     * Resource bitmaps come from the shared BitmapCache, so they are not recycled here.
     */
    public final Bitmap loadBitmap(int resId) {
        return BitmapCache.getInstance().initBmp(getContext(), resId); // 这里使用getInstance方法
    }

    /**
     * Returns the item's icon, or null when its id is 0, and as a side effect sets linePaint to
     * the item's colour when that colour is non-zero.
     */
    public final Bitmap getItemBitmap( TimeDataInfo info) {

        int[] array = DataTimeLineViewHelper.getIconAndColor(info);
        int color = array[1];
        if (color != 0) {

            linePaint.setColor(ContextCompat.getColor(getContext(), color));
        }
        int mDrawableId = array[0];
        if (mDrawableId != 0) {
            return loadBitmap(mDrawableId);
        } else {
            return null;
        }

    }

    /**
     * 更新起始坐标
     */
    public void updateStartX(int offsetX) {
        // Replaces the margin used by every time-to-x mapping; it takes effect on the next draw.
        this.offsetX = offsetX;
    }

    /**
     * For each sound, keeps the beats whose time in ms lies within [trimStart, trimEnd] inclusive,
     * and shifts each one by the sound's start minus its trim start. Null or empty input adds
     * nothing.
     */
    public final void addBeatTimes(ArrayList<SoundInfo> mSoundInfos) {
        if (mSoundInfos == null || mSoundInfos.isEmpty()) {
            return;
        }
        for (SoundInfo info : mSoundInfos) {
            ArrayList<Float> timeList = info.getBeatList();
            // Offset, in the same units as the beat values, that places a beat from the sound's
            // own timeline onto the project timeline.
            float zeroTime = MiscUtils.ms2s(info.getStart() - info.getTrimStart());
            for (Float beat : timeList) {
                int beatTime = MiscUtils.s2ms(beat);//转化为毫秒
                if (beatTime >= info.getTrimStart()
                        && beatTime <= info.getTrimEnd()) {
                    //更新节拍列表
                    beatPositions.add(zeroTime + beat);
                }
            }
        }

    }

    /**
     * Clears first, so repeated draws do not pile up duplicate beats.
     */
    public final void refreshBeatTimes() {
        beatPositions.clear();
        addBeatTimes(dataHandler.getMusicList());
        addBeatTimes(dataHandler.getAudioList());
    }

    /**
     * Stores the caller's list by reference; the next refreshBeatTimes clears and refills that
     * same list object.
     */
    public void setTimeList(ArrayList<Float> timeList) {
        beatPositions = timeList;
    }
}
