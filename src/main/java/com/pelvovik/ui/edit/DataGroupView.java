/*
 * Shows timed edit items as rounded bars on a horizontal timeline, stacked in rows (levels) of
 * EditValueUtils.thumbHeight pixels that scroll vertically through scrollY, and lets the user
 * select, resize and drag them. start and update place each item on the first level where it does
 * not overlap another one, and grow contentWidth (ms), which onMeasure turns into the view width.
 * Touch input sets moveState: a handle press resizes, a long press drags, and a vertical swipe
 * scrolls rows. commitMove then turns finger travel into new times and a level. Handler messages
 * keep edge auto-scroll and level changes going, and on release finishDrag or finishResize either
 * restore or apply the item and report through OnThumbNailListener. When both deluxe and pad are
 * false, a single row showing singleInfo is used instead of the list.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.track.bean.ITracker;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.timedata.TimeDataCollage;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.FastFrameInterpolationHelper;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Item times are milliseconds and item rectangles are content pixels; rectangle tops are level *
 * thumbHeight, and drawing subtracts scrollY from them.
 */
public class DataGroupView extends BaseRefreshView {
    /**
     * Upper bound for a level index, both when levels are assigned on load and when they are
     * computed while dragging.
     */
    public static final int MAX_LEVEL = 100;
    /**
     * Used as a delay in ms for messages 32 and 33, and in message 31 as the item length at or
     * below which edge auto-scroll stops.
     */
    public static final int CORRECTION_TIME = 100;
    /**
     * The MOVE_ values are stored in moveState and also passed to TimeDataInfo.setMoveStatue.
     */
    public static final int MOVE_NO = 0;
    public static final int MOVE_LEFT = 1;
    public static final int MOVE_RIGHT = 2;
    public static final int MOVE_LONG = 3;
    public static final int RADIUS = 10;
    /**
     * Timeline items; selectedIndex, the levels and every overlap check refer to positions in this
     * list.
     */
    public ArrayList<TimeDataInfo> items = new ArrayList<>();
    public OnThumbNailListener listener;
    public GestureDetector gestureDetector;
    public Paint strokePaint, timePaint, fillPaint, outlinePaint, highlightPaint;
    public Bitmap handLeftBitmap, handRightBitmap, durationBgBitmap;
    public Bitmap leftHandTextBitmap, rightHandTextBitmap, leftHandTextSelectedBitmap, rightHandTextSelectedBitmap;
    public Xfermode clearMode;

    /**
     * Hit areas of the selected item's handles in view coordinates; they are filled by
     * drawSelection and zeroed when no handle is drawn, so onTouchDown only hits a handle that was
     * on screen.
     */
    public final RectF leftHandRect = new RectF(), rightHandRect = new RectF();
    /**
     * -1 means nothing is selected; methods that read it check the range against items before use.
     */
    public int selectedIndex = -1;
    public int screenWidth;
    /**
     * clipRect.right is replaced by the view width on each draw before it is used for erasing.
     */
    public final RectF bodyRect = new RectF(), clipRect = new RectF();
    public RectF innerRect = new RectF();
    public final RectF timeTextRect = new RectF();
    public Paint textPaint;
    public float textLineHeight;
    /**
     * Highest level seen, never less than 2; it bounds vertical scrolling, scrollToLevel and the
     * lowest level reachable by dragging (levelCount + 1).
     */
    public int levelCount = 2;
    /**
     * Vertical row scroll in pixels; items draw themselves shifted by it, and touch y values have
     * it added before they are compared with item rectangles.
     */
    public int scrollY = 0;
    public final DecimalFormat timeFormat = new DecimalFormat("0.0");
    /**
     * Read from the UI config in initPaints; when both are false the view works in one row on
     * singleInfo.
     */
    public boolean deluxe = true, pad = true;
    /**
     * The only item drawn and edited in single-row mode.
     */
    public TimeDataInfo singleInfo;
    public DataGroupViewHelper helper;

