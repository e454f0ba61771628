/*
 * Lays out one child item per scene in a horizontal row that starts half a screen in, paints
 * transition buttons between items and a selection border with trim handles, and turns touch into
 * trimming, reordering or taps. Each gesture runs through onTouchEvent: beginTouch resets
 * per-gesture state and hit-tests the handles, and a down on a handle enters left or right trim
 * mode with a copy of the scene's first media as dragMedia. Moves go to handleMove, which either
 * calls updateTrimFromScroll directly or starts the handler's edge auto-scroll loop; up or cancel
 * calls applyPendingTrim and then endTouch. A long press enters drag mode, where thumbnail bitmaps
 * are swapped live and the items and scene list are reordered on release. onMeasure and onLayout
 * read touchMode, scrollOffset, scrollCompensation, rightPadding and overrideRight, so the row
 * widens and shifts while a trim is in progress.
 */
package com.dalrivio.publik.ui.edit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.utils.Log;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.IPlayerCallBack;
import com.dalrivio.publik.listener.VideoHandleListener;
import com.pelvovik.model.ExtSceneParam;
import com.dalrivio.publik.ui.edit.thumb.ThumbDownHandler;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;
import com.pelvovik.utils.EditValueUtils;
import com.dalrivio.publik.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThumbNailLineGrop extends ViewGroup {
    /**
     * Touch modes; touchMode 0 means no trim or reorder is in progress.
     */
    private static final int TOUCH_MODE_LEFT = 1;
    private static final int TOUCH_MODE_RIGHT = 2;
    private static final int TOUCH_MODE_DRAG = 3;
    /**
     * Loads scene thumbnails; it is also passed to each item created in setSceneList.
     */
    private final ThumbDownHandler thumbDownHandler;
    private String logTag = ThumbNailLineGrop.class.getSimpleName();
    private Context context;
    private VideoHandleListener videoListener;
    private Bitmap addBitmap;
    private Bitmap transitionOnBitmap;
    private Bitmap muteEnabledBitmap;
    private Bitmap muteDisabledBitmap;
    private Paint borderPaint;
    private Paint bgPaint;
    private Paint textPaint;
    private OnThumbNailListener listener;
    private GestureDetector gestureDetector;
    /**
     * Size of the transition button bitmap, used for every transition rect drawn in drawItems.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Starts from a shared default, but onMeasure overwrites it with the tallest child's height.
     */
    private int itemHeight;
    /**
     * Handle rects are written by drawItems and hit-tested in beginTouch, so a touch is tested
     * against the handles as they were last drawn.
     */
    private RectF leftHandleRect = new RectF();
    private RectF rightHandleRect = new RectF();
    private int screenWidth;
    /**
     * items and itemRects run parallel to the scene list; onLayout fills itemRects with each
     * child's bounds.
     */
    private ArrayList<ThumbNailLineItem> items = new ArrayList<>();
    private ArrayList<RectF> itemRects = new ArrayList<RectF>();
    /**
     * -1 means no item is selected.
     */
    private int selectedIndex = -1;

    private RectF transitionRect = new RectF();
    private RectF selectionRect = new RectF();
    /**
     * One rect per scene. The last one is never set because it has no following boundary, and the
     * rects on both sides of the selected item are zeroed so taps cannot hit them.
     */
    private ArrayList<RectF> transitionRects = new ArrayList<RectF>();

    private Bitmap handleLeftBitmap;

    private Bitmap handleRightBitmap;

    private boolean hideHandle = false;

    private RectF textRect = new RectF();

    private String coverText;

    private Rect clipRect = new Rect();

    /**
     * One of the TOUCH_MODE constants, or 0 when idle.
     */
    private int touchMode = 0;

    private float downX, downY;

    /**
     * Pixel shift of the dragged edge during a trim. updateTrimFromScroll recomputes it from the
     * clamped time, so layout never runs past a trim limit.
     */
    private float scrollOffset = 0;

    /**
     * True during a handle trim and during a long-press reorder; drawing and endTouch use it
     * together with touchMode.
     */
    private boolean dragging = false;

    /**
     * Snapshot of item thumbnails taken when a reorder starts. It is swapped live while dragging
     * and cleared on release.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    private Rect drawRect = new Rect();

    private float touchX = 0;

    /**
     * Index the dragged item started from; endTouch walks it toward selectedIndex to reorder items
     * and scenes.
     */
    private int dragStartIndex = 0;

    /**
     * -100 is a sentinel meaning the drag layout has not been computed yet; drawDragging fills it
     * on the first frame.
     */
    private int cachedLeft = -100;

    private boolean mute = false;

    /**
     * Time of the down event; handleMove hands the gesture to the scroll view once it exceeds 500
     * ms without a trim.
     */
    private long pressTime = 0;

    /**
     * While false during a left trim, updateTrimFromScroll pins scrollOffset to scrollBase and
     * scrolls the scroll view itself.
     */
    private boolean scrollLocked = false;

    private float scrollBase = 0;

    /**
     * Edge auto-scroll speed: 0 in the middle, up to 1 near the right edge, down to -1 near the
     * left edge.
     */
    private float edgeSpeed = 0;
    private boolean autoScrolling = false;

    /**
     * Extra width added to the measured width during a left trim, so the row has room to grow to
     * the left. endTouch scrolls back by the same amount.
     */
    private int scrollCompensation = 0;
    /**
     * Extra width added during a right trim so the item can grow to its limit.
     */
    private int rightPadding = 0;
    /**
     * Scroll view position at the down event; the auto-scroll positions are computed from it.
     */
    private int startScrollX = 0;

    /**
     * Raw finger movement since the down event, subtracted when syncing the scroll view.
     */
    private float totalDeltaX = 0;

    private float downRawX = 0;

    /**
     * Set only when a long press starts a reorder with nothing selected, so endTouch clears the
     * selection again.
     */
    private boolean pendingDeselect = false;

    /**
     * Becomes true once the finger moves more than 10 px in x during a trim; until then edge
     * auto-scroll stays off.
     */
    private boolean moved = false;

    private IPlayerCallBack playerCallBack;
    /**
     * Sum of the child widths without the screen-width margin, recorded by onMeasure.
     */
    private int contentWidth;

    // Keeps trimming while the finger rests near a screen edge
    private Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 31 drives the edge auto-scroll. Each pass moves the trim by up to 70 px and
            // then reposts itself after one frame delay. The loop stops when autoScrolling is cleared or
            // edgeSpeed drops to 0.
            if (msg.what == 31) {
                if (autoScrolling) {
                    if (edgeSpeed != 0) {
                        // For example, edgeSpeed 0.5 moves the offset by 35 px each pass.
                        // updateTrimFromScroll then clamps it and may clear autoScrolling, which
                        // ends the loop.
                        scrollOffset += edgeSpeed * 70;
                        updateTrimFromScroll();
                        // Removing first keeps a single pending message, so passes never pile up.
                        scrollHandler.removeMessages(31);
                        scrollHandler.sendEmptyMessageDelayed(31, ValueAnimator.getFrameDelay());
                    } else {
                        autoScrolling = false;
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * initView runs before thumbDownHandler is assigned; it does not use the handler.
     */
    public ThumbNailLineGrop(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        thumbDownHandler = new ThumbDownHandler();
    }

    /**
     * syncItemTimes is passed as the completion callback, so the items refresh their thumbnail
     * times once the scenes are loaded.
     */
    private void setThumbNail(List<Scene> sceneList) {
        thumbDownHandler.loadScenes(context, sceneList, this::syncItemTimes);
    }

    /**
     * Rebinds the selected item to the scene at the same index and requests layout, so a duration
     * changed by a trim is measured again. The listener must be set for anything to happen.
     */
    public void refreshItem() {
        if (selectedIndex >= 0 && selectedIndex < items.size() && listener != null) {
            List<Scene> scenes = videoListener.getSceneList();
            ThumbNailLineItem item = items.get(selectedIndex);
            Scene scene = scenes.get(selectedIndex);
            item.bindScene(scene);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Decodes all bitmaps once. The transition bitmap's size fixes the button rect size, and the
     * cover text bounds are measured once into textRect.
     */
    private void initView(Context context) {
        this.context = context;
        screenWidth = CoreUtils.getMetrics().widthPixels;
        itemHeight = EditValueUtils.itemHeight;
        addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_transition_add);
        transitionOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_transition_on);
        bitmapWidth = addBitmap.getWidth();
        bitmapHeight = addBitmap.getHeight();

        muteEnabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ic_enable_mute);
        muteDisabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ic_unable_mute);

        handleLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ve_hand_left);
        handleRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ve_hand_right);
        handleLeftPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ve_hand_left);
        handleRightPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ve_hand_right);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(ContextCompat.getColor(getContext(), R.color.vepub_bg_edit_menu));
        bgPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(8);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.white));
        borderPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(CoreUtils.dip2px(getContext(), 8));
        textPaint.setStyle(Paint.Style.FILL);
        coverText = getContext().getString(R.string.cover);
        Rect rect = new Rect();
        textPaint.getTextBounds(coverText, 0, coverText.length(), rect);
        textRect.set(rect);
        gestureDetector = new GestureDetector(getContext(), new MyGestureDetector());

    }

    /**
     * Hiding the handles also changes tap handling: with hideHandle set, tapping the selected item
     * keeps it selected.
     */
    public void setHideHandle(boolean hideHandle) {
        this.hideHandle = hideHandle;
        invalidate();
    }

    /**
     * Resets every per-gesture field so nothing carries over from the previous touch. This needs
     * listener to be set, which onTouchEvent checks before calling.
     */
    private void beginTouch(MotionEvent event) {
        touchMode = 0;
        touchedLeftHandle = false;
        touchedRightHandle = false;
        dragging = false;
        downX = event.getX();
        downY = event.getY();
        dragStartIndex = selectedIndex;
        cachedLeft = -100;
        scrollCompensation = 0;
        pressTime = System.currentTimeMillis();
        pendingDeselect = false;
        moved = false;
        startScrollX = listener.getScroll().getScrollX();
        scrollOffset = 0;
        totalDeltaX = 0;
        autoScrolling = false;
        downRawX = event.getRawX();
        overrideRight = 0;
        rightPadding = 0;
        scrollBase = 0;
        startRawX = event.getRawX();
        longPressed = false;
        // Handles exist only while an item is selected, so without a selection the hit test is
        // skipped.
        if (selectedIndex != -1) {
            touchedLeftHandle = leftHandleRect.contains(downX, downY);
            touchedRightHandle = rightHandleRect.contains(downX, downY);
        }
    }

    /**
     * Returns true when the gesture should pass to the scroll view instead: no trim or reorder is
     * active and the finger moved more than 10 px or was held over 500 ms.
     */
    private boolean handleMove(MotionEvent event) {
        if (dragging) {
            // onDragStart fires once per gesture; firstMove is set again each time a drag begins.
            if (firstMove) {
                listener.onDragStart();
                firstMove = false;
            }
            switch (touchMode) {
                case TOUCH_MODE_RIGHT:
                case TOUCH_MODE_LEFT:
                    // Auto-scroll speed grows inside the outer fifths of the screen
                    float totalX = event.getRawX();
                    // Worked example with screenWidth 1000: rawX 900 gives (900 - 800) / 200 =
                    // 0.5, and rawX 100 gives 100 / 200 - 1 = -0.5.
                    if (totalX > screenWidth / 5f * 4) {
                        edgeSpeed = (event.getRawX() - screenWidth / 5f * 4f) / (screenWidth / 5f);
                    } else if (event.getRawX() < screenWidth / 5f) {
                        edgeSpeed = event.getRawX() / (screenWidth / 5f) - 1;
                    } else {
                        edgeSpeed = 0;
                    }
                    float moveX = 0;
                    // Snap to the screen center and vibrate when the handle passes it
                    if (event.getRawX() - handleOffset > screenWidth / 2 - 30 && event.getRawX() - handleOffset < screenWidth / 2 + 30) {
                        vibrate();
                        moveX = screenWidth / 2 - (event.getRawX() - handleOffset);
                    }
                    totalDeltaX = event.getRawX() - downRawX;
                    if (!moved) {
                        float dx = event.getX() - downX;
                        if (Math.abs(dx) > 10) {
                            moved = true;
                        }
                    }
                    // Until the finger has really moved, no edge auto-scroll starts, so pressing a
                    // handle near the screen edge does not scroll at once.
                    if (!moved) {
                        edgeSpeed = 0;
                    }
                    if (edgeSpeed != 0) {
                        if (!autoScrolling) {
                            autoScrolling = true;
                            scrollHandler.removeMessages(31);
                            scrollHandler.sendEmptyMessage(31);
                        }
                    } else {
                        // Direct mode: the offset follows the finger plus any center snap, then
                        // goes through the same clamping as the auto-scroll path.
                        scrollOffset = event.getX() - downX + moveX;
                        autoScrolling = false;
                        updateTrimFromScroll();
                    }
                    break;
                case TOUCH_MODE_DRAG:
                    touchX = event.getX();
                    if (dragging) {
                        float moveXDrag = touchX - downX;
                        // Crossing half an item width swaps the dragged bitmap with its neighbour
                        // and shifts downX by one item. With itemWidth 100, a 60 px move right
                        // swaps and leaves a relative move of -40, so it only swaps back after
                        // reaching -50.
                        if (Math.abs(moveXDrag) > EditValueUtils.itemWidth / 2.0f) {
                            if (selectedIndex >= 0 && selectedIndex < bitmaps.size()) {
                                // Check direction
                                if (moveXDrag > 0 && selectedIndex < bitmaps.size() - 1) {
                                    Collections.swap(bitmaps, selectedIndex, selectedIndex + 1);
                                    downX += EditValueUtils.itemWidth;
                                    selectedIndex += 1;
                                } else if (moveXDrag < 0 && selectedIndex > 0) {
                                    Collections.swap(bitmaps, selectedIndex, selectedIndex - 1);
                                    downX -= EditValueUtils.itemWidth;
                                    selectedIndex -= 1;
                                }
                            }
                        }
                        invalidate();
                    }
                    break;
            }
        } else {
            // The local moved shadows the field; it tests both axes for handing the gesture to the
            // scroll view.
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            boolean moved = Math.abs(dx) > 10 || Math.abs(dy) > 10;
            long delta = System.currentTimeMillis() - pressTime;
            if (moved || delta > 500) {
                listener.getScroll().setIntercept(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Ends a trim or reorder, notifies the listener and resets the shared state. applyPendingTrim
     * must run before it, because it does not store the pending trim range itself.
     */
    public void endTouch() {
        float moveX;
        overrideRight = 0;
        rightPadding = 0;
        autoScrolling = false;
        if (touchMode != 0 && dragging) {
            switch (touchMode) {
                case TOUCH_MODE_LEFT:
                    // The left trim widened the view by scrollCompensation. Once touchMode is
                    // reset the width drops back, so the scroll view is moved back by the same
                    // amount to keep the content in place.
                    listener.getScroll().scrollTo(listener.getScroll().getScrollX() - scrollCompensation, 0);
                    scrollCompensation = 0;
                    listener.setScrollOffset(0);
                    listener.onTrimChanged(true, selectedIndex);
                    touchMode = 0;
                    refreshItem();
                    break;
                case TOUCH_MODE_RIGHT:
                    listener.onTrimChanged(false, selectedIndex);
                    touchMode = 0;
                    refreshItem();
                    break;
                case TOUCH_MODE_DRAG:
                    // The items were hidden while their bitmaps were dragged, so they are shown
                    // again and the snapshot is dropped.
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setVisibility(VISIBLE);
                    }
                    bitmaps.clear();
                    touchMode = 0;
                    dragging = false;
                    if (dragStartIndex != selectedIndex) {
                        // Moves the item one neighbour at a time in both items and the scene list,
                        // so the two stay in the same order. For example, a drag from 3 to 1 swaps
                        // (3,2) and then (2,1).
                        if (dragStartIndex > selectedIndex) {
                            while (dragStartIndex > selectedIndex) {
                                if (dragStartIndex > 0) {
                                    Collections.swap(items, dragStartIndex, dragStartIndex - 1);
                                    Collections.swap(videoListener.getSceneList(), dragStartIndex, dragStartIndex - 1);
                                }
                                dragStartIndex -= 1;
                            }
                        } else {
                            while (dragStartIndex < selectedIndex) {
                                if (dragStartIndex < 0) {
                                    return;
                                }
                                Collections.swap(items, dragStartIndex, dragStartIndex + 1);
                                Collections.swap(videoListener.getSceneList(), dragStartIndex, dragStartIndex + 1);
                                dragStartIndex += 1;
                            }
                        }
                        // Shorten transitions that no longer fit their new neighbours
                        List<Scene> tempScenes = listener.getSceneList();
                        moveX = 0;
                        for (int i = 0; i < tempScenes.size() - 1; i++) {
                            Scene scene = tempScenes.get(i);
                            Transition newTransition = scene.getTransition();
                            if (newTransition != null) {
                                float time = newTransition.getDuration();
                                float totalTime = scene.getDuration() - moveX;
                                if (time > totalTime) {
                                    newTransition.setDuration(totalTime);
                                    time = newTransition.getDuration();
                                }
                                // isTrailingTransitionAllowed returns false, so the next-scene cap
                                // always applies.
                                if (i == tempScenes.size() - 2 && isTrailingTransitionAllowed()) {
                                    if (1.0f < time) {
                                        newTransition.setDuration(1.0f);
                                        time = newTransition.getDuration();
                                        moveX = time;
                                        continue;
                                    }
                                } else {
                                    Scene nextScene = tempScenes.get(i + 1);
                                    float nextDuration = nextScene.getDuration();
                                    if (nextDuration < time * 2) {
                                        newTransition.setDuration(nextDuration / 2f);
                                        time = newTransition.getDuration();
                                    }
                                }
                            } else {
                                time = 0;
                            }
                            moveX = time;
                        }
                        // Children are re-added in the new item order before the thumbnails reload
                        // for the reordered scenes.
                        removeAllViews();
                        for (int i = 0; i < items.size(); i++) {
                            ThumbNailLineItem item = items.get(i);
                            addView(item);
                        }
                        setThumbNail(listener.getSceneList());
                        listener.onTrimChanged(true, selectedIndex);
                        refreshItem();
                    } else {
                        invalidate();
                    }
                    break;
            }
        }
        scrollOffset = 0;
        // A reorder started by a long press with nothing selected ends with nothing selected
        // again.
        if (pendingDeselect) {
            selectedIndex = -1;
            pendingDeselect = false;
        }
        dragging = false;
        cachedLeft = -100;
        scrollCompensation = 0;
    }

    /**
     * Turns the pixel offset into seconds and applies it to the selected scene. It clamps against
     * dragMedia, the copy taken at the down event, so every delta is relative to the start of the
     * gesture and does not build up across moves.
     */
    private void updateTrimFromScroll() {

        if (selectedIndex < 0 || selectedIndex >= videoListener.getSceneList().size()) {
            return;
        }

        // While a left trim with compensation is not locked, the offset cannot fall below
        // scrollBase in magnitude and the scroll view is kept in step. Once the offset passes it,
        // the lock is set and the auto-scroll sync below takes over.
        if (scrollCompensation > 0 && !scrollLocked) {
            if (Math.abs(scrollOffset) < Math.abs(scrollBase)) {
                scrollOffset = scrollBase;
                int scrollValue = (int) (startScrollX - totalDeltaX + scrollCompensation + scrollOffset);
                listener.getScroll().scrollTo(scrollValue, 0);
            } else {
                scrollLocked = true;
            }
        }

        // Pixels to seconds through whole milliseconds. For example, with itemWidth 100 and
        // itemTime 1 s, an offset of 50 gives 0.5 s.
        float delta = Utils.ms2s((int) (scrollOffset / EditValueUtils.itemWidth * Utils.s2ms(
                EditValueUtils.itemTime)));
        MediaObject media = dragMedia;
        if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            boolean toLimit = false;
            float tempDurationStart;
            tempDurationStart = media.getTrimStart();
            float end = media.getTrimEnd();
            // Left trim of a video moves the start within [0, trimEnd - 0.1]. Reaching 0 stops
            // auto-scroll; reaching the upper bound nudges the scroll view 20 px if auto-scrolling
            // and then stops.
            if (touchMode == TOUCH_MODE_LEFT) {
                tempDurationStart = dragMedia.getTrimStart() + delta;
                if (tempDurationStart <= 0) {
                    tempDurationStart = 0;
                    autoScrolling = false;
                } else if (tempDurationStart >= dragMedia.getTrimEnd() - 0.1) {
                    tempDurationStart = (float) (dragMedia.getTrimEnd() - 0.1);
                    toLimit = true;
                }
                // The offset is recomputed from the clamped delta, so layout stops exactly at the
                // limit.
                delta = tempDurationStart - dragMedia.getTrimStart();
                scrollOffset = (delta / EditValueUtils.itemTime) * EditValueUtils.itemWidth;
                if (toLimit) {
                    if (autoScrolling) {
                        scrollToEdge(true);
                    }
                    autoScrolling = false;
                }
                // Seeks the player to the new start in milliseconds so the frame under the handle
                // is shown.
                listener.seekTo((int) (1000 * tempDurationStart));
            } else if (touchMode == TOUCH_MODE_RIGHT) {
                // Right trim of a video moves the end within [trimStart + 0.1, intrinsic
                // duration].
                end = dragMedia.getTrimEnd() + delta;
                if (end >= dragMedia.getIntrinsicDuration()) {
                    end = dragMedia.getIntrinsicDuration();
                    toLimit = true;
                } else if (end <= dragMedia.getTrimStart() + 0.1) {
                    end = (float) (dragMedia.getTrimStart() + 0.1);
                    autoScrolling = false;
                }
                delta = end - dragMedia.getTrimEnd();
                scrollOffset = (delta / EditValueUtils.itemTime) * EditValueUtils.itemWidth;
                if (toLimit) {
                    if (autoScrolling) {
                        scrollToEdge(false);
                    }
                    autoScrolling = false;
                }
                listener.seekTo((int) (1000 * end));
            }
            // Only the video path stores the pending range, which applyPendingTrim copies to the
            // background on release; the live scene media gets the range at once.
            pendingTrimStart = tempDurationStart;
            pendingTrimEnd = end;
            ((MediaObject) videoListener.getSceneList().get(selectedIndex).getAllMedia().get(0)).setTimeRange(tempDurationStart, end);
        } else {
            // Images have no trim, so their duration itself changes, clamped to [0.1, 30] s.
            // Dragging the left handle right gives a positive delta and shortens the image.
            float tempDuration = media.getIntrinsicDuration();
            boolean atLimit = false;
            if (touchMode == TOUCH_MODE_LEFT) {
                tempDuration = dragMedia.getIntrinsicDuration() - delta;
                if (tempDuration <= 0.1) {
                    tempDuration = (float) 0.1;
                    autoScrolling = false;
                } else if (tempDuration >= 30) {
                    tempDuration = 30;
                    atLimit = true;
                }
                // The sign is flipped because growing the image to the left moves its left edge
                // the other way.
                scrollOffset = (-(tempDuration - dragMedia.getIntrinsicDuration()) / EditValueUtils.itemTime) * EditValueUtils.itemWidth;
                if (atLimit) {
                    if (autoScrolling) {
                        scrollToEdge(true);
                    }
                    autoScrolling = false;
                }
            } else {
                tempDuration = dragMedia.getIntrinsicDuration() + delta;
                if (tempDuration <= 0.1) {
                    tempDuration = (float) 0.1;
                    atLimit = true;
                } else if (tempDuration >= 30) {
                    tempDuration = 30;
                    autoScrolling = false;
                }
                scrollOffset = ((tempDuration - dragMedia.getIntrinsicDuration()) / EditValueUtils.itemTime) * EditValueUtils.itemWidth;
                if (atLimit) {
                    if (autoScrolling) {
                        scrollToEdge(false);
                    }
                    autoScrolling = false;
                }
            }
            if (touchMode == TOUCH_MODE_LEFT) {
                MediaObject dragMedia = (MediaObject) videoListener.getSceneList().get(selectedIndex).getAllMedia().get(0);

                // Passes the shortened distance in pixels to the item, so its image content can
                // shift to match the moved left edge.
                float dimensionTemp = (this.dragMedia.getIntrinsicDuration() - tempDuration) / EditValueUtils.itemTime * EditValueUtils.itemWidth;
                items.get(selectedIndex).setImageTrimDistance(dimensionTemp);
            }
            MediaObject dragMedia = (MediaObject) videoListener.getSceneList().get(selectedIndex).getAllMedia().get(0);

            dragMedia.setIntrinsicDuration(tempDuration);
        }
        // On the first auto-scroll pass of a left trim, the compensation is reported to the
        // listener, the lock is released and the current offset becomes scrollBase.
        if (autoScrolling && scrollBase == 0 && touchMode == TOUCH_MODE_LEFT) {
            if (scrollCompensation != 0) {
                listener.setScrollOffset(scrollCompensation);
                scrollLocked = false;
                scrollBase = scrollOffset;
            }
        }
        // While auto-scrolling and locked, the scroll view follows the trim so the dragged edge
        // stays under the finger.
        if (autoScrolling && scrollLocked) {
            int scrollValue = (int) (startScrollX + scrollOffset - totalDeltaX + scrollCompensation);
            listener.getScroll().scrollToOffset(scrollValue, false);
        }
        refreshItem();
    }

    /**
     * Uses the same position formula as the auto-scroll sync, stepped 20 px in the given direction
     * once a limit is hit.
     */
    private void scrollToEdge(boolean toLeft) {
        int currentScroll = (int) (startScrollX + scrollOffset - totalDeltaX + scrollCompensation);
        listener.getScroll().scrollToOffset(currentScroll + (toLeft ? 20 : -20), false);
    }

    /**
     * Returns false, so every caller uses the full item count and the pairwise transition paths.
     */
    private boolean isTrailingTransitionAllowed() {
        return false;
    }

    /**
     * -1 means no pending trim; only the video path of updateTrimFromScroll sets these fields.
     */
    private float pendingTrimStart = -1;

    private float pendingTrimEnd = -1;

    /**
     * Runs on finger up or cancel. When the scene's tag is an ExtSceneParam with blur not -1 and a
     * background exists, the background gets the new time range and the main media's clip rect.
     * The pending values are always reset after a range was stored.
     */
    private void applyPendingTrim() {
        if (pendingTrimStart == -1 || pendingTrimEnd == -1) {
            return;
        }

        if (selectedIndex >= 0 && selectedIndex <= videoListener.getSceneList().size() - 1) {
            Scene scene = videoListener.getSceneList().get(selectedIndex);
            Object tag = scene.getTag();
            if (tag instanceof ExtSceneParam) {
                ExtSceneParam sceneParam = (ExtSceneParam) tag;
                MediaObject bg = scene.getBackground();
                if (sceneParam.getBgBlur() != -1 && bg != null) {
                    bg.setClipRectF(((MediaObject) scene.getAllMedia().get(0)).getClipRectF());
                    bg.setTimeRange(pendingTrimStart, pendingTrimEnd);
                    scene.setBackground(bg);
                }
            }
        }
        pendingTrimEnd = -1;
        pendingTrimStart = -1;
    }

    /**
     * Set by beginTouch from the last drawn handle rects.
     */
    private boolean touchedLeftHandle = false, touchedRightHandle = false;

    private float startRawX = 0;

    private boolean longPressed = false;
    private Bitmap handleLeftPressedBitmap;
    private Bitmap handleRightPressedBitmap;
    /**
     * Distance from the finger to the item edge at the down event; handleMove uses it to find the
     * edge's screen position.
     */
    private float handleOffset = 0;

    /**
     * Ignored while the listener is missing, its menu is showing, or more than one finger is down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (listener == null || listener.isShowMenu() || event.getPointerCount() > 1) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                beginTouch(event);

                // beginTouch has just cleared dragging, so this is true whenever either handle was
                // hit.
                if ((!dragging && touchedLeftHandle) || touchedRightHandle) {
                    scrollLocked = true;
                    overrideRight = 0;
                    if (touchedLeftHandle && selectedIndex != -1) {
                        touchMode = TOUCH_MODE_LEFT;
                        // Pins the selected item's right edge, so a left trim moves only its left
                        // edge.
                        overrideRight = itemRects.get(selectedIndex).right;
                        MediaObject dragMedia = (MediaObject) videoListener.getSceneList().get(selectedIndex).getAllMedia().get(0);
                        if (dragMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                            // Room to grow left: an image gets the width of 30 s; a video gets the
                            // width of its trimStart plus a screen. For example, with itemTime 1
                            // s, itemWidth 100, trimStart 2 s and screenWidth 1080, that is 200 +
                            // 1080 = 1280 px.
                            scrollCompensation = (int) (Utils.s2ms(30) / (Utils.s2ms(EditValueUtils.itemTime) + 0.0f) * EditValueUtils.itemWidth);
                        } else {
                            scrollCompensation = (int) (Utils.s2ms(dragMedia.getTrimStart()) / (Utils.s2ms(EditValueUtils.itemTime) + 0.0f) * EditValueUtils.itemWidth)
                                    + screenWidth;
                        }
                        handleOffset = downX - leftHandleRect.right - 8;
                    } else if (touchedRightHandle && selectedIndex != -1) {
                        touchMode = TOUCH_MODE_RIGHT;
                        MediaObject dragMedia = (MediaObject) videoListener.getSceneList().get(selectedIndex).getAllMedia().get(0);
                        if (dragMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                            // Room to grow right: the width of the time left before the limit (30
                            // s for images, the intrinsic duration for videos) plus a screen. For
                            // example, a 10 s video trimmed to end at 7 s gets 300 px plus the
                            // screen width.
                            rightPadding = (int) (Utils.s2ms(30 - dragMedia.getIntrinsicDuration())
                                    / (Utils.s2ms(EditValueUtils.itemTime) + 0.0f) * EditValueUtils.itemWidth);
                        } else {
                            rightPadding = (int) (Utils.s2ms(dragMedia.getIntrinsicDuration() - dragMedia.getTrimEnd())
                                    / (Utils.s2ms(EditValueUtils.itemTime) + 0.0f) * EditValueUtils.itemWidth);
                        }
                        rightPadding += screenWidth;
                        refreshItem();
                        handleOffset = downX - rightHandleRect.left + 8;
                    }
                    // Snapshot of the media at the start of the trim, so each move is measured
                    // from it and not from the live, already changed media.
                    dragMedia = (MediaObject) videoListener.getSceneList().get(selectedIndex).copy().getAllMedia().get(0);
                    dragging = true;
                    firstMove = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (handleMove(event)) {
                    // Returning false here skips the gesture detector and lets the scroll view
                    // take over.
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The background range is updated before endTouch notifies the listener and
                // refreshes the item.
                applyPendingTrim();
                endTouch();
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                applyPendingTrim();
                endTouch();
                performClick();
                break;
        }
        // Every event that reaches this line also goes to the gesture detector for taps, long
        // press and fling.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Set at each handle down; updateTrimFromScroll reads it as the unchanged starting state.
     */
    MediaObject dragMedia;

    /**
     * Fills the background between the half-screen margins, inset 6 px, then draws the children
     * and then the overlays. A trim also sets dragging, but its bitmap list is empty, so it gets
     * the normal overlays.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        clipRect.set(screenWidth / 2 + 6, 0, getWidth() - 6 - screenWidth / 2, getHeight());
        canvas.drawRect(clipRect, bgPaint);
        super.dispatchDraw(canvas);

        if (!dragging || bitmaps.size() <= 0 || selectedIndex < 0 || selectedIndex >= bitmaps.size()) {
            drawItems(canvas);
            return;
        }

        drawDragging(canvas);
    }

    /**
     * On the first frame it lays the neighbours out around the finger with 10 px gaps and stores
     * the left-most x in cachedLeft. Later frames lay out every other bitmap from cachedLeft in
     * list order with a gap at the selected slot, so swaps slide neighbours into place. The
     * dragged bitmap is drawn last, centred on the finger with a border.
     */
    private void drawDragging(Canvas canvas) {
        Bitmap selBitmap = bitmaps.get(selectedIndex);
        if (selBitmap != null) {
            int leftBound = (int) (touchX - selBitmap.getWidth() / 2);
            int rightBound = (int) (touchX + selBitmap.getWidth() / 2);
            if (cachedLeft != -100) {
                int currentLeft = cachedLeft;
                Bitmap bmp = selBitmap;
                for (int i = 0; i < bitmaps.size(); i++) {
                    if (i == selectedIndex) {
                        currentLeft += bmp.getWidth() + 10;
                        continue;
                    }
                    bmp = bitmaps.get(i);
                    drawRect.set(currentLeft, 0, currentLeft + bmp.getWidth(), bmp.getHeight());
                    currentLeft += bmp.getWidth() + 10;
                    canvas.drawBitmap(bmp, null, drawRect, null);
                }
            } else {
                cachedLeft = leftBound;
                for (int i = selectedIndex - 1; i >= 0; i--) {
                    leftBound -= 10;
                    Bitmap bmp = bitmaps.get(i);
                    if (bmp == null) {
                        // A missing bitmap ends this frame's drawing early, before the dragged
                        // bitmap is drawn.
                        Log.e(logTag, "mBitmaps.size()==>" + bitmaps.size());

                        return;
                    }
                    drawRect.set(leftBound - bmp.getWidth(), 0, leftBound, bmp.getHeight());
                    leftBound -= bmp.getWidth();
                    cachedLeft = leftBound;
                    canvas.drawBitmap(bmp, null, drawRect, null);
                }
                for (int i = selectedIndex + 1; i < bitmaps.size(); i++) {
                    rightBound += 10;
                    Bitmap bmp = bitmaps.get(i);
                    drawRect.set(rightBound, 0, rightBound + bmp.getWidth(), bmp.getHeight());
                    rightBound += bmp.getWidth();
                    canvas.drawBitmap(bmp, null, drawRect, null);
                }
            }
            Bitmap activeBitmap = bitmaps.get(selectedIndex);
            leftBound = (int) (touchX - activeBitmap.getWidth() / 2);
            rightBound = (int) (touchX + activeBitmap.getWidth() / 2);
            drawRect.set(leftBound, 0, rightBound, activeBitmap.getHeight());
            canvas.drawBitmap(activeBitmap, null, drawRect, null);
            canvas.drawRect(drawRect, borderPaint);
        } else {
            Log.e(logTag, "mBitmaps.size()==>" + bitmaps.size());

        }
    }

    /**
     * Draws nothing unless the scene list, items and transition rects all have the same size,
     * which avoids index errors right after a list change.
     */
    private void drawItems(Canvas canvas) {
        List<Scene> scenes = null;
        if (videoListener != null) {
            scenes = videoListener.getSceneList();
        }
        if (scenes == null || scenes.size() != items.size() || scenes.size() != transitionRects.size()) {
            return;
        }

        for (int i = 0; i < items.size() - 1; i++) {
            // The boundaries on both sides of the selected item hold its handles, so no button is
            // drawn there and the zeroed rects cannot be tapped.
            if (selectedIndex == i || selectedIndex - 1 == i) {
                transitionRects.get(i).set(0f, 0f, 0f, 0f);
                continue;
            }
            float right = itemRects.get(i).right;

            // Centres the button on the boundary between items i and i + 1, and vertically within
            // the item height.
            float left = right - bitmapWidth / 2;
            float leftRight = right + bitmapWidth / 2;

            float top = (itemHeight - bitmapHeight) / 2;
            float bottom = (itemHeight + bitmapHeight) / 2;

            transitionRect.set(left, top, leftRight, bottom);
            Scene scene = scenes.get(i);
            Transition transition = scene.getTransition();
            // A transition of type TRANSITION_NULL counts as none and shows the add icon.
            if (transition != null && transition.getType() != TransitionType.TRANSITION_NULL) {
                canvas.drawBitmap(transitionOnBitmap, null, transitionRect, null);
            } else {
                canvas.drawBitmap(addBitmap, null, transitionRect, null);
            }
            transitionRects.get(i).set(transitionRect);
        }
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            RectF rectLeft = itemRects.get(selectedIndex);
            // The border sits 4 px outside the item horizontally and 4 px inside the view
            // vertically.
            selectionRect.set(rectLeft.left - 4, 4, rectLeft.right + 4, getHeight() - 4);
            RectF temp = new RectF(selectionRect);
            canvas.drawRect(temp, borderPaint);
            if (!hideHandle) {
                if (!isTrailingTransitionAllowed() || selectedIndex < items.size() - 1) {
                    // Handles sit 8 px outside the item on each side. Their rects are saved here
                    // for the next down event's hit test.
                    float oldLeft = rectLeft.left - handleLeftBitmap.getWidth() - 8;
                    leftHandleRect.set(oldLeft, 0, oldLeft + handleLeftBitmap.getWidth(), getHeight());
                    canvas.drawBitmap(dragging && touchMode == TOUCH_MODE_LEFT ? handleLeftPressedBitmap :
                            handleLeftBitmap, null, leftHandleRect, null);
                    oldLeft = rectLeft.right + 8;
                    rightHandleRect.set(oldLeft, 0, oldLeft + handleRightBitmap.getWidth(), getHeight());
                    canvas.drawBitmap(dragging && touchMode == TOUCH_MODE_RIGHT ? handleRightPressedBitmap :
                            handleRightBitmap, null, rightHandleRect, null);
                }
            }
        }
    }

    /**
     * -1 deselects. Each item is told whether it is selected and whether the item before it is,
     * which matches the boundaries drawItems leaves free.
     */
    public void setIndex(int index) {
        this.selectedIndex = index;
        if (selectedIndex != -1) {
            hideHandle = false;
        }
        for (int i = 0; i < items.size(); i++) {
            ThumbNailLineItem item = items.get(i);
            item.setDisplayFlags(selectedIndex == i, i > 0 && selectedIndex == i - 1);
        }
        invalidate();
    }

    public int getIndex() {
        return selectedIndex;
    }

    public void setListener(OnThumbNailListener listener) {
        this.listener = listener;
    }

    public void setVideoHandleListener(VideoHandleListener listener) {
        this.videoListener = listener;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        for (ThumbNailLineItem item : items) {
            item.setMute(this.mute);
            item.invalidate();
        }
        invalidate();
    }

    /**
     * Returns width, height, left margin before the first item and right margin after the last.
     * itemRects must not be empty, or get(0) throws.
     */
    public int[] getViewSize() {
        int[] wh = new int[4];
        wh[0] = getWidth();
        wh[1] = getHeight();
        wh[2] = (int) itemRects.get(0).left;
        wh[3] = getWidth() - (int) itemRects.get(itemRects.size() - 1).right;
        return wh;
    }

    /**
     * Rebuilds all children from the list. Each item gets its start offsets on the source
     * timeline, counting fixed-duration media as 3000 ms, and on the output timeline from
     * getDuration. For example, a fixed first scene with a 2.5 s output gives the second item
     * offsets 3000 and 2500. A null list leaves the view empty.
     */
    public void setSceneList(List<Scene> list) {
        items.clear();
        itemRects.clear();
        transitionRects.clear();
        removeAllViews();
        if (list == null) {
            Log.e(logTag, "setSceneList: list is null ");
            return;
        }
        int durationTime = 0;
        int outputDurationTime = 0;
        for (int i = 0; i < list.size(); i++) {
            // playerCallBack is read here, so setCallBack must be called before setSceneList for
            // the items to get it.
            ThumbNailLineItem item = new ThumbNailLineItem(context, null, thumbDownHandler, playerCallBack);
            Scene scene = list.get(i);
            item.setScene(scene);
            item.setOffsets(durationTime, outputDurationTime);
            MediaObject media = (MediaObject) scene.getAllMedia().get(0);
            int temp;
            if (Utils.isFixedDuration(media)) {
                durationTime += 3000;
            } else {
                temp = Utils.s2ms(media.getIntrinsicDuration());
                durationTime += temp;
            }
            temp = Utils.s2ms(media.getDuration());
            outputDurationTime += temp;
            items.add(item);
            itemRects.add(new RectF());
            transitionRects.add(new RectF());
            addView(item);
        }
        setThumbNail(list);
        invalidate();
    }

    /**
     * Updates each item's thumbnail progress from the playhead. Because content starts half a
     * screen in, the playhead's content x is scrollX plus half the screen. Example: scrollX 300
     * and screenWidth 1000 give 800; an item starting at 500 gets 300 px, which is 3000 ms at
     * itemWidth 100 and itemTime 1 s. Items before the playhead's item get larger values and later
     * ones get 0.
     */
    public void syncItemTimes() {
        if (listener != null) {
            List<Scene> scenes = listener.getSceneList();
            if (scenes == null || scenes.size() <= 0) {
                return;
            }
            if (items.size() != scenes.size()) {
                return;
            }
            if (listener == null || listener.getScroll() == null) {
                return;
            }
            float scrollX = listener.getScroll().getScrollX() + screenWidth / 2f;
            int duration = 0;
            int output = 0;
            int rate = Utils.s2ms(EditValueUtils.itemTime);
            for (int i = 0; i < itemRects.size(); i++) {
                if (i < items.size()) {
                    float left = itemRects.get(i).left;
                    float distance = scrollX - left;
                    int progress = (int) Math.max(distance / EditValueUtils.itemWidth * rate, 0);
                    ThumbNailLineItem item = items.get(i);
                    item.updateThumbs(progress, duration, output);
                    Scene scene = scenes.get(i);
                    MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);

                    int sceneDuration;
                    // Same per-scene offsets as setSceneList, so the running totals match what
                    // each item was given there.
                    if (Utils.isFixedDuration(mediaObject)) {
                        sceneDuration = 3000;
                    } else {
                        sceneDuration = Utils.s2ms(mediaObject.getIntrinsicDuration());
                    }
                    duration = duration + sceneDuration;
                    output = output + Utils.s2ms(mediaObject.getDuration());
                }
            }
        }
    }

    /**
     * onTrimChanged(true, ...) is sent both after a left trim and after a reorder; getScroll
     * supplies the scroll view that this view scrolls and hands gestures to.
     */
    public interface OnThumbNailListener {
        void onScene(int index);

        void onTransition(int index);

        void onTrimChanged(boolean left, int index);

        void setScrollOffset(int offset);

        TimelineHorizontalScrollView getScroll();

        boolean isShowMenu();

        List getSceneList();

        void seekTo(int start);

        void onDragStart();
    }

    /**
     * 0 means no pinned right edge; only a left trim sets it.
     */
    private float overrideRight = 0;

    private long lastVibrateTime = 0;

    /**
     * Throttled to once per second. Each vibration that is not throttled also stops auto-scroll,
     * so passing the center snap point ends edge scrolling.
     */
    private void vibrate() {
        if (System.currentTimeMillis() - lastVibrateTime < 1000) {
            return;
        }
        lastVibrateTime = System.currentTimeMillis();
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            autoScrolling = false;
        } else {
            Utils.vibrate(getContext());
            autoScrolling = false;
        }
    }

    /**
     * Places the children side by side from half a screen in. In left trim mode the whole row
     * starts at scrollOffset from there, and the selected child stretches to the pinned right
     * edge. For example, start 540 with offset 50 gives 590, and a pinned right edge at 900 lays
     * the selected item out from 590 to 900.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int start = screenWidth / 2;
        if (touchMode == TOUCH_MODE_LEFT) {
            start = Math.round(start + scrollOffset);
        }
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            if (selectedIndex == i && overrideRight != 0) {
                child.layout(start, 0, (int) overrideRight, itemHeight);
                itemRects.get(i).set(start, 0, (int) overrideRight, itemHeight);
                start = (int) overrideRight;
            } else {
                child.layout(start, 0, start + width, itemHeight);
                itemRects.get(i).set(start, 0, start + width, itemHeight);
                start += width;
            }
        }
    }

    /**
     * Width is the sum of the children plus a screen width for the two half-screen margins. A left
     * trim adds the offset and compensation and a right trim adds rightPadding, so the scroll view
     * has room for the item to grow.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            width += childWidth;
            height = Math.max(height, childHeight);
        }
        contentWidth = width;
        width += screenWidth;
        itemHeight = height;
        if (touchMode == TOUCH_MODE_LEFT) {
            width = (int) (width + scrollOffset);
            width += scrollCompensation;
        } else if (touchMode == TOUCH_MODE_RIGHT) {
            width += rightPadding;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Makes onDragStart fire only on the first move of each drag.
     */
    private boolean firstMove = true;
    /**
     * When false, a long press with an item already selected does not start dragging.
     */
    private boolean moveLong = true;

    public void setMoveLong(boolean moveLong) {
        this.moveLong = moveLong;
    }

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true on down lets the detector receive the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * For each index, the transition button is checked before the item. Tapping the selected
         * item with its handles shown deselects it and reports -1; tapping any other item selects
         * it. A transition tap clears the selection.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();

            int count = itemRects.size();

            for (int i = 0; i < count; i++) {
                if (i >= transitionRects.size()) {
                    break;
                }
                RectF rect = transitionRects.get(i);
                if (rect.contains(x, y)) {
                    listener.onTransition(i);
                    selectedIndex = -1;
                    invalidate();
                    break;
                }
                if (itemRects.get(i).contains(x, y)) {
                    if (!hideHandle && selectedIndex == i) {
                        selectedIndex = -1;
                    } else {
                        selectedIndex = i;
                    }
                    hideHandle = false;
                    listener.onScene(selectedIndex);

                    for (int k = 0; k < items.size(); k++) {
                        ThumbNailLineItem item = items.get(k);
                        item.setDisplayFlags(selectedIndex == k, k > 0 && selectedIndex == k - 1);
                    }
                    invalidate();
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling hands the gesture to the scroll view.
            listener.getScroll().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (hideHandle) return;

            // With nothing selected, the item under the finger becomes the dragged one. All
            // thumbnails are snapshotted and the items hidden, so drawDragging can draw them.
            // pendingDeselect makes the selection clear when the reorder ends.
            if (selectedIndex == -1) {
                // Long press on an unselected item starts reordering
                int x = (int) e.getX();
                int y = (int) e.getY();
                int count = isTrailingTransitionAllowed() ? itemRects.size() - 1 : itemRects.size();
                for (int i = 0; i < count; i++) {
                    if (itemRects.get(i).contains(x, y)) {
                        selectedIndex = i;
                        break;
                    }
                }
                if (selectedIndex == -1) {
                    return;
                }
                touchMode = TOUCH_MODE_DRAG;
                dragging = true;
                firstMove = true;
                pendingDeselect = true;
                dragStartIndex = selectedIndex;
                touchX = downX;
                bitmaps.clear();
                count = isTrailingTransitionAllowed() ? items.size() - 1 : items.size();
                for (int i = 0; i < count; i++) {
                    ThumbNailLineItem item = items.get(i);
                    bitmaps.add(item.getThumb());
                    item.setVisibility(GONE);
                }
                postInvalidate();
                vibrate();
            } else {
                // With an item selected, a long press only marks dragging when a touch mode is
                // already set and moveLong allows it.
                if (moveLong && touchMode != 0) {
                    if (touchMode == TOUCH_MODE_DRAG) {
                        int count = isTrailingTransitionAllowed() ? items.size() - 1 : items.size();
                        for (int i = 0; i < count; i++) {
                            ThumbNailLineItem item = items.get(i);
                            bitmaps.add(item.getThumb());
                            item.setVisibility(GONE);
                        }
                    }
                    dragging = true;
                    firstMove = true;
                    postInvalidate();
                    vibrate();
                }
            }
        }
    }

    /**
     * Must be called before setSceneList, since only items created after it receive the callback.
     */
    public void setCallBack(IPlayerCallBack mPlyaer) {
        this.playerCallBack = mPlyaer;
    }

}