    public DataGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The helper must exist before initPaints, which measures text through it.
        helper = new DataGroupViewHelper(context);
        initPaints(context);
        leftHandTextBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left_text);
        leftHandTextSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_text);
        rightHandTextBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right_text);
        rightHandTextSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_right_text);
    }

    private void initPaints(Context context) {
        // deluxe and pad switch every code path between multi-row and single-row behaviour, so
        // they are read first.
        deluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        pad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (pad) {
            // Writes the shared static row height, so in pad mode every reader of
            // EditValueUtils.thumbHeight, this view included, uses 30dp rows.
            EditValueUtils.thumbHeight = CoreUtils.dip2px(context, 30);
        }
        // DST_OUT erases the layer's existing pixels wherever the source is drawn; drawSelection
        // uses it to cut clipRect out of the selection layer.
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(4f);
        // trackIcon is drawn by drawTrackIcon for items whose data has tracking enabled.
        trackIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_track_n);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.white));
        strokePaint.setStyle(Paint.Style.STROKE);

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(2f);
        outlinePaint.setColor(ContextCompat.getColor(context, R.color.pad_bg_color_20));
        outlinePaint.setStyle(Paint.Style.STROKE);

        clipRect.set(0, 0, CoreUtils.dip2px(context, 80), 0);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.transparent_black20));
        fillPaint.setStyle(Paint.Style.FILL);

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setStyle(Paint.Style.FILL);
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setTextSize(CoreUtils.dip2px(context, 10));

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.white));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(CoreUtils.dip2px(context, 10));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Height of the dark box behind the duration label drawn by drawTime.
        textLineHeight = helper.getTextHeight(textPaint) * 1.2f;

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeWidth(6f);
        highlightPaint.setColor(ContextCompat.getColor(context, R.color.pad_bg_color_20));
        highlightPaint.setStyle(Paint.Style.STROKE);

        handLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left);
        handRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right);
        durationBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_duration_bg_white);

        // The detector reports double tap, long press and confirmed single tap to
        // MyGestureDetector; onTouchEvent passes it every single-pointer event.
        gestureDetector = new GestureDetector(context, new MyGestureDetector());
        // backgroundPaint is created by its field initializer, which runs before this constructor
        // body, so it is not null here.
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    public int keyFrameNormalRes, keyFrameSelectedRes;
    public Bitmap trackIcon;

    public ImageView keyframeButton;
    public HorizontalEditMenuView keyframeMenuView;

    /**
     * Phone layout: onDraw sets this button's background to the selected item's keyframe state.
     */
    public void setBtnKeyframe(ImageView keyframeButton) {
        this.keyframeButton = keyframeButton;
    }

    //pad
    public void setBtnKeyframe(HorizontalEditMenuView keyframeMenuView) {
        // Pad layout: onDraw sets this menu view's drawable instead of keyframeButton.
        this.keyframeMenuView = keyframeMenuView;
    }

    /**
     * res1 is shown when the selected item has no keyframe selected and res2 when it has one.
     */
    public void setKeyFrame(int res1, int res2) {
        this.keyFrameNormalRes = res1;
        this.keyFrameSelectedRes = res2;
    }

    /**
     * Passes the moved item, the copy taken before the move (sourceInfo), the gesture state and
     * the list to the helper to adjust the item's timeline position.
     */
    public final void updateInfo(TimeDataInfo sourceInfo) {
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return;
        }
        // In single-row mode the edited item is singleInfo rather than the list entry.
        TimeDataInfo info = deluxe || pad ? getInfo(selectedIndex) : singleInfo;
        helper.adjustTimelineSnap(info, listener, sourceInfo, moveState, changed, items, selectedIndex);
    }

    ///////////////////////////////////////////////////////////////////////////
    // touch
    ///////////////////////////////////////////////////////////////////////////
    public int moveState = MOVE_NO;
    /**
     * Per-gesture state below is reset in onTouchDown and read by onTouchMove, commitMove and the
     * handler loops.
     */
    public long touchDownTime = 0;
    public float downX, downY;
    public float moveDeltaX = 0, moveDeltaY = 0;
    /**
     * Horizontal scroll of the listener's scroll container at touch down; message 31 scrolls
     * relative to it.
     */
    public int downScrollX;
    /**
     * moveDeltaRawX is finger travel in screen pixels, while moveDeltaX is travel in view pixels
     * plus the auto-scroll message 31 adds to it.
     */
    public float moveDeltaRawX = 0, downRawX;
    /**
     * Rectangle of the item when a long press began; finishDrag and finishResize put it back when
     * the new position overlaps.
     */
    public final RectF savedRect = new RectF();
    public int downScrollY = 0; // 记录按下的垂直滚动位置
    private static final int SCROLL_THRESHOLD = 10;

    /**
     * Starts a gesture: clears all per-gesture flags, records positions and scroll, and starts a
     * left or right resize when the finger lands on a handle of the selected item.
     */
    private void onTouchDown(MotionEvent event) {
        moveState = MOVE_NO;
        hasMoved = false;
        verticalScroll = false;
        downX = event.getX();
        downY = event.getY();
        moveDeltaX = 0;
        moveDeltaY = 0;
        touchDownTime = System.currentTimeMillis();
        edgeScroll = false;
        autoScrolling = false;
        downScrollY = scrollY;
        levelOffset = 0;
        deselectOnUp = false;
        scrollAllowed = true;
        edgeTouched = false;
        changed = false;
        moveDeltaRawX = 0;
        helper.mFastIng = false;
        downRawX = event.getRawX();
        // listener is not null here because onTouchEvent returns early without one.
        downScrollX = listener.getScroll().getScrollX();
        canMove = true;
        // Handles exist only for a selected item; without one the gesture stays MOVE_NO until a
        // long press or a swipe decides it.
        if (selectedIndex != -1) {
            if (helper.isContains(downX, downY, leftHandRect)) {
                leftHandPressed = true;
                rightHandPressed = false;
                moveState = MOVE_LEFT;
                listener.onHandle(true);
                helper.vibrate();
                invalidate(); // 立即刷新手柄高亮
            } else if (helper.isContains(downX, downY, rightHandRect)) {
                moveState = MOVE_RIGHT;
                leftHandPressed = false;
                rightHandPressed = true;
                listener.onHandle(false);
                helper.vibrate();
                invalidate(); // 立即刷新手柄高亮
            }
        }
        // The item is told about the press only when a handle was hit; a long drag reports its
        // state in onLongPress instead.
        if (moveState != MOVE_NO && selectedIndex >= 0 && selectedIndex < items.size()) {
            TimeDataInfo info = items.get(selectedIndex);
            info.setTouchStatue(TimeDataInfo.TOUCH_STATUE_DOWN);
            info.setMoveStatue(moveState);
        }
    }
    /**
     * Set once a gesture is judged vertical, so later moves keep scrolling rows even when they
     * turn horizontal.
     */
    public boolean verticalScroll = false;
    /**
     * Cleared only when the selected item reports isCanMove false during a handle or drag gesture;
     * then moves are ignored until the next touch down.
     */
    public boolean canMove = false;

    /**
     * Returns true when the event should not be consumed here (onTouchEvent returns the negation):
     * when the item cannot move, or when a horizontal swipe is handed to the scroll container.
     */
    private boolean onTouchMove(MotionEvent event) {
        if (moveState != MOVE_NO && selectedIndex >= 0 && selectedIndex < items.size()) {
            items.get(selectedIndex).setTouchStatue(TimeDataInfo.TOUCH_STATUE_MOVE);
            // Each move re-reads whether the item may move, so the item can block a gesture while
            // it runs.
            canMove = items.get(selectedIndex).isCanMove();
        }
        if (!canMove) {
            return true;
        }
        if (moveState != MOVE_NO) {
            moveDeltaX = event.getX() - downX;
            moveDeltaRawX = event.getRawX() - downRawX;
            // Edge scrolling is armed only after the finger has once entered the outer sixteenth
            // of the screen on either side, so a drag that starts near an edge does not scroll at
            // once.
            if (!edgeTouched && (event.getRawX() < screenWidth / 16f || event.getRawX() > screenWidth / 16f * 15f)) {
                edgeTouched = true;
            }
            if (edgeTouched) {
                // Speed rises linearly across the outer quarters: on a 1080 px screen, raw x 1000
                // gives (1000 - 810) / 270 ≈ 0.70 and raw x 100 gives 100 / 270 - 1 ≈ -0.63; the
                // middle half gives 0.
                if (event.getRawX() > screenWidth / 4f * 3f) {
                    edgeSpeed = (event.getRawX() - screenWidth / 4f * 3f) / (screenWidth / 4f);
                } else if (event.getRawX() < screenWidth / 4f) {
                    edgeSpeed = event.getRawX() / (screenWidth / 4f) - 1;
                } else {
                    edgeSpeed = 0;
                }
            } else {
                edgeSpeed = 0;
            }
            switch (moveState) {
                case MOVE_LEFT:
                case MOVE_RIGHT:
                    // Small jitter under SCROLL_THRESHOLD pixels does not resize the item, but
                    // once it has moved every later move counts.
                    if (Math.abs(moveDeltaX) > SCROLL_THRESHOLD || hasMoved) {
                        if (edgeSpeed != 0) {
                            // Auto-scroll starts one message 31 loop; mFastIng keeps a second loop
                            // from starting while one is running.
                            if (!helper.mFastIng) {
                                helper.mFastIng = true;
                                handler.removeMessages(31);
                                handler.sendEmptyMessage(31);
                            }
                        } else {
                            helper.mFastIng = false;
                            // Without edge speed the move is applied straight away from the
                            // current delta.
                            commitMove();
                            invalidate();
                        }
                    }
                    break;
                case MOVE_LONG:
                    moveDeltaY = event.getY() - downY;
                    // A drag into the top or bottom quarter of a row height arms a level change;
                    // commitMove then schedules message 32 while edgeScroll is set.
                    if (event.getY() < EditValueUtils.thumbHeight / 4f) {
                        edgeScroll = true;
                        scrollUp = true;
                    } else if (event.getY() > getHeight() - EditValueUtils.thumbHeight / 4f) {
                        edgeScroll = true;
                        scrollUp = false;
                    } else {
                        edgeScroll = false;
                        autoScrolling = false;
                    }
                    if (edgeSpeed != 0) {
                        if (!helper.mFastIng) {
                            helper.mFastIng = true;
                            handler.removeMessages(31);
                            handler.sendEmptyMessage(31);
                        }
                    } else {
                        helper.mFastIng = false;
                        commitMove();
                        invalidate();
                    }
                    break;
            }
        } else if (verticalScroll
                || Math.abs(event.getX() - downX) < Math.abs(event.getY() - downY)) {
            verticalScroll = true;
            // Dragging the finger up raises the scroll: scroll at down plus the finger's upward
            // travel.
            int targetY = (int) (downScrollY + downY - event.getY());

            if (pad) {
                // Pad clamps to 0..(levelCount - 1) rows, e.g. levelCount 3 with 90 px rows allows
                // 0..180.
                targetY = Math.max(0, Math.min(targetY, (levelCount - 1) * EditValueUtils.thumbHeight));
            } else {
                int padding1 = CoreUtils.dip2px(getContext(), 58);
                // The limit leaves 58dp of space below the last row; if all rows fit in the view
                // the limit is negative and the scroll stays at 0.
                targetY = Math.max(0, Math.min(targetY, (levelCount + 1) * EditValueUtils.thumbHeight - getHeight() + padding1));
            }
            setStartY(targetY);
            invalidate();
        } else if (moveState == MOVE_NO && (Math.abs(event.getX() - downX) > SCROLL_THRESHOLD ||
                Math.abs(event.getY() - downY) > SCROLL_THRESHOLD
                || (System.currentTimeMillis() - touchDownTime) > 500)) {
            listener.getScroll().setIntercept(true);
            return true;
        }
        return false;
    }

    public boolean edgeTouched = false;
    /**
     * Set only by message 31 once it has scrolled the timeline; onTouchUp then reports the
     * handle's time instead of the playhead position.
     */
    public boolean changed = false;
    public float edgeSpeed = 0;
    public boolean scrollAllowed = true;

    private static final int MOVE_MAX = 20000;

    /**
     * Recomputes the selected item from the gesture's total travel, always starting from the
     * item's old start, end and level rather than adding to the last result, so repeated calls do
     * not accumulate error.
     */
    private synchronized void commitMove() {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            hasMoved = true;
            TimeDataInfo temp = deluxe || pad ? getInfo(selectedIndex) : singleInfo;
            TimeDataInfo newInfo = temp.copy();
            // Converts view pixels to ms: pixels / icon width * ms per icon; with a 100 px icon
            // worth 1000 ms, 50 px becomes 500 ms.
            int offset = (int) (moveDeltaX / EditValueUtils.iconWidth *
                    Utils.floatToMillis(EditValueUtils.scale));

            // Moving right while the item already reaches the content end extends the content by
            // MOVE_MAX ms and relayouts, so the item can keep growing past the old end.
            if (offset > 0 && newInfo.isChangeWidth() && temp.getTimelineEnd() >= contentWidth) {
                contentWidth += MOVE_MAX;
                listener.changeWidth(contentWidth);
                listener.onFastMove();
                requestLayout();
                invalidate();
            }
            int originalStart = newInfo.getOldStart();
            int originalEnd = newInfo.getOldEnd();

            int rowHeight = EditValueUtils.thumbHeight;
            // Truncates the row offset and then rounds up past half a row: 90 px rows, delta 140
            // and old level 1 give 1 + 1.55 → 2, and remainder 50 > 45 makes it 3; levelOffset
            // adds the rows scrolled by message 32.
            int newLevel = (int) Math.max(0,
                    moveDeltaY / rowHeight + newInfo.getOldLevel() + levelOffset);
            newLevel = Math.min(MAX_LEVEL, newLevel);

            if (moveDeltaY % rowHeight > rowHeight / 2f) {
                newLevel++;
            }
            // Single-row mode keeps every item on level 0.
            if (!deluxe && !pad) {
                newLevel = 0;
            }
            switch (moveState) {
                case MOVE_LEFT:
                    // The new start keeps at least MIN_DRAG ms before the old end, stays within
                    // the duration and is not negative: start 2000, end 2150 and +500 ms give
                    // 2050.
                    final int maxStart = Math.max(
                            Math.min(originalStart + offset, Math.min(originalEnd - MIN_DRAG, listener.getDuration())), 0);
                    int adjustedMaxStart = helper.clampToTimeMin(newInfo, maxStart);
                    originalStart = adjustedMaxStart;
                    break;
                case MOVE_RIGHT:
                    // The new end stays within contentWidth and at least MIN_DRAG ms after the
                    // start, then the helper applies its own maximum.
                    final int minEnd = Math.max(Math.min(originalEnd + offset, contentWidth), originalStart + MIN_DRAG);
                    int adjustedMinEnd = helper.clampToTimeMax(newInfo, minEnd);
                    originalEnd = adjustedMinEnd;
                    break;
                case MOVE_LONG:
                    final int duration = temp.getTime();

                    // A drag moves both ends; when one side hits 0 or contentWidth, the other is
                    // rebuilt from the item's duration so the length stays the same, e.g. 3000 ms
                    // moved to start 0 ends at 3000.
                    originalStart = Math.max(originalStart + offset, 0);
                    originalEnd = Math.min(originalEnd + offset, contentWidth);
                    if (originalStart == 0) {
                        originalEnd = duration;
                    } else if (originalEnd >= contentWidth) {
                        originalEnd = contentWidth;
                        originalStart = originalEnd - duration;
                    }
                    // autoScrolling makes sure only one delayed level change is queued for each
                    // entry into the edge strip.
                    if (edgeScroll && !autoScrolling) {
                        autoScrolling = true;
                        handler.removeMessages(32);
                        handler.sendEmptyMessageDelayed(32, CORRECTION_TIME);
                    }
                    break;
            }

            if (deluxe || pad) {
                // Keeps the level within the three rows on screen: with 90 px rows and scrollY
                // 180, the loops limit it to levels 2 to 4.
                while (newLevel * rowHeight < scrollY) {
                    newLevel++;
                }
                while ((newLevel + 1) * rowHeight > scrollY + rowHeight * 3) {
                    newLevel--;
                }
                // Reset the listener's max-level state when the item moves up compared with the
                // copy taken before the move.
                if (newInfo.getLevel() > newLevel) {
                    listener.maxLevel(false);
                }
                temp.setLevel(newLevel);
            }
            // Overlap correction returns ms in [0] and [1] and pixels in [2] and [3]; the timeline
            // takes the ms and the show rectangle takes the pixels.
            int[] points = judgmentCorrect(false, selectedIndex, originalStart, originalEnd);
            temp.setTimeLine(points[0], points[1]);
            if (moveState == MOVE_LEFT && temp instanceof TimeDataCollage) {
                TimeDataCollage timeDataCollage = (TimeDataCollage) temp;
                // A collage moved by its left handle is given its new pixel start as its trim
                // distance.
                timeDataCollage.setImageTrimDistance(points[2]);
            }
            temp.setShowRectF(points[2], newLevel * rowHeight, points[3], (newLevel + 1) * rowHeight);
            // The copy taken before changes is passed as the source for snapping in updateInfo.
            updateInfo(newInfo);
            if (deluxe || pad || listener == null) {
            } else {
                listener.onChangeTrim(true);
            }
        }
    }

    /**
     * Shortest item length, in ms, that handle resizing allows.
     */
    private static final int MIN_DRAG = 100;

    /**
     * start and end enter in ms and are converted to pixels. They are
     * then pushed out of other items on the same level. A start inside another item snaps to that
     * item's right edge, and an end inside one snaps to its left edge. An item fully covered moves
     * the start (left handle or moveLeft) or else the end. Each snap updates the bound that the later
     * items are checked against.
     */
    public int[] judgmentCorrect(boolean moveLeft, int currentLocation, int start, int end) {
        // Start and end as returned when nothing has to be corrected; the pixel slots are filled
        // after conversion.
        int[] correctPoint = new int[]{start, end, 0, 0};
        start = helper.calculationWidth(start);
        end = helper.calculationWidth(end);
        correctPoint[2] = start;
        correctPoint[3] = end;

        // No correction in single-row mode or during a long drag, where overlap is judged on
        // release by finishDrag.
        if (!deluxe && !pad || moveState == MOVE_LONG || currentLocation < 0 || currentLocation >= items.size()) {
            return correctPoint;
        }
        TimeDataInfo currentInfo = getInfo(currentLocation);
        // Items are checked in list order and the pixel bounds change as they go, so an earlier
        // snap can affect later checks; strict comparisons let items touch edge to edge.
        for (int i = 0; i < items.size(); i++) {
            TimeDataInfo info = getInfo(i);
            if (i == currentLocation || info.getLevel() != currentInfo.getLevel()) {
                continue;
            }
            RectF rectF = info.getShowRectF();
            if (rectF.right > start && start > rectF.left) {
                start = (int) rectF.right;
                correctPoint[0] = helper.calculationTime(start);
                correctPoint[2] = start;
            } else if (rectF.left < end && rectF.right > end) {
                end = (int) rectF.left;
                correctPoint[1] = helper.calculationTime(end);
                correctPoint[3] = end;
            } else if (rectF.left >= start && rectF.right <= end) {
                if (moveState == MOVE_LEFT || moveLeft) {
                    start = (int) rectF.right;
                    correctPoint[0] = helper.calculationTime(start);
                    correctPoint[2] = start;
                } else {
                    end = (int) rectF.left;
                    correctPoint[1] = helper.calculationTime(end);
                    correctPoint[3] = end;
                }
            }
        }
        return correctPoint;
    }

    /**
     * Runs from message 32 while a drag sits at the top or bottom edge: scrolls rows by one, moves
     * the item one level in that direction, and tracks the scrolled rows in levelOffset so
     * commitMove keeps the same level.
     */
    public final void adjustLevelByDrag() {
        if (selectedIndex < 0 || selectedIndex >= items.size() || !autoScrolling) {
            return;
        }
        TimeDataInfo info = getInfo(selectedIndex);
        int nowLevel = info.getLevel();
        int rowHeight = EditValueUtils.thumbHeight;
        // Stops moving down once the item is already one level past levelCount.
        if (nowLevel >= levelCount + 1 && !scrollUp) {
            return; // 不允许拖到最后一级之后
        }
        if (scrollUp) {
            if (scrollY <= 0) {
                return; // 不允许拖到第一级之前
            }
            // Scrolling up stops at 0, and the level never goes below 0.
            setStartY(Math.max(0, scrollY - rowHeight));
            levelOffset--;
            int newLevel = Math.max(0, nowLevel - 1);
            nowLevel = newLevel;
        } else {
            setStartY(scrollY + rowHeight);
            levelOffset++;
            int newLevel = nowLevel + 1;
            // Past levelCount + 1 the level is capped and the scroll just made is undone.
            if (newLevel > levelCount + 1) {
                newLevel = levelCount + 1;
                setStartY(scrollY - rowHeight);
            }
            nowLevel = newLevel;
        }
        int level = nowLevel;
        // Same visible-window clamp as in commitMove, using the scroll just applied.
        while (level * rowHeight < scrollY) {
            level++;
        }
        while ((level + 1) * rowHeight > scrollY + rowHeight * 3) {
            level--;
        }
        info.setLevel(level);
        RectF showRect = info.getShowRectF();
        info.setShowRectF(showRect.left, level * rowHeight, showRect.right, (level + 1) * rowHeight);
        helper.vibrate();
        invalidate();
    }

    /**
     * Clamps to levels 0..levelCount - 2 before scrolling; levelCount is at least 2, so the range
     * is not empty. Example: levelCount 3 and level 5 scroll to row 1.
     */
    public final void scrollToLevel(int level) {
        if (level > this.levelCount - 2) {
            level = this.levelCount - 2;
        } else if (level < 0) {
            level = 0;
        }
        setStartY(level * EditValueUtils.thumbHeight);
        invalidate();
    }

    /**
     * Ends a gesture: stops both handler loops, finishes a drag or resize that really moved,
     * reports the resulting time, clears gesture state and shrinks the content back to the
     * listener's duration.
     */
    public final void onTouchUp(MotionEvent event) {
        helper.mFastIng = false;
        autoScrolling = false;
        handler.removeMessages(31);
        handler.removeMessages(32);

        // Only handle or drag gestures on a valid selection reach finish and report; plain taps
        // and swipes skip this block.
        if (moveState != MOVE_NO && selectedIndex >= 0 && selectedIndex < items.size()) {
            items.get(selectedIndex).setTouchStatue(TimeDataInfo.TOUCH_STATUE_UP);
            if (hasMoved) {
                TimeDataInfo info = deluxe || pad ? getInfo(selectedIndex) : singleInfo;
                if (moveState == MOVE_LONG) {
                    finishDrag(info);
                    // A drag can change levels, so levelCount is recomputed from every item,
                    // starting again at 2.
                    levelCount = 2;
                    for (int i = 0; i < items.size(); i++) {
                        levelCount = Math.max(getInfo(i).getLevel(), levelCount);
                    }
                } else {
                    finishResize(info);
                }
                // An item selected only by this long press is deselected again after the drop.
                if (deselectOnUp) {
                    deselectOnUp = false;
                    setSelect(-1);
                }
                if (changed) {
                    if (moveState == MOVE_LEFT) {
                        listener.onUp(info.getTimelineStart());
                    } else if (moveState == MOVE_RIGHT) {
                        listener.onUp(info.getTimelineEnd());
                    } else if (moveState == MOVE_LONG) {
                        // Converts the finger's offset from the screen center into ms with the
                        // same factor as commitMove.
                        listener.onUp((int) ((event.getX() - screenWidth / 2f) / EditValueUtils.iconWidth
                                * Utils.floatToMillis(EditValueUtils.scale)));
                    }
                } else {
                    listener.onUp(listener.getCurrentPosition());
                }
            }
        }
        // Covers a long press that selected an item but never moved it, which skips the block
        // above.
        if (deselectOnUp) {
            setSelect(-1);
            deselectOnUp = false;
        }
        changed = false;
        listener.maxLevel(false);
        moveState = MOVE_NO;
        // Drops the extra width added by commitMove while dragging past the end.
        if (listener.getDuration() != contentWidth) {
            contentWidth = listener.getDuration();
            listener.changeWidth(contentWidth);
            requestLayout();
        }
        invalidate();
        moveDeltaX = 0;
    }

    /**
     * Set by onLongPress when nothing was selected before it, so the drag leaves no selection
     * behind.
     */
    public boolean deselectOnUp = false;
    public boolean hasMoved = false;

    /**
     * Ends a long drag: in multi-row mode an overlap with another item at the dropped level undoes
     * the move to savedRect; otherwise the listener saves a step, is told about the level change,
     * the item applies with true, and a draft is saved.
     */
    public final void finishDrag(TimeDataInfo dataInfo) {
        RectF rectF = dataInfo.getShowRectF();
        if (hasOverlap(rectF.left, rectF.right, rectF.top) && (deluxe || pad)) {
            dataInfo.restore();
            dataInfo.setShowRectF(savedRect);
        } else {
            notifySaveStep(dataInfo.getType());
            listener.onChangeLevel();
            dataInfo.apply(true);
            notifySaveDraft(dataInfo.getType());
        }
    }

    /**
     * Ends a handle resize: an overlap in multi-row mode undoes the change; otherwise a step is
     * saved before the item applies with false and a draft is saved after.
     */
    public final void finishResize(TimeDataInfo dataInfo) {
        RectF rectF = dataInfo.getShowRectF();
        if (hasOverlap(rectF.left, rectF.right, rectF.top) && (deluxe || pad)) {
            dataInfo.restore();
            dataInfo.setShowRectF(savedRect);
        } else {
            notifySaveStep(dataInfo.getType());
            // A collage whose video object has source media is swapped to the restored source: it
            // is removed from the editor video, given the new media and inserted again, and a
            // toast is shown.
            if (dataInfo instanceof TimeDataCollage) {
                CollageInfo collageInfo = ((TimeDataCollage) dataInfo).getCollageInfo();
                MediaObject mediaObject = collageInfo.getMediaObject();
                if (VideoObHelper.getVideoOb(mediaObject).getSrcMedia() != null) {
                    MediaObject srcMediaObject = FastFrameInterpolationHelper.restoreSourceMedia(getContext(), mediaObject);
                    if (srcMediaObject != null) {
                        DataManager.removeCollage(listener.getEditorVideo(), collageInfo, false);
                        collageInfo.setMedia(srcMediaObject, collageInfo.getThumbPath());
                        DataManager.upInsertCollage(listener.getEditorVideo(), collageInfo);
                        Utils.showAlertResId(getContext(), R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                    }
                }
            }
            dataInfo.apply(false);
            notifySaveDraft(dataInfo.getType());
        }
    }

    // 31: auto scroll at the screen edge, 32: change level at the top/bottom edge, 33: scroll the last level into view
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Every case returns false, so the callback result does not stop other handling of the
            // message.
            switch (msg.what) {
                case 31:
                    // One step of edge auto-scroll: advances the delta by edgeSpeed * 40 px (0.7
                    // gives 28 px), applies it, scrolls the timeline and posts itself again until
                    // the finger leaves the edge zone or a limit is reached.
                    if (helper.mFastIng) {
                        moveDeltaX += edgeSpeed * 40;
                        // Stops when the timeline scroll would go below 0.
                        if (downScrollX + moveDeltaX - moveDeltaRawX < 0) {
                            return false;
                        }
                        if (selectedIndex >= 0 && selectedIndex < items.size()) {
                            commitMove();
                            invalidate();
                            if (helper.mFastIng && scrollAllowed) {
                                TimeDataInfo timeDataInfo = deluxe || pad ? getInfo(selectedIndex) : singleInfo;
                                if (moveState == MOVE_LEFT) {
                                    // Stops once the item cannot grow further in the handle's
                                    // direction or a drag has reached either end of the content.
                                    if (timeDataInfo.getTime() <= CORRECTION_TIME || timeDataInfo.getTimelineStart() <= 0) {
                                        return false;
                                    }
                                } else if (moveState == MOVE_RIGHT) {
                                    if (timeDataInfo.getTime() <= CORRECTION_TIME || timeDataInfo.getTimelineEnd() >= contentWidth) {
                                        return false;
                                    }
                                } else if (moveState == MOVE_LONG) {
                                    if (timeDataInfo.getTimelineStart() <= 0 || timeDataInfo.getTimelineEnd() >= contentWidth) {
                                        return false;
                                    }
                                }
                                changed = true;
                                // Scroll position is the scroll at down plus the item's view
                                // movement minus the finger's screen movement, so the content
                                // moves under the held finger.
                                int totalDeltaX = (int) (downScrollX + moveDeltaX - moveDeltaRawX);
                                listener.getScroll().appScrollTo(totalDeltaX, true);
                                listener.onSeekTo(listener.getScroll().getProgress(), false);
                                handler.removeMessages(31);
                                // Posted with no delay, so the loop repeats as fast as the message
                                // queue allows while mFastIng stays set.
                                handler.sendEmptyMessage(31);
                                return false;
                            } else {
                                scrollAllowed = true;
                            }
                        }
                    }
                    break;
                case 32:
                    // Repeats every 800 ms while the drag stays at the edge; at levelCount + 1 it
                    // reports max level to the listener and stops.
                    if (autoScrolling) {
                        if (deluxe || pad) {
                            adjustLevelByDrag();
                        }
                    } else {
                        break;
                    }
                    if (selectedIndex < 0 || selectedIndex >= items.size()) {
                        return false;
                    }
                    if (autoScrolling) {
                        if (getInfo(selectedIndex).getLevel() >= levelCount + 1) {
                            listener.maxLevel(true);
                            return false;
                        }
                        listener.maxLevel(false);
                        handler.removeMessages(32);
                        handler.sendEmptyMessageDelayed(32, 800);
                        break;
                    } else {
                        return false;
                    }
                case 33:
                    // Posted by start to scroll the last item placed without a stored level into
                    // view.
                    scrollToVisible(lastTop);
                    break;
            }
            return false;
        }
    });

    /**
     * Set in start from the last item that had no stored level.
     */
    public int lastTop = 0, lastLevel = 0;

    public boolean edgeScroll = false;
    public boolean autoScrolling = false;
    public boolean scrollUp = false;

    /**
     * Rows scrolled by message 32 during the current drag; commitMove adds it to the level
     * computed from finger travel.
     */
    public int levelOffset = 0;

    /**
     * Host callbacks; a listener is required for touch handling, since onTouchEvent ignores all
     * input without one.
     */
    public interface OnThumbNailListener {
        void onIndex(int index, int type, int id);

        void onFastMove();

        void onChangeLevel();

        void changeWidth(int width);

        /**
         * Total duration in ms; it bounds handle moves and is what contentWidth returns to on
         * release.
         */
        int getDuration();

        /**
         * Horizontal scroll container that holds this view; auto-scroll and keyframe taps move it.
         */
        ThumbHorizontalScrollView getScroll();

        /**
         * true when a drag reaches the lowest allowed level, false when it moves away from it or
         * ends.
         */
        void maxLevel(boolean checked);

        void setIndex(int index);

        void onHandle(boolean left);

        /**
         * Receives a time in ms when a moved handle or drag is released.
         */
        void onUp(int time);

        void onMaxTime(int maxTime);

        void onSeekTo(int time, boolean flush);

        void saveDraft(int operType);

        void saveStep(int operType);

        void onChangeTrim(boolean f);

        int getCurrentPosition();

        VirtualVideo getEditorVideo();

        void onEdit(TimeDataInfo timeDataInfo);

        /**
         * Height in pixels that scrollToVisible keeps free below the rows.
         */
        int getXiaoBtnH();
        public List<Scene> getSceneList();
    }

    /**
     * Must be set before touch handling, since the edge zones and the release time are fractions
     * of this width.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        helper.setScreenWidth(screenWidth);
    }

    /**
     * Redraws only when the selected item reports a keyframe change at pos.
     */
    public void freshKeyframe(int pos) {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            if (items.get(selectedIndex).isFreshKeyframe(pos)) {
                invalidate();
            }
        }
    }


    /**
     * Content length in ms, used both as the right bound for moves and by onMeasure for the view
     * width.
     */
    public int contentWidth = 0;

    public int getIndex() {
        return selectedIndex;
    }

    /**
     * Acts only when the selection changes, then tells the listener and redraws.
     */
    public void setIndex(int position) {
        if (selectedIndex != position) {
            setSelect(position);
            if (listener != null) {
                this.listener.setIndex(position);
            }
            invalidate();
        }
    }

    public void setMove(boolean leftPressed, boolean rightPressed) {
        this.leftHandPressed = leftPressed;
        this.rightHandPressed = rightPressed;
    }

    public boolean leftHandPressed = false;
    public boolean rightHandPressed = false;

    /**
     * Takes an item id, not a list index, and returns the index it selected, or -1 for -1 or an
     * unknown id.
     */
    public int setSelectIndex(int position) {
        if (position == -1) {
            setSelect(-1);
            invalidate();
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (position == items.get(i).getId()) {
                setSelect(i);
                invalidate();
                return i;
            }
        }
        return -1;
    }

    public TimeDataInfo<Object> getCurrentData() {
        if (items.isEmpty()) {
            return null;
        } else if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        } else {
            return getInfo(Math.max(0, selectedIndex));
        }
    }

    /**
     * Replaces the item at index while keeping the old item's rectangle, the current scroll and
     * its selection state; out-of-range indexes are ignored.
     */
    public void setDataItem(TimeDataInfo info, int index) {
        if (index < items.size() && index >= 0) {
            info.setShowRectF(items.get(index).getShowRectF());
            info.setStartY(scrollY);
            info.setSelected(selectedIndex == index);
            items.set(index, info);
            invalidate();
        }
    }

    public boolean setSelectId(final int id) {
        return setSelectId(id, true);
    }

    /**
     * list controls whether the listener hears about the change. Selecting an already selected id
     * returns true with no callback or scroll, and an unknown id clears the selection and returns
     * false.
     */
    public boolean setSelectId(final int id, boolean list) {
        for (int i = 0; i < items.size(); i++) {
            TimeDataInfo info = getInfo(i);
            if (info.getId() == id) {
                if (i != selectedIndex) {
                    setSelect(i);
                    singleInfo = info;
                    if (list) {
                        listener.onIndex(selectedIndex, info.getType(), id);
                    }
                    // Scrolls rows so the newly selected item's level is on screen.
                    scrollToLevel(getInfo(selectedIndex).getLevel());
                }
                return true;
            }
        }
        setSelect(-1);
        if (list) {
            listener.onIndex(-1, 0, -1);
        }
        invalidate();
        return false;
    }

    public void updateName(TimeDataInfo timeDataInfo, int id, String name) {
        if (timeDataInfo == null) {
            // Without an item, the first entry with a matching id is renamed; a missing id changes
            // nothing except a redraw.
            for (int i = 0; i < items.size(); i++) {
                TimeDataInfo info = items.get(i);
                if (info.getId() == id) {
                    info.setName(name);
                    break;
                }
            }
        } else {
            timeDataInfo.setName(name);
        }
        invalidate();
    }

    /**
     * Keeps each item's selected flag in step with selectedIndex, and zeroes the handle rectangles
     * when deselecting so a later touch cannot hit handles that are no longer drawn.
     */
    private void setSelect(int position) {
        selectedIndex = position;
        for (int i = 0; i < items.size(); i++) {
            TimeDataInfo info = items.get(i);
            info.setSelected(i == selectedIndex);
        }
        if (position == -1) {
            leftHandRect.set(0, 0, 0, 0);
            rightHandRect.set(0, 0, 0, 0);
        }
    }

    public int[] getNear(int index, int beTime) {
        // An out-of-range index falls back to the first item through getInfo.
        TimeDataInfo timeDataInfo = getInfo(index);
        return helper.getNear(beTime, timeDataInfo, items);
    }

    public void setEnding() {
        // Extends the content by the maximum zoom step converted to ms.
        contentWidth += Utils.floatToMillis(EditValueUtils.maxScale);
    }

    public void setStartY() {
        setStartY(0);
    }

    ///////////////////////////////////////////////////////////////////////////
    // attribute
    ///////////////////////////////////////////////////////////////////////////
    public void setListener(OnThumbNailListener listener) {
        this.listener = listener;
    }

    public int delete() {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            return getInfo(selectedIndex).delete();
        }
        return -1;
    }

    public TimeDataInfo getCurrentData(int id) {

        for (int i = 0; i < items.size(); i++) {
            if (id == items.get(i).getId()) {
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * 设置窗口滚动位置
     *
     * @param scrollY 窗口当前滚动的位置坐标
     */
    public void setStartY(int scrollY) {
        // Single-row mode never scrolls vertically, and in pad mode one item is also kept at 0.
        if (!deluxe && !pad) {
            this.scrollY = 0;
        } else {
            this.scrollY = scrollY;
        }
        if (pad) {
            if (items.size() == 1) {
                this.scrollY = 0;
            }
        }
        // Each item draws itself shifted by its own copy of the scroll, so all of them are updated
        // together.
        for (TimeDataInfo dataInfo : items) {
            dataInfo.setStartY(this.scrollY);
        }
    }

    /**
     * 是否存在叠加
     *
     * @param start 矩形开始位置
     * @param end   矩形结束位置
     * @param top   矩形启示高度
     * @return true 存在重叠
     */
    public final boolean hasOverlap(float start, float end, float top) {
        int number = selectedIndex;
        // The selected item is passed to the helper along with the list.
        return helper.overlapsAny(start, end, top, items, number);
    }

    public int getStartY() {
        return scrollY;
    }

    public final void notifySaveDraft(int ed) {
        if (listener != null) {
            listener.saveDraft(ed);
        }
    }

    public final void notifySaveStep(int ed) {
        if (listener != null) {
            listener.saveStep(ed);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // system
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the content converted to pixels plus one screen width: 10000 ms at 1000 ms per
        // 100 px icon gives 1000 px, plus 1080 px of screen, is 2080.
        if (contentWidth > 0) {
            int width = (int) Math.ceil(contentWidth * 1.0f
                    / Utils.floatToMillis(EditValueUtils.scale)
                    * EditValueUtils.iconWidth)
                    + CoreUtils.getMetrics(getContext()).widthPixels;

            int height = heightMeasureSpec;
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener or items, touches are left to other views.
        if (listener == null || items.isEmpty()) {
            return false;
        }
        int pointerCount = event.getPointerCount();
        int act = event.getAction();
        // Multi-pointer events skip both the gesture detector and item handling but still return
        // true.
        if (pointerCount == 1) {
            // The detector sees each event first, so long press, taps and double taps fire on top
            // of the manual handling below.
            gestureDetector.onTouchEvent(event);
            switch (act) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null) {
                        listener.onChangeTrim(false);
                    }
                    onTouchUp(event);
                    performClick();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move returns false when onTouchMove gives up the gesture, letting the
                    // scroll container handle it.
                    return !onTouchMove(event);
            }
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // lastPosition records the playhead at draw time, or 0 without a listener.
        lastPosition = listener != null ? listener.getCurrentPosition() : 0;
        if (deluxe || pad) {
            final int width1 = getWidth();
            final int height1 = getHeight();
            int size = items.size();
            // The selected item is skipped here and drawn last so it sits on top of overlapping
            // items.
            for (int i = 0; i < size; i++) {
                if (selectedIndex != i) {
                    TimeDataInfo info = items.get(i);
                    info.onDraw(canvas, width1, height1);
                }
            }
            if (selectedIndex >= 0 && selectedIndex < size) {
                TimeDataInfo info = items.get(selectedIndex);
                info.setSelected(true);
                info.onDraw(canvas, width1, height1);
                if (pad) {
                    if (keyframeMenuView != null) {
                        // The keyframe control shows whether the selected item has a keyframe
                        // selected.
                        keyframeMenuView.setDrawables(info.isSelectKey() ? keyFrameSelectedRes : keyFrameNormalRes);
                    }
                } else if (keyframeButton != null) {
                    keyframeButton.setBackgroundResource(info.isSelectKey() ? keyFrameSelectedRes : keyFrameNormalRes);
                }
            }
        } else {
            if (singleInfo == null) {
            } else {
                singleInfo.onDraw(canvas, getWidth(), getHeight());
                if (singleInfo.isSelectKey()) {
                    keyframeButton.setBackgroundResource(keyFrameSelectedRes);
                } else {
                    keyframeButton.setBackgroundResource(keyFrameNormalRes);
                }
            }
        }
        drawSelection(canvas);
        refreshPending = false;
    }

    /**
     * Draws the selected item's frame: a translucent body during a long drag, otherwise border,
     * duration label and resize handles, whose rectangles are saved for hit tests in onTouchDown.
     */
    private void drawSelection(Canvas canvas) {
        TimeDataInfo info = null;
        if (deluxe || pad) {
            if (selectedIndex < 0 || selectedIndex >= items.size()) {
            } else {
                info = getInfo(selectedIndex);
            }
        } else {
            info = singleInfo;
        }
        if (info == null) {
            return;
        }
        RectF showRectF = info.getShowRectF();
        if (!deluxe && !pad) {
            // In single-row mode the item's own rectangle is stretched to the full view height.
            showRectF.bottom = getHeight();
        }

        if (moveState == MOVE_LONG) {
            bodyRect.set(showRectF.left + 1, showRectF.top + 4 - scrollY, showRectF.right - 1, showRectF.bottom - 4 - scrollY);
            canvas.drawRoundRect(bodyRect, RADIUS, RADIUS, fillPaint);
            // Handles are hidden and their hit areas cleared while dragging, so a drag cannot turn
            // into a resize.
            leftHandRect.set(0, 0, 0, 0);
            rightHandRect.set(0, 0, 0, 0);
        } else {
            if (pad) {
                bodyRect.set(showRectF.left, showRectF.top + 6 - scrollY,
                        showRectF.right, showRectF.bottom - 6 - scrollY);
            } else {
                bodyRect.set(showRectF.left, showRectF.top + 4 - scrollY,
                        showRectF.right, showRectF.bottom - 4 - scrollY);
            }
            // Nothing is drawn when the body is scrolled entirely above the view.
            if (bodyRect.bottom <= 0) {// out of screen
            } else {
                // The selection is drawn on its own layer so the DST_OUT erase below removes only
                // selection pixels, not the items drawn earlier.
                int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), timePaint, Canvas.ALL_SAVE_FLAG);
                if (pad || deluxe) {
                    innerRect.set(bodyRect.left + 3, bodyRect.top + 2, bodyRect.right - 3, bodyRect.bottom - 2);
                    canvas.drawRect(innerRect, highlightPaint);
                }
                strokePaint.setColor(Color.WHITE);
                canvas.drawRect(bodyRect, strokePaint);
                drawTime(canvas, info.getTime(), showRectF);
                if (info.isDrawHand()) {
                    if (pad) {
                        // Each handle sits just outside its item edge and is about 0.6 of its
                        // bitmap width wide.
                        leftHandRect.set(showRectF.left - handLeftBitmap.getWidth() * 0.6f + 8, showRectF.top + 4 - scrollY,
                                showRectF.left + 1, showRectF.bottom - 4 - scrollY);
                    } else {
                        leftHandRect.set(showRectF.left - handLeftBitmap.getWidth() * 0.6f + 1 + 4, showRectF.top + 2 - scrollY,
                                showRectF.left + 1, showRectF.bottom - 2 - scrollY);
                    }
                    if (pad || deluxe) {
                        handLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left);
                    } else {
                        // The basic layout shows the text handle bitmaps, using the pressed
                        // version while that handle is held.
                        Bitmap bitmap = leftHandPressed ? leftHandTextSelectedBitmap : leftHandTextBitmap;
                        if (bitmap != null) {
                            handLeftBitmap = bitmap;
                        }
                    }
                    canvas.drawBitmap(handLeftBitmap, null, leftHandRect, strokePaint);
                    float right = showRectF.right - 1;
                    if (pad) {
                        rightHandRect.set(right, showRectF.top + 4 - scrollY,
                                right + handRightBitmap.getWidth() * 0.6f - 8, showRectF.bottom - 4 - scrollY);
                    } else {
                        rightHandRect.set(right, showRectF.top + 2 - scrollY,
                                right + handRightBitmap.getWidth() * 0.6f - 4, showRectF.bottom - 2 - scrollY);
                    }

                    if (pad || deluxe) {
                        handRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right);
                    } else {
                        Bitmap bitmap = rightHandPressed ? rightHandTextSelectedBitmap : rightHandTextBitmap;
                        if (bitmap != null) {
                            handRightBitmap = bitmap;
                        }
                    }
                    canvas.drawBitmap(handRightBitmap, null, rightHandRect, strokePaint);
                } else {
                    leftHandRect.set(0, 0, 0, 0);
                    rightHandRect.set(0, 0, 0, 0);
                }

                // Erases clipRect, spread across the full view width, from the layer, then clears
                // the mode so strokePaint draws normally again.
                strokePaint.setXfermode(clearMode);
                clipRect.right = getWidth();
                canvas.drawRoundRect(clipRect, RADIUS, RADIUS, strokePaint);
                strokePaint.setXfermode(null);
                canvas.restoreToCount(layer);
                Object data = info.getData();
                if (data instanceof ITracker && ((ITracker) data).isEnableTracking()) {
                    drawTrackIcon(canvas);
                }
            }
        }
    }

    /**
     * Draws a one-decimal duration label such as 1.5s for 1500 ms near the item's top right
     * corner, and skips it when the label plus 30 px of padding does not fit in the item.
     */
    public final void drawTime(Canvas canvas, int millis, RectF rectF) {
        if (rectF == null || rectF.width() == 0) {
            return;
        }
        String text = timeFormat.format(Utils.intMillisToSeconds(millis)) + "s";
        int textWidth = (int) textPaint.measureText(text);
        textWidth = textWidth + 30;
        if (textWidth >= rectF.width()) {
            return;
        }
        float time_dis_left_x = rectF.right - 12;
        // 12 px in from the right edge and 14 px below the row top, shifted by the row scroll.
        float time_top_y = rectF.top + 8 + 6 - scrollY;
        timeTextRect.set(time_dis_left_x - textWidth, time_top_y,
                time_dis_left_x, time_top_y + textLineHeight);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.black_15));
        canvas.drawRect(timeTextRect, textPaint);
        textPaint.setColor(Color.WHITE);
        // ascent is negative, so the baseline sits a third of the ascent above the box bottom.
        canvas.drawText(text, timeTextRect.centerX(), timeTextRect.bottom + textPaint.getFontMetrics().ascent / 3,
                textPaint);
    }

    /**
     * Places a 16dp icon 25 px to the right of the left handle and 5 px below its top.
     */
    public final void drawTrackIcon(Canvas canvas) {
        RectF trackIconRect = new RectF();
        trackIconRect.left = (int) (leftHandRect.right + 25);
        trackIconRect.top = (int) (leftHandRect.top + 5);
        int dp16 = CoreUtils.dpToPixel(16);
        trackIconRect.right = trackIconRect.left + dp16;
        trackIconRect.bottom = trackIconRect.top + dp16;
        canvas.drawBitmap(trackIcon, null, trackIconRect, null);
    }

    /**
     * When the row at top would be cut off by the bottom bar, animates the scroll over 500 ms so
     * the last level's row ends just above that bar.
     */
    public final void scrollToVisible(int top) {
        int temp = EditValueUtils.thumbHeight;
        // Example: 90 px rows, lastLevel 3, height 300 and a 40 px bar give 360 - 300 + 40 = 100.
        final int finalScrollY = (lastLevel + 1) * temp - getHeight() +
                listener.getXiaoBtnH();

        // The animation covers at most one row, or less when the target scroll is smaller.
        float dis = finalScrollY < temp ? finalScrollY : temp;
        if (top + temp > getHeight() - listener.getXiaoBtnH()) { // 不完整显示
            final float finalDis = dis;
            new CountDownTimer(500, 100) {
                int time = 0;

                @Override
                public void onTick(long l) {
                    // Ticks every 100 ms step by a fifth of the distance, e.g. 10, 28, 46, 64, 82,
                    // before onFinish lands exactly on 100.
                    setStartY((int) (finalScrollY - finalDis + time * (finalDis / 5)));
                    time++;
                    invalidate();
                }

                @Override
                public void onFinish() {
                    setStartY(finalScrollY);
                    invalidate();
                }
            }.start();
        }
    }

    public Paint backgroundPaint = new Paint();

    /**
     * Same as findInfo with allowNull false, so an out-of-range index returns a fallback item
     * instead of null.
     */
    public final TimeDataInfo getInfo(int index) {
        return findInfo(index, false);
    }

    public final TimeDataInfo findInfo(int index, boolean allowNull) {
        if (index < 0 || index >= items.size()) {
            if (allowNull) {
                return null;
            }
            // The fallback is the first item, or a new empty sticker when the list is empty.
            return !items.isEmpty() ? items.get(0) :
                    new TimeDataSticker(getContext(), new StickerInfo(), 0);
        }
        return items.get(index);
    }

    /**
     * Final teardown: queued messages are dropped and the handler becomes null, bitmaps are
     * recycled and items cleared, so the view must not handle touches or draw afterwards.
     */
    public void recycle() {
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (handLeftBitmap != null) {
            handLeftBitmap.recycle();
            handLeftBitmap = null;
        }
        if (handRightBitmap != null) {
            handRightBitmap.recycle();
            handRightBitmap = null;
        }
        if (durationBgBitmap != null) {
            durationBgBitmap.recycle();
            durationBgBitmap = null;
        }
        items.clear();
        try {
            if (leftHandTextBitmap != null) {
                leftHandTextBitmap.recycle();
                leftHandTextBitmap = null;
            }
            if (leftHandTextSelectedBitmap != null) {
                leftHandTextSelectedBitmap.recycle();
                leftHandTextSelectedBitmap = null;
            }
            if (rightHandTextBitmap != null) {
                rightHandTextBitmap.recycle();
                rightHandTextBitmap = null;
            }
            if (rightHandTextSelectedBitmap != null) {
                rightHandTextSelectedBitmap.recycle();
                rightHandTextSelectedBitmap = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (trackIcon != null) {
            trackIcon.recycle();
            trackIcon = null;
        }
    }

    /**
     * Loads the mode's items and lays them out: items with a stored level keep it or move down to
     * the first free level, then items without one are placed from level 0 into the gaps, and the
     * content width grows to the furthest end.
     */
    public void start(EditDataHandler dataHandler, TimeDataInfo selectedInfo) {
        if (dataHandler == null) {
            return;
        }
        lastTop = 0;
        // Clears the old selection before the list is replaced, so no stale index remains.
        setSelect(-1);
        ArrayList<TimeDataInfo> list = dataHandler.getTimeDataByMode();
        levelCount = 2;
        // The base content length is the duration minus the handler's default position; items
        // ending later extend it.
        contentWidth = listener.getDuration() - dataHandler.getDefaultPosition();
        items.clear();

        if (list != null) {
            items.addAll(list);
        }
        ArrayList<TimeDataInfo> levelUnset = new ArrayList<>(); // level沒有设置存放集合
        for (int i = 0; i < items.size(); i++) {
            TimeDataInfo info = getInfo(i);
            info.setStartY(scrollY);
            if (info.getLevel() < 0) { // 未设置层级
                levelUnset.add(info);
                continue;
            }
            int[] location = helper.getPixelBounds(info);
            int start = location[0], end = location[1];
            int top = 0;
            if (deluxe || pad) {
                top = info.getLevel() * EditValueUtils.thumbHeight;
                // Moves the item down one level at a time while it overlaps items placed earlier,
                // stopping at MAX_LEVEL.
                while (hasOverlap(start, end, top)) {
                    info.setLevel(info.getLevel() + 1);
                    top = info.getLevel() * EditValueUtils.thumbHeight;
                    if (info.getLevel() >= MAX_LEVEL) {
                        break;
                    }
                }
            }
            info.setRealLevel(info.getLevel());
            // 这些类型不计入content width统计
            if (info.getType() != 32
                    && info.getType() != 33
                    && info.getType() != 34
                    && info.getType() != 300) {
                contentWidth = Math.max(contentWidth, info.getTimelineEnd());
            }
            levelCount = Math.max(info.getLevel(), levelCount);
            info.setShowRectF(start, top, end, top + EditValueUtils.thumbHeight);
        }
        // These items are placed only after all items with stored levels, so they cannot push
        // those out of their rows.
        for (int i = 0; i < levelUnset.size(); i++) {
            TimeDataInfo info = levelUnset.get(i);
            info.setLevel(0);
            int[] location = helper.getPixelBounds(info);
            int start = location[0], end = location[1];
            int top = 0;
            if (deluxe || pad) {
                top = info.getLevel() * EditValueUtils.thumbHeight;
                while (hasOverlap(start, end, top)) { // 判断开始至结束是否存在交叉
                    info.setLevel(info.getLevel() + 1);
                    top = info.getLevel() * EditValueUtils.thumbHeight;
                    if (info.getLevel() >= MAX_LEVEL) {
                        break;
                    }
                }
            }
            info.setRealLevel(info.getLevel());
            // 这些类型不计入content width统计
            if (info.getType() != 32
                    && info.getType() != 33
                    && info.getType() != 34
                    && info.getType() != 300) {
                contentWidth = Math.max(contentWidth, info.getTimelineEnd());
            }
            levelCount = Math.max(info.getLevel(), levelCount);
            info.setShowRectF(start, top, end, top + EditValueUtils.thumbHeight);
            lastTop = top;
            lastLevel = info.getLevel();
        }
        // The listener is told the larger length only when items run past the base length.
        if (contentWidth > listener.getDuration() - dataHandler.getDefaultPosition()) {
            if (listener != null) {
                listener.onMaxTime(contentWidth);
            }
        }
        singleInfo = selectedInfo;
        invalidate();
        handler.removeMessages(33);
        // Scrolls the last level into view shortly after loading, through message 33.
        handler.sendEmptyMessageDelayed(33, CORRECTION_TIME);
    }

    /**
     * Re-places one item after its data changed: restore reloads it, then it gets the first free
     * level at or below its own and its rectangle is rebuilt, as in start.
     */
    public void update(int index) {
        if (index < items.size() && index >= 0) {
            TimeDataInfo info = items.get(index);
            info.restore();
            info.setStartY(scrollY);
            int[] location = helper.getPixelBounds(info);
            int i = location[0], j = location[1];
            int top = 0;
            if (deluxe || pad) {
                top = info.getLevel() * EditValueUtils.thumbHeight;
                while (hasOverlap(i, j, top)) {
                    info.setLevel(info.getLevel() + 1);
                    top = info.getLevel() * EditValueUtils.thumbHeight;
                    if (info.getLevel() >= MAX_LEVEL) {
                        break;
                    }
                }
            }
            info.setRealLevel(info.getLevel());
            // 这些类型不计入content width统计
            if (info.getType() != 32
                    && info.getType() != 33
                    && info.getType() != 34
                    && info.getType() != 300) {
                contentWidth = Math.max(contentWidth, info.getTimelineEnd());
            }
            levelCount = Math.max(info.getLevel(), levelCount);
            info.setShowRectF(i, top, j, top + EditValueUtils.thumbHeight);
            if (deluxe || pad) {
            } else {
                // In single-row mode the updated item also becomes the one shown.
                singleInfo = info;
            }
            invalidate();
        }
    }

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private MyGestureDetector() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap inside the selected item moves the playhead 50 ms inside the item if it
            // lies outside, then opens the item for editing; any other double tap acts as a single
            // tap.
            if (selectedIndex >= 0 && selectedIndex < items.size()) {
                TimeDataInfo info = items.get(selectedIndex);
                RectF rectF = info.getShowRectF();
                if (rectF.contains(e.getX(), e.getY() + scrollY)) {
                    int progress = listener.getCurrentPosition();
                    if (progress < info.getTimelineStart()) {
                        progress = info.getTimelineStart() + 50;
                        listener.onSeekTo(progress, true);
                    } else if (progress > info.getTimelineEnd()) {
                        progress = info.getTimelineEnd() - 50;
                        listener.onSeekTo(progress, true);
                    }
                    listener.onEdit(info);
                } else {
                    onSingleTapConfirmed(e);
                }
            } else {
                onSingleTapConfirmed(e);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // A long press during a handle resize is ignored.
            if (moveState != MOVE_NO) {
                return;
            }
            boolean hasNoSelect = selectedIndex == -1;
            int x = (int) e.getX();
            int y = (int) e.getY();
            for (int i = 0; i < items.size(); i++) {
                TimeDataInfo info = items.get(i);
                RectF rectF = info.getShowRectF();
                // Touch y gets the row scroll added because item rectangles are in content
                // coordinates.
                if (rectF.contains(x, scrollY + y)) {
                    setSelect(i);
                    break;
                }
            }
            if (selectedIndex == -1) {
                return;
            }
            leftHandPressed = false;
            rightHandPressed = false;
            // Remembers whether this press created the selection, so onTouchUp can undo it after
            // the drop.
            deselectOnUp = hasNoSelect;
            moveState = MOVE_LONG;
            items.get(selectedIndex).setMoveStatue(moveState);
            // The rectangle before the drag, restored by finishDrag or finishResize when the drop
            // overlaps.
            savedRect.set(items.get(selectedIndex).getShowRectF());
            helper.vibrate();
            invalidate(); // 立即刷新手柄高亮
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            int lastIndex = selectedIndex;
            if (selectedIndex >= 0 && selectedIndex < items.size()) {
                TimeDataInfo dataInfo = items.get(selectedIndex);
                // A tap on a keyframe of the selected item takes priority: it seeks there and
                // scrolls to its pixel position, ms / ms-per-icon * icon width.
                int progress = dataInfo.onClickKeyframe(x, y);
                if (progress >= 0) {
                    listener.onSeekTo(progress, false);
                    int tx = (int) (progress * 1.0f / Utils.floatToMillis(EditValueUtils.scale) *
                            EditValueUtils.iconWidth);
                    listener.getScroll().smoothScrollTo(tx, 0);
                    return true;
                }
            }
            if (!deluxe && !pad) {
                invalidate();
                return true;
            }
            // Taps on a handle keep the current selection.
            if (helper.isContains(x, y, leftHandRect)
                    || helper.isContains(x, y, rightHandRect)) {
                invalidate();
                return true;
            }
            int number = 0;
            for (; number < items.size(); number++) {
                TimeDataInfo info = items.get(number);
                RectF bound = info.getShowRectF();
                if (bound.contains(x, y + scrollY)) {
                    // Tapping the selected item deselects it, except in pad mode where it stays
                    // selected and the listener is not called.
                    if (selectedIndex == number) {
                        if (pad) {
                            return true;
                        }
                        setSelect(-1);
                    } else {
                        setSelect(number);
                    }
                    break;
                }
            }
            // A tap on empty space clears the selection.
            if (selectedIndex != -1 && number == items.size()) {
                setSelect(-1);
            }
            if (selectedIndex == -1) {
                // On deselection the listener gets the type of the item that was selected, or 0
                // when there was none.
                listener.onIndex(selectedIndex, lastIndex < 0 || lastIndex >= items.size() ?
                        0 : items.get(lastIndex).getType(), -1);
            } else {
                listener.onIndex(selectedIndex, items.get(selectedIndex).getType(), -1);
            }
            invalidate();
            return true;
        }
    }
}
