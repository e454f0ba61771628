/*
 * Draws a horizontal strip of scene thumbnails with a coloured bar for each timed item, and lets
 * the user select one item and change its time range by dragging its handles or, after a long
 * press, by moving the whole item. Items live in subInfos with pixel edges and millisecond times.
 * pxToTime and timeToPx convert between the two using totalDuration and thumbSize, so measureSize
 * must run before items are added or converted. selectedInfo is a separate SubInfo kept in step
 * with its list entry, and each edit of the selection writes both. Missing thumbnails are queued
 * as prioritized tasks on ThumbDownHandler, which post MSG_INVALIDATE to a main-looper handler on
 * success. A touch near either screen edge starts a self-reposting handler loop that scrolls the
 * enclosing scroll view and moves the selection.
 */
package com.dalrivio.publik.ui.edit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TempVideoParams;
import com.dalrivio.publik.listener.IPlayerCallBack;
import com.dalrivio.publik.listener.IThumbNailListener;
import com.dalrivio.publik.model.ThumbInfo;
import com.dalrivio.publik.ui.IThumbLineListener;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.edit.thumb.RunnablePriority;
import com.dalrivio.publik.ui.edit.thumb.ThumbDownHandler;
import com.pelvovik.ui.extrangseekbar.RangSeekBarBase;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.EditValueUtils;
import com.dalrivio.publik.utils.ThumbNailUtils;
import com.dalrivio.publik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits getpadding and thumbIconWidth from RangSeekBarBase. All item positions here are
 * view-local x values that already include getpadding as the strip's left offset.
 */
public class OSDThumbNailLines extends RangSeekBarBase {

    // values of pressedThumb while a selection handle is touched
    private static final int LEFT_THUMB = 1;
    private static final int RIGHT_THUMB = 2;

    /**
     * Obtained on the first touch event only while needOverall is set. onTouchEnd and
     * onDetachedFromWindow recycle it and reset it to null, so a new one is obtained for the next
     * gesture.
     */
    public VelocityTracker velocityTracker;
    /**
     * A separate SubInfo built from the selected list entry, or null when nothing is selected.
     * onDraw sets it to null once the slide-out animation has finished.
     */
    public SubInfo selectedInfo;
    public TimelineHorizontalScrollView scrollView;
    public IThumbLineListener thumbLineListener;
    public OnMoveThumbLineListener moveListener;
    public IPlayerCallBack playerCallBack;
    /**
     * Set to trackHeight on every onDraw. drawSubText uses it as the height inside which its one
     * or two text rows are placed.
     */
    public int lastDrawWidth;
    public ValueAnimator animator;
    public float touchDownX;
    public float touchDownY;
    public float lastRawX;
    /**
     * Index of activePointerId within the latest event. It is negative once that pointer is gone,
     * and ACTION_MOVE then stops without acting.
     */
    public int pointerIndex;
    public String tag = "OSDThumbNailLines";
    public boolean dragging = false;
    /**
     * True while a selection is shown, including during its slide-out. The editing branch of
     * onTouchEvent runs only while this flag and canTouch are both set.
     */
    public boolean hasSelection = false;
    public Rect backgroundRect = new Rect();
    public Rect textRect = new Rect();
    /**
     * 0 when no handle is held, otherwise LEFT_THUMB or RIGHT_THUMB. detectPressedThumb sets it on
     * ACTION_DOWN.
     */
    public int pressedThumb = 0;
    public boolean canTouch = false;
    public boolean thumbPressed = false;
    public boolean moveItemEnabled = false;
    public int activePointerId = 255;
    public boolean dragMode = false;
    public Paint fillPaint = new Paint();
    public Paint strokePaint = new Paint();
    public Paint textPaint = new Paint();
    public Paint backgroundPaint = new Paint();
    public Paint smallTextPaint = new Paint();
    public Paint timeTextPaint = new Paint();
    public Paint maskPaint = new Paint();
    public Paint bitmapPaint = new Paint();
    public Rect leftHandleRect = new Rect();
    public Rect rightHandleRect = new Rect();
    /**
     * Pixel widths of the theme tail (lastPx) and head (headerPx). Both stay -1 until updateBounds
     * runs from measureSize.
     */
    public int lastPx = -1;
    public int headerPx = -1;
    public int topMargin = 10;
    public boolean needOverall = false;
    public boolean showMask = true;
    public Rect lineRect = new Rect();
    /**
     * Strip length in ms and the denominator of every px/time conversion. measureSize keeps it at
     * 100 or more.
     */
    public int totalDuration = 1000;
    public boolean enableAnim = true;
    /**
     * When set, handles and moves are limited only by the strip bounds, so items may overlap.
     * Otherwise they are limited by the neighbouring items through findNextStart and findPrevEnd.
     */
    public boolean repeatEnabled = false;
    /**
     * Each SubInfo carries pixel start and end (its rect) and a millisecond timeline. Lookups go
     * by id through indexOfSub, never by list position.
     */
    public ArrayList subInfos = new ArrayList<>();
    public List sceneList = new ArrayList<>();
    public final int baseThumbWidth = 100;
    public RectF bitmapRect = new RectF();
    public int dp6Offset;
    public boolean loadingThumbs = false;
    /**
     * Frame times in ms for the scene last passed to setScene. onDraw refills it for each scene
     * just before drawing that scene.
     */
    public ArrayList frameTimes = new ArrayList<>();
    public int scrollOffset = 0;
    /**
     * Progress of the slide animation, from 0 to 1. onDraw turns it into the vertical offset of
     * the selection.
     */
    public float animFraction = 0.0F;
    public boolean animSelected = false;
    /**
     * Playback position in ms, set by setDuration and compared with item times in onDraw.
     */
    public int timelinePos = 0;
    public final int maxDuration = 1000;
    /**
     * While true, the next moveSelected call records dragOffset. ACTION_DOWN resets it so the held
     * edge does not jump to the finger.
     */
    public boolean firstMove = true;
    public int dragOffset = 0;
    /**
     * autoScrollAllowed gates the scrolling of scrollView. autoScrolling keeps the handler step
     * loop alive. scrollRunning prevents a second loop from starting while one is running.
     */
    public boolean autoScrollAllowed = true;
    public boolean autoScrolling = false;
    public boolean scrollRunning = false;
    /**
     * Signed fraction of trackWidth. Each 30 ms auto-scroll step moves by 60 times this value in
     * pixels.
     */
    public float scrollSpeed = 0.0F;
    public boolean touchStarted = false;
    /**
     * Direction of the last manual scroll drag, which onTouchEnd uses as the fling direction.
     */
    public boolean flingRight;
    public final float edgeRatio = 0.3F;
    public final int edgeSize = 60;
    /**
     * Set on ACTION_DOWN when the touch lands inside the selection or on a handle while
     * needOverall is set. Only then can a long press switch on dragMode.
     */
    public boolean longPressPending = false;
    public final float accelFactor = 1.2F;
    /**
     * Ids whose bars onDraw paints in the theme colour, as it does for every other bar.
     */
    public ArrayList selectedIds = new ArrayList<>();
    public boolean forceDraw = false;
    /**
     * Holds the strip width and the track height in px, as filled by measureSize. thumbSize[0] is
     * zero until then, so pxToTime has no valid scale before measureSize runs.
     */
    public int[] thumbSize = new int[2];
    /**
     * Time in ms of the final partial thumbnail. Both measureSize and getThumbsWidth overwrite it.
     */
    public int lastFrameTime = -1;
    /**
     * Number of thumbnails drawn while loadingThumbs is set: full steps plus one for any
     * remainder.
     */
    public int frameCount = 0;
    public int visibleCount = 2;
    public int trackHeight;
    /**
     * Count of whole thumbStep intervals in totalDuration, as set by measureSize.
     */
    public int thumbSeconds = 40;
    /**
     * Milliseconds of timeline covered by one thumbnail, equal to thumbNailScale times 1000.
     */
    public int thumbStep = 100;
    public boolean useCache = false;
    /**
     * What values handled by the main-looper handler created in the constructor.
     */
    public final int MSG_INVALIDATE = 6;
    public final int MSG_SCROLL_LEFT = 7;
    public final int MSG_SCROLL_RIGHT = 8;
    public final int MSG_LOAD_THUMB = 9;
    public Handler handler;
    public final ThumbDownHandler thumbDownHandler;
    public Context appContext;
    public final int screenWidth;
    /**
     * Recomputed on every onDraw from thumbNailScale. drawSceneThumbs multiplies it by the media
     * speed to get the time step between thumbnails.
     */
    public int pixelsPerSecond;
    public int thumbWidth;
    public int bitmapWidth;
    public int bitmapHeight;
    public int bitmapHeightPx;
    /**
     * Stroke width of the selection frame. Half of it is the outset that the frame and handles
     * extend beyond the item edges.
     */
    public final int handleWidth;
    public Bitmap placeholderBitmap;
    public Bitmap leftHandleBitmap;
    public Bitmap rightHandleBitmap;
    public int textHeight;
    public final int screenWidthPx;
    /**
     * Screen x where the track begins. The auto-scroll edge zones and the acceleration checks are
     * measured from it.
     */
    public float handleOffset;
    /**
     * Visible track width, equal to screen width minus handleOffset. It is the base for the
     * edge-zone sizes and for scrollSpeed.
     */
    public float trackWidth;
    public DrawFilter drawFilter;
    public GestureDetector gestureDetector;

    public OSDThumbNailLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp6Offset = (int) getResources().getDimension(R.dimen.dp_6);
        trackHeight = (int) getResources().getDimension(R.dimen.dp_54);
        // Bound to the main looper, so the thumbnail-ready posts and the auto-scroll steps all run
        // their invalidate and scroll calls on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_INVALIDATE:
                        invalidate();
                        return;
                    case MSG_SCROLL_LEFT:
                        scrollLeftStep();
                        return;
                    case MSG_SCROLL_RIGHT:
                        scrollRightStep();
                        return;
                    case MSG_LOAD_THUMB:
                        refreshThumbs();
                        return;
                    default:
                        return;
                }
            }
        };
        thumbDownHandler = new ThumbDownHandler();
        this.appContext = context;
        // Used later as the distance from the scroll position within which a tile counts as
        // visible and is drawn.
        this.screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        this.pixelsPerSecond = Utils.s2ms(ThumbNailUtils.thumbNailScale);

        this.thumbWidth = EditValueUtils.thumbWidth;
        // With these assignments, thumbnail bitmaps are created bitmapHeight wide and
        // bitmapHeightPx tall, which is thumbWidth by trackHeight.
        this.bitmapWidth = trackHeight;
        this.bitmapHeight = this.thumbWidth;
        this.bitmapHeightPx = this.bitmapWidth;

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Only left and right change during drawing. The top stays at dp6Offset and the bottom at
        // trackHeight for every tile.
        bitmapRect.set(0, dp6Offset, 0, bitmapWidth);
        fillPaint.setColor(getResources().getColor(R.color.theme_color));
        fillPaint.setAntiAlias(true);
        handleWidth = 6;
        initStrokePaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_14));
        smallTextPaint.setColor(Color.BLACK);
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_12));

        // placeholder scaled to the thumbnail width
        Bitmap srcPlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_placeholder);
        // Uniform scale to thumbWidth. For example, a 200 px wide placeholder with a thumbWidth of
        // 100 gives 0.5, which also halves its height.
        float scaleRatio = thumbWidth * 1.0f / srcPlaceholder.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio);
        placeholderBitmap = Bitmap.createBitmap(srcPlaceholder, 0, 0, srcPlaceholder.getWidth(), srcPlaceholder.getHeight(), matrix, false);
        if (!srcPlaceholder.isRecycled()) {
            srcPlaceholder.recycle();
        }

        leftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ve_icon_hand_left_white);
        rightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ve_icon_hand_right);

        // The base class takes the handle icon width from the left handle bitmap.
        this.thumbIconWidth = leftHandleBitmap.getWidth();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAntiAlias(true);

        textHeight = (int) getTextHeight(smallTextPaint);
        setCantouch(true);

        // Scales an 18 px base by the margin dimension over 52. For example, a 104 px margin gives
        // a factor of 2.0 and a text size of 36 px.
        double scaleFactor = (double) getResources().getDimensionPixelSize(R.dimen.preview_intercept_margintop) / 52.0D;
        timeTextPaint.setColor(Color.BLACK);
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setTextSize((int) (scaleFactor * 18.0D));

        screenWidthPx = CoreUtils.getMetrics().widthPixels;
        handleOffset = getResources().getDimension(R.dimen.dp_73);
        trackWidth = screenWidthPx - handleOffset + 0.0F;
        // Applied to the canvas on every onDraw so scaled thumbnails are drawn with anti-aliasing
        // and bitmap filtering.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Used only to detect a long press, which turns on dragMode for moving the whole item.
        gestureDetector = new GestureDetector(context, new MyGestureDetector());
    }

    /**
     * Runs on MSG_LOAD_THUMB. The redraw lets onDraw pick up thumbnails that have arrived in the
     * cache.
     */
    private void refreshThumbs() {
        invalidate();
    }

    private int getHeaderPx() {
        return headerPx;
    }

    private int getLastPx() {
        return lastPx;
    }

    /**
     * Speeds up the left edge while the touch lies right of the track start
     * and left of the selection start.
     */
    private float getLeftAcceleration() {
        // Returns 1.2 when the finger is right of the track start and its position in content
        // terms lies left of the selection start, so the edge catches up faster. Otherwise it
        // returns 1.0.
        if (lastRawX > handleOffset && scrollView.getScrollX() + lastRawX < handleOffset + scrollView.getHalfParentWidth() + selectedInfo.getStart()) {
            return accelFactor;
        }
        return 1.0F;
    }

    private int getMaxRight() {
        // Right limit of the strip, excluding the theme tail. For example, a width of 1000, a
        // lastPx of 100 and a padding of 50 give 950.
        return thumbSize[0] - getLastPx() + getpadding();
    }

    private int getMin() {
        // Minimum item length, equal to one second in px. For example, 1000 px for 10000 ms gives
        // 100 px.
        return timeToPx(1000L);
    }

    /**
     * Speeds up the right edge while the touch lies left of the screen end
     * and right of the selection end.
     */
    private float getRightAcceleration() {
        // Mirror of getLeftAcceleration: returns 1.2 while the finger is on screen and beyond the
        // selection end in content terms.
        if (lastRawX < screenWidthPx && scrollView.getScrollX() + lastRawX > handleOffset + scrollView.getHalfParentWidth() + selectedInfo.getEnd()) {
            return accelFactor;
        }
        return 1.0F;
    }

    private int getThumbWidthPx() {
        return thumbSize[0];
    }

    /**
     * Fills frameTimes with the thumbnail times for the scene's first media, and does nothing for
     * a null scene. The media list must not be empty, because get(0) is called.
     */
    private void setScene(Scene scene) {
        if (scene != null) {
            List<MediaObject> medias = scene.getAllMedia();
            MediaObject firstMedia = medias.get(0);
            frameTimes.clear();
            // A still image needs only one frame, at 100 ms.
            if (Utils.isImage(firstMedia)) {
                frameTimes.add(100);
                return;
            }
            int totalMs = Utils.s2ms(((MediaObject) scene.getAllMedia().get(0)).getIntrinsicDuration());
            // Places one frame 100 ms into each full 1000 ms step. For example, 2500 ms gives
            // frames at 100 and 1100.
            int thumbCount = totalMs / maxDuration;
            for (int i = 0; i < thumbCount; i++) {
                frameTimes.add(i * maxDuration + 100);
            }
            int remainder = totalMs % maxDuration;
            if (remainder > 0) {
                // A partial last step gets a frame at the middle of the remainder. The 500 ms left
                // over from 2500 ms gives 2250, so the list becomes [100, 1100, 2250].
                int lastFrame = totalMs - (int) (remainder * 0.5);
                frameTimes.add(lastFrame);
            }
        }
    }

    /**
     * Cache key made from the media path followed by the time, hashed with MD5.getMD5. A null
     * media uses the text "null" as its path, as the loading pass in onDraw does.
     */
    public final String getThumbKey(MediaObject media, int timeMs) {
        String path = media != null ? media.getMediaPath() : "null";
        return MD5.getMD5(path + timeMs);
    }

    /**
     * Start of the nearest other subtitle after currentStart, or the right limit.
     */
    public final int findNextStart(int currentStart) {
        // Starts from the right strip limit and keeps the smallest start among other items that
        // begin after currentStart. For example, with others at 300 and 500, a currentStart of 200
        // gives 300, and a currentStart of 600 gives getMaxRight.
        int nextStart = getMaxRight();
        SubInfo nearestSub = null;
        boolean noSelection = selectedInfo == null;
        for (int i = 0, n = subInfos.size(); i < n; i++) {
            SubInfo subI = (SubInfo) subInfos.get(i);
            // Skips the selected item itself by id, so its own start never limits it.
            if (noSelection || selectedInfo.getId() != subI.getId()) {
                if (currentStart < subI.getStart()) {
                    if (nearestSub == null || nearestSub.getStart() > subI.getStart()) {
                        nearestSub = subI;
                    }
                }
            }
        }
        if (nearestSub != null) {
            nextStart = nearestSub.getStart();
        }
        return nextStart;
    }

    /**
     * End of the latest other subtitle starting before currentEnd, or the left limit.
     */
    public int findPrevEnd(boolean wasCut, int currentEnd) {
        // Keeps the largest end among other items that start before currentEnd. For example, with
        // others spanning 100 to 200 and 250 to 280, a currentEnd of 400 gives 280.
        int maxEnd = 0;
        SubInfo nearestSub = null;
        for (int i = 0, n = subInfos.size(); i < n; i++) {
            SubInfo subI = (SubInfo) subInfos.get(i);
            if ((selectedInfo == null || selectedInfo.getId() != subI.getId()))
                if (currentEnd > subI.getStart())
                    if (nearestSub == null || nearestSub.getEnd() < subI.getEnd()) {
                        nearestSub = subI;
                    }
        }
        if (nearestSub != null) {
            if (wasCut) {
                maxEnd = nearestSub.getEnd();
            } else {
                maxEnd = nearestSub.getEnd();
            }
        } else {
            // With no earlier item, the limit is the strip start plus the theme head width.
            maxEnd = getpadding() + getHeaderPx();
        }
        return maxEnd;
    }

    /**
     * Inverse of timeToPxWithPadding: the padding is removed, then the offset is scaled by
     * totalDuration over the full thumbnail width thumbSize[0]. With padding 50, thumbSize[0] 1000
     * and totalDuration 10000, px 550 gives 5000 ms. measureSize must have run first so
     * thumbSize[0] is not zero.
     */
    public int pxToTime(int px) {
        int pxRel = px - getpadding();
        return (int) (totalDuration * (pxRel / ((thumbSize[0] + 0.0))));
    }

    public final int timeToPx(long ts) {
        // Scales ms to px over the full strip. For example, with a 1000 px strip and 10000 ms, a
        // ts of 2500 gives 250. The multiplication happens before the division.
        return (int) (getThumbWidth() * ts / totalDuration);
    }

    public final int timeToPxWithPadding(long time) {
        // Adds the strip's left offset. With a padding of 50, 2500 ms lands at x 300.
        return timeToPx(time) + getpadding();
    }

    public final void initStrokePaint() {
        strokePaint.reset();
        strokePaint.setColor(getResources().getColor(R.color.white));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3.0F);
        strokePaint.setAntiAlias(true);
    }

    public final void updateBounds() {
        // Converts the theme head and tail durations to px. For example, a 2000 ms head on 10000
        // ms over 1000 px gives a headerPx of 200.
        headerPx = (int) (TempVideoParams.getInstance().getThemeHeaderDuration() / (totalDuration + 0.0D) * thumbSize[0]);
        lastPx = (int) (TempVideoParams.getInstance().getThemeLastDuration() / (totalDuration + 0.0D) * thumbSize[0]);
    }

    public boolean hasPressedThumb() {
        return pressedThumb == 2 || pressedThumb == 1 || pressedThumb == 0;
    }

    public float getTextHeight(Paint paint) {
        // A null paint gives 0. Otherwise ascent is negative, so descent minus ascent is the full
        // line height.
        if (paint == null) return 0;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }

    /**
     * Moves the pressed handle of the selection to currentX.
     */
    public final boolean moveSelected(int currentX) {
        // Returns true when there is no selection or a handle is pressed, and false only when
        // neither handle is held. onTouchEvent stores the result in thumbPressed.
        if (selectedInfo == null) return true;

        if (RIGHT_THUMB == pressedThumb) {
            if (firstMove) {
                // Records the gap between the edge and the finger so the edge keeps that gap. For
                // example, an end of 300 with the finger at 290 gives an offset of 10, and a later
                // finger at 350 moves the end to 360.
                dragOffset = (int) (selectedInfo.getEnd() - currentX);
                firstMove = false;
            }
            currentX += dragOffset;

            if (currentX > selectedInfo.getEnd()) {
                // Growing is limited by the next item or the strip end. The clamp is skipped when
                // that limit is not right of the start.
                int maxAllowed = repeatEnabled ? getMaxRight() :
                        findNextStart(selectedInfo.getStart());
                if (maxAllowed > selectedInfo.getStart()) {
                    currentX = Math.min(maxAllowed, currentX);
                }
                int subIndex = indexOfSub(selectedInfo.getId());
                SubInfo subInfo = getSubAt(subIndex);
                if (subInfo != null) {
                    subInfo.setEnd(currentX);
                    // The list entry and the selection both get the new pixel end and its time
                    // from pxToTime, keeping the two copies equal.
                    subInfo.setTimeLine(subInfo.getTimelinefrom(), pxToTime(currentX));
                    subInfos.set(subIndex, subInfo);
                    selectedInfo.setEnd(currentX);
                    selectedInfo.setTimeLine(selectedInfo.getTimelinefrom(), pxToTime(currentX));
                }
            } else if (currentX < selectedInfo.getEnd()) {
                // Shrinking stops altogether once the item is already shorter than the one-second
                // minimum.
                if ((selectedInfo.getEnd() - selectedInfo.getStart()) < getMin())
                    return true;
                int subIndex = indexOfSub(selectedInfo.getId());
                SubInfo subInfo = getSubAt(subIndex);
                if (subInfo != null) {
                    // Shrinking cannot pass start plus the minimum. For example, a start of 100
                    // with a 100 px minimum stops the end at 200.
                    int newMin = (selectedInfo.getStart() + getMin());
                    if (currentX < newMin) currentX = newMin;
                    subInfo.setEnd(currentX);
                    subInfo.setTimeLine(subInfo.getTimelinefrom(), pxToTime(currentX));
                    subInfos.set(subIndex, subInfo);
                    selectedInfo.setEnd(currentX);
                    selectedInfo.setTimeLine(selectedInfo.getTimelinefrom(), pxToTime(currentX));
                }
            }
            return true;
        } else if (LEFT_THUMB == pressedThumb) {
            if (firstMove) {
                // Same drag-offset idea as for the right edge, measured from the start instead.
                dragOffset = (int) (currentX - selectedInfo.getStart());
                firstMove = false;
            }
            currentX -= dragOffset;

            if (currentX < selectedInfo.getStart()) {
                firstMove = false;
                // Leftward moves are limited by the strip start, or by the end of the previous
                // item when repeat is off.
                int minAllowed = getpadding();
                if (repeatEnabled == false)
                    minAllowed = findPrevEnd(false, selectedInfo.getEnd());

                if (currentX < minAllowed) {
                    // If the item is already below the minimum, a move past the limit leaves the
                    // start where it is instead of snapping it to the limit.
                    if ((selectedInfo.getEnd() - selectedInfo.getStart()) < getMin()) {
                        currentX = selectedInfo.getStart();
                    } else {
                        currentX = minAllowed;
                    }
                }

                int subIndex = indexOfSub(selectedInfo.getId());
                SubInfo subInfo = getSubAt(subIndex);
                if (subInfo != null) {
                    subInfo.setStart(currentX);
                    subInfo.setTimeLine(pxToTime(currentX), subInfo.getTimelineTo());
                    subInfos.set(subIndex, subInfo);
                    selectedInfo.setStart(currentX);
                    selectedInfo.setTimeLine(pxToTime(currentX), selectedInfo.getTimelineTo());
                }
            } else if (currentX > selectedInfo.getStart()) {
                // The start may move right only up to end minus the minimum, keeping at least one
                // second.
                int maxStart = (int) (selectedInfo.getEnd() - getMin());
                if (selectedInfo.getStart() <= maxStart) {
                    if (currentX > maxStart) currentX = maxStart;

                    int subIndex = indexOfSub(selectedInfo.getId());
                    SubInfo subInfo = getSubAt(subIndex);
                    if (subInfo != null) {
                        subInfo.setStart(currentX);
                        subInfo.setTimeLine(pxToTime(currentX), subInfo.getTimelineTo());
                        subInfos.set(subIndex, subInfo);
                        selectedInfo.setStart(currentX);
                        selectedInfo.setTimeLine(pxToTime(currentX), selectedInfo.getTimelineTo());
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Hit-tests against the handle rects from the last onDraw. When moveItemEnabled is off, no
     * handle can be pressed.
     */
    public final void detectPressedThumb(float startX, float startY) {
        pressedThumb = 0;

        if (moveItemEnabled) {
            pressedThumb = hitTestHandle(startX, startY);
        }

        thumbPressed = moveItemEnabled && pressedThumb != 0;
    }

    /**
     * Moves the pressed handle by dt while auto-scrolling.
     */
    public final boolean adjustSelected(float dt) {
        // Resizes the selection by dt px while a handle is held during auto-scroll. It returns
        // true for no selection or the left handle, otherwise false.
        if (selectedInfo == null) return true;
        if (LEFT_THUMB == pressedThumb) {
            if (dt > 0.0f) {
                // Uses 1.2 when the finger lies right of the start in content terms, so the left
                // edge catches up when it moves right.
                float accel = lastRawX < screenWidthPx && scrollView.getScrollX() + lastRawX > handleOffset + scrollView.getHalfParentWidth() + selectedInfo.getStart() ? accelFactor : 1.0F;
                // Keeps at least the one-second minimum. For example, an end of 500 with a 100 px
                // minimum caps the start at 400.
                float start = Math.min(selectedInfo.getEnd() - getMin(), selectedInfo.getStart() + dt * accel);
                selectedInfo.setStart((int) start);
                selectedInfo.setTimelinefrom(pxToTime(selectedInfo.getStart()));
                int subIndex = indexOfSub(selectedInfo.getId());
                SubInfo subInfo = getSubAt(subIndex);
                if (subInfo != null) {
                    subInfo.setStart(selectedInfo.getStart());
                    subInfo.setTimelinefrom(selectedInfo.getTimelinefrom());
                    subInfos.set(subIndex, subInfo);
                }
            } else if (dt < 0.0f) {
                int minStart = getpadding();
                // Leftward moves stop at the previous item's end, or at the strip start when
                // repeat is on.
                int start = (int) Math.max(!repeatEnabled ? findPrevEnd(false, selectedInfo.getEnd()) : minStart,
                        selectedInfo.getStart() + dt * getLeftAcceleration());
                selectedInfo.setStart(start);
                selectedInfo.setTimelinefrom(pxToTime(selectedInfo.getStart()));
                int subIndex = indexOfSub(selectedInfo.getId());
                SubInfo subInfo = getSubAt(subIndex);
                if (subInfo != null) {
                    subInfo.setStart(selectedInfo.getStart());
                    subInfo.setTimelinefrom(selectedInfo.getTimelinefrom());
                    subInfos.set(subIndex, subInfo);
                }
            }
            return true;
        } else if (RIGHT_THUMB == pressedThumb) {
            if (dt > 0) {
                // Growth stops at the next item's start, or at the strip end when repeat is on.
                int maxBound = repeatEnabled ? getMaxRight() : findNextStart(selectedInfo.getStart());
                int maxEnd = (int) Math.min(selectedInfo.getEnd() + dt * getRightAcceleration(), maxBound);
                selectedInfo.setEnd(maxEnd);
                selectedInfo.setTimelineTo(pxToTime(maxEnd));
                int subIndex = indexOfSub(selectedInfo.getId());
                SubInfo subInfo = getSubAt(subIndex);
                if (subInfo != null) {
                    subInfo.setEnd(maxEnd);
                    subInfo.setTimelineTo(selectedInfo.getTimelineTo());
                    subInfos.set(subIndex, subInfo);
                }
            } else if (dt < 0) {
                float accel = lastRawX > handleOffset && scrollView.getScrollX() + lastRawX < handleOffset + scrollView.getHalfParentWidth() + selectedInfo.getEnd() ? accelFactor : 1.0F;
                // Shrinking stops at start plus the minimum.
                float right = Math.max(selectedInfo.getEnd() + dt * accel, selectedInfo.getStart() + getMin());
                selectedInfo.setEnd((int) right);
                selectedInfo.setTimelineTo(pxToTime(selectedInfo.getEnd()));
                int subIndex = indexOfSub(selectedInfo.getId());
                SubInfo subInfo = getSubAt(subIndex);
                if (subInfo != null) {
                    subInfo.setEnd(selectedInfo.getEnd());
                    subInfo.setTimelineTo(selectedInfo.getTimelineTo());
                    subInfos.set(subIndex, subInfo);
                }
            }
        }
        return false;
    }

    /**
     * One step of the handle auto-scroll loop. It resizes through adjustSelected and reposts
     * itself every 30 ms while autoScrolling holds. For example, a scrollSpeed of -0.1 moves by -6
     * px per step.
     */
    public final void scrollLeftStep() {
        if (autoScrolling) {
            float delta = scrollSpeed * 60.0f;
            adjustSelected(delta);

            if (autoScrollAllowed) {
                scrollView.scrollByOffset((int) delta, true);
            } else {
                autoScrolling = false;
                scrollRunning = false;
            }

            if (autoScrolling) {
                handler.sendEmptyMessageDelayed(MSG_SCROLL_LEFT, 30L);
            }
            return;
        }
        // Clearing the guard lets the next edge-zone touch start a fresh loop.
        scrollRunning = false;
    }

    /**
     * Same loop as scrollLeftStep, but it moves the whole item through scrollSelected instead of
     * resizing it.
     */
    public final void scrollRightStep() {
        if (autoScrolling) {
            float delta = scrollSpeed * 60.0f;
            scrollSelected(delta);

            if (autoScrollAllowed) {
                scrollView.scrollByOffset((int) delta, true);
            } else {
                autoScrolling = false;
                scrollRunning = false;
            }

            if (autoScrolling) {
                handler.sendEmptyMessageDelayed(MSG_SCROLL_RIGHT, 30L);
            }
            return;
        }
        scrollRunning = false;
    }

    /**
     * Moves the whole selection by currentSpeed while auto-scrolling.
     */
    public final void scrollSelected(float currentSpeed) {
        // Acts only when no handle is held. The item moves by the speed times the acceleration,
        // but never past the next item or the strip end when moving right, nor past the previous
        // end when moving left.
        if (pressedThumb == 0) {
            if (currentSpeed > 0) {
                // For example, an end of 500, a next start of 520 and a speed of 30 give an offset
                // of 20, so the item stops flush with its neighbour.
                float offset = Math.min((repeatEnabled ? getMaxRight() : findNextStart(selectedInfo.getStart())) - selectedInfo.getEnd(),
                        currentSpeed * getRightAcceleration());
                // offset moves both edges, so the length is unchanged. The times are then
                // recomputed from the new px edges.
                selectedInfo.offset(offset);
                selectedInfo.setTimeLine(pxToTime(selectedInfo.getStart()),
                        pxToTime(selectedInfo.getEnd()));

                int subIndex = indexOfSub(selectedInfo.getId());
                SubInfo subInfo = getSubAt(subIndex);
                if (subInfo != null) {
                    subInfo.setEnd(selectedInfo.getEnd());
                    subInfo.setStart(selectedInfo.getStart());
                    subInfo.setTimeLine(selectedInfo.getTimelinefrom(), selectedInfo.getTimelineTo());
                    subInfos.set(subIndex, subInfo);
                }
            } else if (currentSpeed < 0) {
                float offset = Math.max(findPrevEnd(false, selectedInfo.getEnd()) - selectedInfo.getStart(),
                        currentSpeed * getLeftAcceleration());
                selectedInfo.offset(offset);
                selectedInfo.setTimeLine(pxToTime(selectedInfo.getStart()),
                        pxToTime(selectedInfo.getEnd()));

                int subIndex = indexOfSub(selectedInfo.getId());
                SubInfo subInfo = getSubAt(subIndex);
                if (subInfo != null) {
                    subInfo.setEnd(selectedInfo.getEnd());
                    subInfo.setStart(selectedInfo.getStart());
                    subInfo.setTimeLine(selectedInfo.getTimelinefrom(), selectedInfo.getTimelineTo());
                    subInfos.set(subIndex, subInfo);
                }
            }
        }
    }

    /**
     * Replaces the item list with the given entries, keeping each entry object.
     */
    public void setData(ArrayList arrayList) {
        subInfos.clear();
        for (int i = 0; i < arrayList.size(); i++) {
            SubInfo subInfo = (SubInfo) arrayList.get(i);
            // Items with a zero end time keep their existing rect; the rest get one converted from
            // ms, so measureSize must have run first.
            if (subInfo.getTimelineTo() != 0) {
                int startPx = timeToPxWithPadding(subInfo.getTimelinefrom());
                int endPx = timeToPxWithPadding(subInfo.getTimelineTo());
                subInfo.getRect().set(startPx, 0,
                        endPx, trackHeight);
            }
            subInfos.add(subInfo);
        }
        invalidate();
    }

    /**
     * Keeps the handle bitmaps so the view can still draw.
     */
    public void release() {
        release(false);
    }

    /**
     * Release resources
     */
    public void release(boolean recycleBitmaps) {
        if (recycleBitmaps) {
            if (leftHandleBitmap != null && !leftHandleBitmap.isRecycled()) {
                leftHandleBitmap.recycle();
                leftHandleBitmap = null;
            }
            if (rightHandleBitmap != null && !rightHandleBitmap.isRecycled()) {
                rightHandleBitmap.recycle();
                rightHandleBitmap = null;
            }
        }

        timelinePos = 0;
        animFraction = 0;
        animSelected = false;
        handler.removeCallbacksAndMessages(null);
        thumbDownHandler.release();
    }

    /**
     * Unknown ids only redraw. Removing the selected item starts the slide-out through stopSelect,
     * which does its own redraw.
     */
    public void removeSub(int id) {
        int index = indexOfSub(id);
        if (-1 < index && index <= subInfos.size() - 1) {
            SubInfo s = (SubInfo) subInfos.remove(index);
            if (s != null && selectedInfo != null) {
                if (s.getId() == selectedInfo.getId()) {
                    stopSelect();
                    return;
                }
            }
            invalidate();
        } else {
            invalidate();
        }
    }

    /**
     * Converts the given ms to px and updates the list entry when the id exists. The selection, if
     * any, gets the same values whatever its id.
     */
    public void updateSub(int id, int startMillis, int endMillis) {
        int subIndex = indexOfSub(id);
        int startPx = timeToPxWithPadding(startMillis);
        int endPx = timeToPxWithPadding(endMillis);
        if (subIndex > -1 && subIndex <= subInfos.size() - 1) {
            SubInfo subInfo = (SubInfo) subInfos.get(subIndex);
            subInfo.setStart(startPx);
            subInfo.setEnd(endPx);
            subInfo.setTimeLine(startMillis, endMillis);
            subInfos.set(subIndex, subInfo);
        }
        if (selectedInfo != null) {
            selectedInfo.setStart(startPx);
            selectedInfo.setEnd(endPx);
            selectedInfo.setTimeLine(startMillis, endMillis);
        }
        invalidate();
    }

    /**
     * The index parameter is looked up as an id. The selection takes the text whenever one exists.
     */
    public void setSubStr(int index, String str) {
        int subIndex = indexOfSub(index);
        if (subIndex > -1 && subIndex <= subInfos.size() - 1) {
            SubInfo subInfo = (SubInfo) subInfos.get(subIndex);
            subInfo.setStr(str);
            subInfos.set(subIndex, subInfo);
        }
        if (selectedInfo != null) {
            selectedInfo.setStr(str);
        }
        invalidate();
    }

    /**
     * Sets the strip scale from a duration in ms. For example, with a thumbNailScale of 1 and a
     * unit width of 100, a width of 4500 gives 4 full thumbnails (400 px), plus 0.5 of a thumbnail
     * for the 500 ms remainder, so 450 px. lastFrameTime becomes 4200 and frameCount 5.
     */
    public int[] measureSize(int width, int height) {
        this.totalDuration = Math.max(100, width);
        this.thumbStep = (int) (ThumbNailUtils.thumbNailScale * 1000.0F);

        // Never fewer than one thumbnail, even when the duration is shorter than one step.
        int thumbCount = Math.max(1, totalDuration / thumbStep);
        this.thumbSeconds = thumbCount;

        int unitWidth = EditValueUtils.thumbWidth;
        int baseWidth = thumbSize[0] = unitWidth * thumbCount;
        thumbSize[1] = trackHeight;

        int remainder = totalDuration % thumbStep;
        if (remainder > 0) {
            // the last partial thumbnail is taken a bit before the end
            lastFrameTime = totalDuration - (int) (thumbStep * 0.3);
            thumbSize[0] = (int) (baseWidth + remainder * 1.0f / thumbStep * unitWidth);
            frameCount = thumbCount + 1;
        } else {
            frameCount = thumbCount;
        }

        // Thumbnails that fit across the screen, plus one for a partly visible tile.
        visibleCount = CoreUtils.getMetrics().widthPixels / EditValueUtils.thumbWidth + 1;
        backgroundRect.set(getpadding(), topMargin + 2, thumbSize[0] + getpadding(), EditValueUtils.thumbWidth - topMargin - 2);
        // Head and tail widths depend on the new thumbSize, so they are recomputed last.
        updateBounds();
        return thumbSize;
    }

    public void stopAnim() {
        hasSelection = false;
        cancelAnim();
    }

    /**
     * Leaves the selection alone while an auto-scroll loop is running.
     */
    public void refreshIfIdle() {
        if (!autoScrolling) {
            stopAnim();
            invalidate();
        }
    }

    public final void loadThumbs(List list, IThumbNailListener callback) {
        thumbDownHandler.loadScenes(appContext, list, callback);
    }

    /**
     * The selection is cleared first, so an unknown id leaves nothing selected. A known id gets a
     * fresh copy and a slide-in animation.
     */
    public void selectSub(int id) {
        int subIndex = indexOfSub(id);
        SubInfo subInfo = getSubAt(subIndex);
        selectedInfo = null;
        if (subInfo != null) {
            selectedInfo = new SubInfo(subInfo, trackHeight);
            hasSelection = true;
            startAnim(true);
        }
        invalidate();
    }

    /**
     * Starts loading all scenes and redraws whenever the loader reports progress. sceneList must
     * not be empty, because its first scene is read.
     */
    public void setScenes() {
        loadingThumbs = false;

        loadThumbs(sceneList, () -> {
            // Removing before sending collapses bursts of loader callbacks into one pending
            // redraw.
            handler.removeMessages(MSG_LOAD_THUMB);
            handler.sendEmptyMessage(MSG_LOAD_THUMB);
        });

        Scene firstScene = (Scene) sceneList.get(0);
        setScene(firstScene);

        handler.removeMessages(MSG_LOAD_THUMB);
        // One more redraw 500 ms later, in case thumbnails arrived without a callback.
        handler.sendEmptyMessageDelayed(MSG_LOAD_THUMB, 500);
        invalidate();
    }

    /**
     * Does nothing when animations are off or nothing is selected. Otherwise it restarts the
     * shared animator towards the shown state (toSelected true) or the hidden state.
     */
    public final void startAnim(boolean toSelected) {
        if (enableAnim) {
            cancelAnim();
            if (hasSelection) {
                animSelected = toSelected;
                // The animator is created once and reused. Each frame stores the fraction and
                // redraws.
                if (animator == null) {
                    animator = ValueAnimator.ofFloat(0, 1);
                    animator.setDuration(500);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            animFraction = animation.getAnimatedFraction();
                            invalidate();
                        }
                    });
                }
                animator.start();
            }
        }
    }

    public final void cancelAnim() {
        if (animator != null) {
            animator.cancel();
            clearAnimation();
        }
    }

    /**
     * Returns the updated list entry, or null when the id is unknown. The current selection is
     * updated with the same times in either case.
     */
    public SubInfo addSubAt(int id, int start, int end) {
        int subIndex = indexOfSub(id);
        int startPx = timeToPxWithPadding(start);
        int endPx = timeToPxWithPadding(end);

        SubInfo subInfo = null;
        if (subIndex > -1 && subIndex <= subInfos.size() - 1) {
            subInfo = (SubInfo) subInfos.get(subIndex);
            subInfo.setStart(startPx);
            subInfo.setEnd(endPx);
            subInfo.setTimeLine(start, end);
            subInfos.set(subIndex, subInfo);
        }
        if (selectedInfo != null) {
            selectedInfo.setStart(startPx);
            selectedInfo.setEnd(endPx);
            selectedInfo.setTimeLine(start, end);
        }
        invalidate();
        return subInfo;
    }

    /**
     * The long times are cast to int before use.
     */
    public SubInfo updateSubTime(int subId, long from, long to) {
        return addSubAt(subId, (int) from, (int) to);
    }

    /**
     * Returns new SubInfo objects whose times come from the current px edges. Edits to the
     * returned list leave the view's items unchanged.
     */
    public ArrayList<SubInfo> getData() {
        ArrayList<SubInfo> list = new ArrayList<>();
        for (int i = 0; i < subInfos.size(); i++) {
            SubInfo subInfo = (SubInfo) subInfos.get(i);
            SubInfo copy = new SubInfo(pxToTime(subInfo.getStart()), pxToTime(subInfo.getEnd()), subInfo.getId());
            copy.setStart(subInfo.getStart());
            copy.setEnd(subInfo.getEnd());
            copy.setStr(subInfo.getStr());
            list.add(copy);
        }
        return list;
    }

    public int getPressedThumb() {
        return pressedThumb;
    }

    public double getThumbWidth() {
        return thumbSize[0] + 0.0;
    }

    /**
     * Reports times derived from the px edges rather than the stored timeline values.
     */
    public final void notifyTimelineChanged() {
        if (selectedInfo != null) {
            thumbLineListener.onTimeChanged(selectedInfo.getId(), pxToTime(selectedInfo.getStart()), pxToTime(selectedInfo.getEnd()));
        }
    }

    /**
     * Ends a gesture. A held handle reports its final range and is released. In drag mode the
     * item's final range is reported. Otherwise a fast enough swipe flings the scroll parent.
     */
    public final void onTouchEnd() {
        autoScrolling = false;
        longPressPending = false;
        if (thumbPressed) {
            if (pressedThumb != 0) {
                notifyTimelineChanged();
                thumbLineListener.onTouchUp();
                pressedThumb = 0;
            }
        } else {
            boolean started = touchStarted;
            if (started && dragMode) {
                notifyTimelineChanged();
                thumbLineListener.onTouchUp();
            } else if (started) {
                if (velocityTracker != null) {
                    // Velocity in px per second, capped at 8000. For example, a speed of 3000
                    // flings at 6000, while speeds of 50 or less do not fling at all.
                    velocityTracker.computeCurrentVelocity(1000, 8000.0F);
                    float speed = Math.abs(velocityTracker.getXVelocity());
                    if (speed > 50.0F) {
                        // The scroll container is this view's grandparent.
                        HorizontalScrollView parent = (HorizontalScrollView) getParent().getParent();
                        float velocity = Math.min(speed * 2.0F, 8000.0F);
                        if (flingRight) {
                            parent.fling((int) velocity);
                        } else {
                            parent.fling((int) -velocity);
                        }
                    }
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }
        }
        touchStarted = false;
        invalidate();
    }

    public final void cacheThumb(String key, Bitmap bitmap, boolean sendBroadcast) {
        // Stores the bitmap in the shared cache under key.
        ThumbNailCache.getInstance().putBitmap(key, bitmap);
    }

    /**
     * Converts the times to px and shortens the end so it does not pass the next item or the strip
     * end. The new item becomes the selection without an animation.
     */
    public void addSub(int startMillis, int endMillis, String str, int id) {
        int startX = timeToPxWithPadding(startMillis);
        int endX = timeToPxWithPadding(endMillis);
        int maxRight;
        if (repeatEnabled) {
            maxRight = getMaxRight();
        } else {
            // The item excluded from this search is the previous selection, because the new item
            // is not in the list yet.
            maxRight = findNextStart(startX);
        }
        if (endX >= maxRight) {
            endX = maxRight;
        }
        SubInfo subInfo = new SubInfo(startX, endX, trackHeight, str, id);
        // The ms end is capped at totalDuration on its own, apart from the pixel clamp above.
        subInfo.setTimeLine(startMillis, endMillis > totalDuration ? totalDuration : endMillis);
        subInfos.add(subInfo);
        selectedInfo = new SubInfo(subInfo, trackHeight);
        hasSelection = true;
        invalidate();
    }

    public void stopSelect() {
        startAnim(false);
        invalidate();
    }

    /**
     * Queues a snapshot of media at timeMs unless a valid bitmap is cached or a load is already
     * marked as running for the same key.
     */
    public final void loadThumbAsync(MediaObject media, int timeMs, int startTime, int playerTime) {
        String key = getThumbKey(media, timeMs);
        Bitmap cached = getCachedBitmap(key);
        if (cached != null && !cached.isRecycled()) return;

        ThumbInfo info = ThumbNailCache.getInstance().getInfo(key);
        if (info != null && info.loading) return;

        ThumbInfo loadingInfo = new ThumbInfo(null);
        loadingInfo.setLoading(true);

        // priority is the time on the strip. playerPriority is computed from the player's position
        // when possible.
        int priority = timeMs + startTime;
        int playerPriority;
        if (!loadingThumbs && media != null) {
            playerPriority = 0;
            if (playerCallBack != null) {
                int seekTime = Utils.s2ms(Math.abs(media.getTrimStart()));
                int seekOffset = timeMs - seekTime;
                int trimEnd = Utils.s2ms(media.getTrimEnd());
                // Uses the player position when the media has no trim, or when the time lies
                // inside the trim range (with 2 ms of slack). For example, a trim start of 2000, a
                // timeMs of 3000 and a playerTime of 10000 give 11000.
                if ((seekTime == 0 && trimEnd == 0) || (seekOffset >= -2 && seekTime >= 0 && timeMs <= trimEnd)) {
                    playerPriority = playerTime + seekOffset;
                }
            }
        } else {
            playerPriority = priority;
        }

        // The task renders into a new thumbnail-sized bitmap. On success it caches the bitmap and
        // posts a redraw.
        RunnablePriority runnable = new RunnablePriority(priority, timeMs, () -> {
            Bitmap bmp = Bitmap.createBitmap(bitmapHeight, bitmapHeightPx, Bitmap.Config.ARGB_8888);
            if (thumbDownHandler.getSnapshot(getContext(), priority, bmp, useCache)) {
                cacheThumb(key, bmp, !loadingThumbs);
                handler.sendEmptyMessage(MSG_INVALIDATE);
                return;
            }
            // On failure the key is marked as not loading and the bitmap is recycled, so a later
            // draw can queue it again.
            ThumbInfo errorInfo = new ThumbInfo(null);
            errorInfo.setLoading(false);
            ThumbNailCache.getInstance().putInfo(key, errorInfo);
            bmp.recycle();
        }, playerPriority);
        // The loading mark is stored before the task runs, so draws in between do not queue
        // duplicates.
        ThumbNailCache.getInstance().putInfo(key, loadingInfo);
        thumbDownHandler.execute(runnable);
    }

    /**
     * Draws a still image scene by repeating its single thumbnail.
     */
    public final Bitmap drawImageRange(Canvas canvas, MediaObject media, int startTime, int centerX, int sceneIdx, int playerTime) {
        if (media == null) {
            return null;
        }
        int startX = getpadding();
        int totalWidth = getThumbWidthPx();
        int[] sceneRange = getSceneRange(sceneIdx);
        int endX = getThumbsWidth(sceneRange[1]) + getpadding();

        int mod = (int) (sceneRange[0] / (float) totalDuration * totalWidth);
        int recentPx = (int) (totalWidth * ((float) sceneRange[1] / totalDuration));
        int tileCount = recentPx / thumbWidth;
        if ((recentPx - mod) % thumbWidth != 0) {
            tileCount++;
        }

        // After setScene on an image scene, frameTimes holds only 100 ms.
        Integer thumbTime = (Integer) frameTimes.get(0);
        int thumbTimeValue = thumbTime;
        Bitmap loaded = getCachedThumb(media, thumbTime);
        if (loaded == null) {
            loadThumbAsync(media, thumbTimeValue, startTime, playerTime);
            loaded = placeholderBitmap;
        }

        Bitmap lastBmp = null;
        for (int i = 0; i < tileCount && frameTimes.size() > 0; i++) {
            int curStartX = startX + mod;
            if (curStartX >= endX) break;

            bitmapRect.left = curStartX;
            bitmapRect.right = curStartX + thumbWidth;
            if (bitmapRect.right > endX) {
                bitmapRect.right = endX;
            }

            // Only tiles within screenWidth of the scroll position are drawn, but the returned
            // bitmap is kept for every tile.
            boolean isVisible = Math.abs(centerX - bitmapRect.centerX()) < screenWidth;

            if (loaded != null) {
                if (isVisible) {
                    canvas.drawBitmap(loaded, null, bitmapRect, bitmapPaint);
                }
                lastBmp = loaded;
            }
            startX += thumbWidth;
        }
        return lastBmp;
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

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int scrollX;
        try {
            // Falls back to 0 when the grandparent is not a HorizontalScrollView.
            scrollX = ((HorizontalScrollView) getParent().getParent()).getScrollX();
        } catch (Exception e) {
            e.printStackTrace();
            scrollX = 0;
        }
        if (playerCallBack != null) {
            // The player position feeds RunnablePriority so that queued thumbnail tasks can be
            // ordered against playback.
            RunnablePriority.setPlayerProgress(playerCallBack.getPlaybackPosition());
        }

        lastDrawWidth = trackHeight;
        canvas.setDrawFilter(drawFilter);
        canvas.drawRect(backgroundRect, backgroundPaint);
        pixelsPerSecond = Utils.s2ms(ThumbNailUtils.thumbNailScale);

        // Loading pass: frameCount tiles at thumbStep intervals, the last one at lastFrameTime,
        // each clipped to the strip width. Missing tiles are queued with no media.
        if (loadingThumbs) {
            int x = getpadding();
            boolean needLastFrame = totalDuration % thumbStep > 0;
            for (int i = 0; i < frameCount; i++) {
                int timeMs;
                if (needLastFrame && i == frameCount - 1) {
                    timeMs = lastFrameTime;
                } else {
                    timeMs = thumbStep * i;
                }
                String key = getThumbKey(null, timeMs);
                Bitmap bmp = getCachedBitmap(key);
                boolean hasCached = bmp != null && !bmp.isRecycled();

                int right = EditValueUtils.thumbWidth + x;
                Rect rect = new Rect(x, 0, Math.min(right, thumbSize[0]), thumbSize[1]);
                if (hasCached) canvas.drawBitmap(bmp, null, rect, bitmapPaint);
                else loadThumbAsync(null, timeMs, 0, 0);
                x = right;
            }
        } else {
            Bitmap lastBmp = null;
            float lastImageX = 0;
            int startTime = 0;
            int playerTime = 0;

            // Each scene refills frameTimes through setScene before its tiles are drawn. startTime
            // sums the intrinsic durations and playerTime sums the playback durations.
            for (int sceneIdx = 0; sceneIdx < sceneList.size(); sceneIdx++) {
                Scene scene = (Scene) sceneList.get(sceneIdx);
                setScene(scene);

                MediaObject firstMedia = (MediaObject) scene.getAllMedia().get(0);
                if (Utils.isImage(firstMedia)) {
                    lastBmp = drawImageRange(canvas, firstMedia, startTime, scrollX, sceneIdx, playerTime);
                } else {
                    lastBmp = drawSceneThumbs(canvas, firstMedia, startTime, scrollX, sceneIdx, playerTime);
                }
                // bitmapRect still holds the last tile of this scene, so its right edge marks
                // where drawing stopped.
                lastImageX = bitmapRect.right;
                startTime += Utils.s2ms(firstMedia.getIntrinsicDuration());
                playerTime += Utils.s2ms(firstMedia.getDuration());
            }
            // fill the rest of the track with the last drawn thumbnail
            if (lastBmp != null) {
                float endX = (int) (getThumbWidth() + getpadding());
                int mod = (int) (endX - lastImageX);
                int tileCount = mod / thumbWidth;
                if (mod % thumbWidth != 0) tileCount++;
                for (int i = 0; i < tileCount; i++) {
                    RectF rectF = new RectF(lastImageX, bitmapRect.top, Math.min(thumbWidth + lastImageX, endX), bitmapRect.bottom);
                    canvas.drawBitmap(lastBmp, null, rectF, bitmapPaint);
                    lastImageX = rectF.right;
                }
            }
        }

        int subCount = subInfos.size();
        int subColor = getResources().getColor(R.color.theme_color);
        for (int i = 0; i < subCount; i++) {
            SubInfo next = (SubInfo) subInfos.get(i);
            // The selected item is skipped here because it is drawn with its frame below.
            if (hasSelection && selectedInfo != null && selectedInfo.getId() == next.getId()) {
                continue;
            }

            // A thin bar along the top of the item's rect, down to topMargin.
            lineRect.set(next.getRect().left, next.getRect().top + dp6Offset / 6, next.getRect().right, topMargin + dp6Offset / 6);
            boolean inSelection = selectedIds.contains(next.getId());
            if (inSelection) {
                fillPaint.setColor(subColor);
            } else {
                boolean inRange = (next.getTimelinefrom() <= timelinePos && next.getTimelineTo() >= timelinePos) || forceDraw;
                if (inRange) {
                    fillPaint.setColor(subColor);
                } else {
                    fillPaint.setColor(subColor);
                }
            }
            canvas.drawRect(lineRect, fillPaint);
        }

        // The selection slides vertically. When showing, the offset goes from -height to 0. When
        // hiding, it goes from 0 to -height, and at fraction 1 the selection is cleared.
        if (hasSelection) {
            SubInfo selected = selectedInfo;
            if (selected != null) {
                Rect subRect = selected.getRect();
                if (subRect != null) {
                    if (animSelected) {
                        // For example, with a height of 60 and a fraction of 0.5, showing gives
                        // -30.
                        scrollOffset = (int) ((animFraction - 1.0F) * getHeight());
                    } else if (animFraction < 1.0F) {
                        scrollOffset = (int) (-animFraction * getHeight());
                    } else {
                        hasSelection = false;
                        selectedInfo = null;
                        animFraction = 0.0F;
                        // The early return skips the rest of this pass, and the requested redraw
                        // draws the view without a selection.
                        invalidate();
                        return;
                    }

                    // The frame extends half the stroke width beyond the item's edges.
                    int outset = (int) (handleWidth * 0.5);
                    Rect rr = new Rect(subRect.left - outset, subRect.top + outset + dp6Offset, subRect.right + outset, subRect.bottom - outset + scrollOffset);
                    strokePaint.setStrokeWidth(handleWidth);

                    RectF rectF = new RectF();
                    rectF.left = rr.left;
                    rectF.right = rr.right;
                    rectF.top = rr.top;
                    rectF.bottom = rr.bottom;

                    if (showMask) {
                        maskPaint.setAntiAlias(true);
                        maskPaint.setStyle(Paint.Style.FILL);
                        maskPaint.setColor(getResources().getColor(R.color.transparent_blue));
                        canvas.drawRect(rectF, maskPaint);
                    }

                    canvas.drawRect(rectF, strokePaint);

                    // Positions the duration label, at the left while the left handle is held and
                    // at the right otherwise, but only for untitled items whose label fits in the
                    // frame.
                    if (TextUtils.isEmpty(selectedInfo.getStr())) {
                        int duration = pxToTime(selectedInfo.getEnd()) - pxToTime(selectedInfo.getStart());
                        if (duration > 0) {
                            String text = DateTimeUtils.formatDuration(duration) + "S";
                            int width = (int) smallTextPaint.measureText(text) + 25;
                            if (width < rr.right - rr.left) {
                                if (moveItemEnabled && thumbPressed && pressedThumb == LEFT_THUMB) {
                                    textRect.set(rr.left + outset + 5, rr.top + topMargin,
                                            rr.left + width + outset + 5, rr.top + topMargin + textHeight + 10);
                                } else {
                                    textRect.set(rr.right - width - 5 - outset,
                                            rr.top + topMargin, rr.right - 5 - outset, rr.top + topMargin + textHeight + 10);
                                }
                            }
                        }
                    }

                    // Handles are hidden while an overall drag is in progress. Their rects are
                    // kept for hitTestHandle.
                    if ((!needOverall || !touchStarted) && moveItemEnabled) {
                        int handleWidth = leftHandleBitmap.getWidth();
                        int left = rr.left - handleWidth + outset;
                        int top = rr.top - outset;
                        leftHandleRect.set(left, top, left + handleWidth - outset, rr.bottom + outset);
                        canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, null);

                        // The left handle ends at the frame's left edge, and the right one starts
                        // at its right edge.
                        int rightX = rr.width() - outset * 2;
                        rightHandleRect.set(leftHandleRect.left + handleWidth + rightX + outset, leftHandleRect.top, leftHandleRect.right + rightX + handleWidth, leftHandleRect.bottom);
                        canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, null);
                    }
                }
                drawSubText(selectedInfo, canvas);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed with every event so a long press can switch on dragMode.
        gestureDetector.onTouchEvent(event);
        final int action = event.getAction();

        if (needOverall) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
        }

        int scrollDiff = 0;
        int currentX = 0;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The last pointer in the event becomes the tracked one.
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                pointerIndex = event.findPointerIndex(activePointerId);
                touchDownX = event.getX(pointerIndex);
                touchDownY = event.getY(pointerIndex);

                lastRawX = event.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex < 0) break;

                currentX = (int) event.getX(pointerIndex);
                // Finger movement since touchDownX, negated. For example, a finger 30 px right of
                // the down point gives -30. Only the drag-mode branch moves touchDownX during a
                // gesture.
                scrollDiff = -(int) (currentX - touchDownX);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                performClick();
                // Without editing, a gesture ends here, since the second switch is skipped.
                if (!canTouch || !hasSelection) {
                    onTouchEnd();
                }
                break;

            default:
                break;
        }

        if (canTouch && hasSelection) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (null != thumbLineListener) {
                        thumbLineListener.onDown();
                    }

                    autoScrollAllowed = true;
                    autoScrolling = false;
                    dragMode = false;
                    dragging = false;
                    dragOffset = 0;
                    firstMove = true;
                    touchStarted = false;

                    // stop any running fling
                    scrollView.fling(0);

                    detectPressedThumb(touchDownX, touchDownY);

                    boolean pending = false;
                    if (hasSelection && needOverall && null != selectedInfo) {
                        if ((selectedInfo.getStart() < touchDownX && selectedInfo.getEnd() > touchDownX)
                                || pressedThumb == LEFT_THUMB || pressedThumb == RIGHT_THUMB) {
                            pending = true;
                        }
                    }
                    longPressPending = pending;

                    // Touching inside the selection with needOverall marks a possible overall drag
                    // and consumes the event.
                    if (!thumbPressed && needOverall) {
                        if (null != selectedInfo && touchDownX < selectedInfo.getEnd() && touchDownX > selectedInfo.getStart()) {
                            touchStarted = true;
                            return true;
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onTouchEnd();
                    thumbPressed = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The tracked pointer is gone.
                    if (pointerIndex < 0) {
                        return false;
                    }

                    // For example, with a trackWidth of 1000 and a handleOffset of 200, the left
                    // zone is below raw x 500 and the right zone above 900.
                    float edgeWidth = edgeRatio * trackWidth;
                    float autoScrollZoneLeft = edgeWidth + handleOffset;
                    float autoScrollZoneRight = trackWidth * 0.7F + handleOffset;
                    float rawTouchX = (int) event.getRawX();

                    if (!thumbPressed) {
                        if (touchStarted) {
                            if (!dragMode) {
                                if (moveListener != null) {
                                    moveListener.onMove();
                                }
                                // Before a long press, a move of 150 px or more turns the gesture
                                // into scrolling. From then on onLongPress cannot enable dragMode.
                                if (!dragging) {
                                    if (Math.abs(scrollDiff) >= 150) {
                                        dragging = true;
                                        dragMode = false;
                                        return false;
                                    }
                                    dragging = false;
                                }
                            }

                            if (dragMode) {
                                int subIdx = indexOfSub(selectedInfo.getId());
                                SubInfo sub = getSubAt(subIdx);
                                if (sub != null) {
                                    float rawX = (int) event.getRawX();
                                    float deltaX = rawX - lastRawX;

                                    float touchX = event.getX(pointerIndex);
                                    float touchY = event.getY(pointerIndex);

                                    // Both edge zones start the scrollRightStep loop, which moves
                                    // the whole item. The sign of scrollSpeed sets the direction.
                                    // For example, a raw x of 400 in the zone above gives -0.1.
                                    if (rawX < autoScrollZoneLeft) {
                                        autoScrolling = true;
                                        scrollSpeed = -(Math.min(autoScrollZoneLeft - rawX, edgeWidth) / trackWidth);
                                        if (!scrollRunning) {
                                            scrollRunning = true;
                                            scrollRightStep();
                                        }
                                    } else if (rawX > autoScrollZoneRight) {
                                        scrollSpeed = (rawX - autoScrollZoneRight) / trackWidth;
                                        autoScrolling = true;
                                        if (!scrollRunning) {
                                            scrollRunning = true;
                                            scrollRightStep();
                                        }
                                    } else {
                                        scrollSpeed = 0;
                                        autoScrolling = false;

                                        // Shifts the item by the raw finger delta, keeping its
                                        // length and clamping to the strip. For example, an item
                                        // from 100 to 200 moved by -150 with a padding of 50 lands
                                        // at 50 to 150.
                                        if (deltaX != 0.0F) {
                                            int start = 0;
                                            int end;
                                            int size = sub.getEnd() - sub.getStart();

                                            if (deltaX > 0.0F) {
                                                end = (int) Math.min(sub.getEnd() + deltaX, getMaxRight());
                                                start = end - size;
                                            } else if (deltaX < 0.0F) {
                                                start = (int) Math.max(getpadding(), sub.getStart() + deltaX);
                                                end = start + size;
                                            } else {
                                                end = 0;
                                            }

                                            sub.setStart(start);
                                            sub.setEnd(end);
                                            int from = pxToTime(start);
                                            int to = pxToTime(end);
                                            sub.setTimeLine(from, to);
                                            subInfos.set(subIdx, sub);

                                            selectedInfo.setStart(start);
                                            selectedInfo.setEnd(end);
                                            selectedInfo.setTimeLine(from, to);
                                        }
                                    }

                                    notifyTimelineChanged();
                                    invalidate();
                                    // The reference points advance every step, so each move
                                    // applies only the new delta.
                                    lastRawX = rawX;
                                    touchDownX = touchX;
                                    touchDownY = touchY;
                                }
                            } else if (dragging) {
                                HorizontalScrollView scrollParent = (HorizontalScrollView) getParent().getParent();
                                scrollParent.scrollBy(scrollDiff, 0);
                                // A zero diff keeps the previous direction.
                                if (scrollDiff > 0 || (scrollDiff >= 0 && flingRight)) {
                                    flingRight = true;
                                } else {
                                    flingRight = false;
                                }
                                return false;
                            }
                            return true;
                        }
                        // A touch outside the selection scrolls the parent instead.
                        HorizontalScrollView scrollParent = (HorizontalScrollView) getParent().getParent();
                        scrollParent.smoothScrollBy(scrollDiff, 0);
                        return false;
                    }

                    // a handle is being dragged
                    if (null != scrollView && selectedInfo != null) {
                        // Holding a handle sets the auto-scroll state from the edge zones. Any
                        // other case switches auto-scroll off.
                        if (LEFT_THUMB == pressedThumb || RIGHT_THUMB == pressedThumb) {
                            dragging = true;
                            if (rawTouchX < autoScrollZoneLeft) {
                                autoScrolling = true;
                                scrollSpeed = -(Math.min(autoScrollZoneLeft - rawTouchX, edgeWidth) / trackWidth);
                            } else if (rawTouchX > autoScrollZoneRight) {
                                autoScrolling = true;
                                scrollSpeed = (rawTouchX - autoScrollZoneRight) / trackWidth;
                            } else {
                                autoScrolling = false;
                            }
                            lastRawX = rawTouchX;
                        } else {
                            autoScrolling = false;
                        }
                    } else {
                        autoScrolling = false;
                    }

                    // In an edge zone the scrollLeftStep loop resizes the held edge. Otherwise the
                    // edge follows the finger through moveSelected.
                    if (autoScrolling && autoScrollAllowed) {
                        if (!scrollRunning) {
                            scrollRunning = true;
                            scrollLeftStep();
                        }
                    } else if (Math.abs(scrollDiff) > 0) {
                        thumbPressed = moveSelected(currentX);
                    }

                    if (thumbPressed) {
                        notifyTimelineChanged();
                        invalidate();
                    }
                    break;

                default:
                    thumbPressed = false;
                    break;
            }

            // The event is consumed only while a handle drag is active.
            return thumbPressed;
        }
        HorizontalScrollView parent = (HorizontalScrollView) getParent().getParent();
        if (scrollDiff != 0) {
            parent.smoothScrollBy(scrollDiff, 0);
        }
        return false;
    }

    /**
     * Draws the item text centred in its box. Text that fits at sp_14 goes on one line; otherwise
     * it is drawn at sp_12 on two rows at one third and two thirds of lastDrawWidth. fontMetrics
     * is taken at sp_14 and is used for both layouts.
     */
    public final void drawSubText(SubInfo subInfo, Canvas canvas) {
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_14));
        int textWidth = (int) textPaint.measureText(subInfo.getStr());
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int boxWidth = subInfo.getEnd() - subInfo.getStart();

        if (textWidth > boxWidth) {
            // too wide: smaller font, cut to fit and split into two lines
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_12));
            textWidth = (int) textPaint.measureText(subInfo.getStr());
            String text = subInfo.getStr();

            // Text wider than twice the box is cut to the number of wide glyphs that fit in twice
            // the box width. For example, a 100 px box and a 20 px glyph allow 10 characters.
            if ((boxWidth * 2) < textWidth) {
                int maxChars = (boxWidth * 2) / (int) textPaint.measureText("串");
                if (maxChars > text.length()) {
                    maxChars = text.length() - 1;
                }
                try {
                    text = text.substring(0, maxChars);
                } catch (Exception e) {
                    e.printStackTrace();
                    text = subInfo.getStr();
                }
            }

            // Splits the text at half its length, so the second row gets any extra character. For
            // example, 7 characters become rows of 3 and 4.
            int halfLen = text.length() / 2;
            int baseline;
            for (int i = 0; i < 2; i++) {
                String segment;
                if (i == 1) {
                    segment = text.substring(i * halfLen);
                } else {
                    segment = text.substring(i * halfLen, (i + 1) * halfLen);
                }
                int textX = subInfo.getStart() + ((subInfo.getEnd() - subInfo.getStart() - (int) textPaint.measureText(segment)) / 2);
                baseline = (int) ((lastDrawWidth * (i + 1)) / 3 + Math.abs(fontMetrics.ascent) / 2.0f) - (int) Math.abs(fontMetrics.descent) + scrollOffset;
                canvas.drawText(segment, textX, baseline, textPaint);
            }
        } else {
            int textX = subInfo.getStart() + (boxWidth - textWidth) / 2;
            int textY = (int) ((lastDrawWidth / 2) + Math.abs(fontMetrics.ascent) / 2.0f) - (int) Math.abs(fontMetrics.descent) / 2 + scrollOffset;
            canvas.drawText(subInfo.getStr(), textX, textY, textPaint);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Draws the thumbnails of a video scene within its trim range.
     */
    public final Bitmap drawSceneThumbs(Canvas canvas, MediaObject media, int startTime, int centerX, int sceneIdx, int playerTime) {
        if (media == null) return null;

        int mediaStart = Utils.s2ms(media.getTrimStart());
        int mediaDur = Utils.s2ms(media.getIntrinsicDuration());
        int startX = getpadding();
        int[] sceneRange = getSceneRange(sceneIdx);
        int endX = getThumbsWidth(sceneRange[1]) + getpadding();

        int lastTimeIdx = frameTimes.size() - 1;
        int mediaEnd = MiscUtils.s2ms(media.getTrimEnd());
        int mod = (int) (getThumbWidthPx() * ((float) sceneRange[0] / totalDuration));
        int threshold = (int) (pixelsPerSecond * media.getSpeed());
        float speed = media.getSpeed();
        // For example, 3 frame times at speed 1 with a scale of 1 give 3 loop steps.
        int loopCount = (int) (frameTimes.size() / speed / ThumbNailUtils.thumbNailScale);
        Bitmap lastBmp = null;

        for (int i = 0; i < loopCount; i++) {
            // Candidate time i steps in, plus 100 ms, rounded down to 100 ms.
            int nTime = i * threshold + baseThumbWidth;
            nTime = alignTo100(nTime);
            if (mediaStart > nTime || (mediaEnd > 0 && nTime > mediaEnd)) continue;

            // Within the last second of the media, the tile uses the last frame time from
            // setScene.
            if (mediaDur - nTime < 1000) nTime = (Integer) frameTimes.get(lastTimeIdx);
            int curStartX = startX + mod;
            if (curStartX >= endX) break;

            bitmapRect.left = curStartX;
            bitmapRect.right = curStartX + thumbWidth;
            if (bitmapRect.right > endX) bitmapRect.right = endX;

            Bitmap loaded = getCachedThumb(media, nTime);
            // The first tile is always drawn, whatever its distance from the scroll position.
            boolean isVisible = Math.abs(centerX - bitmapRect.centerX()) < screenWidth || i == 0;
            if (loaded == null) {
                loadThumbAsync(media, nTime, startTime, playerTime);
                // While loading, the tile shows the scene's first cached thumbnail, or the
                // placeholder if that one is missing too.
                loaded = getCachedThumb(media, alignTo100(baseThumbWidth));
                if (loaded == null || loaded.isRecycled()) loaded = placeholderBitmap;
            }

            if (loaded != null) {
                if (isVisible) canvas.drawBitmap(loaded, null, bitmapRect, bitmapPaint);
                lastBmp = loaded;
            }
            startX += thumbWidth;
        }
        return lastBmp;
    }

    /**
     * Uses the handle rects from the last draw. The left handle is checked first, so it wins where
     * the two rects overlap.
     */
    public final int hitTestHandle(float x, float y) {
        if (selectedInfo != null) {
            boolean left = leftHandleRect.contains((int) x, (int) y);
            boolean right = rightHandleRect.contains((int) x, (int) y);

            if (left) {
                return LEFT_THUMB;
            }
            if (right) {
                return RIGHT_THUMB;
            }
        }
        return 0;
    }

    /**
     * Integer division rounds down to a multiple of 100, so 1250 becomes 1200.
     */
    public final int alignTo100(int ms) {
        return (ms / 100) * 100;
    }

    public void setCallBack(IPlayerCallBack callBack) {
        this.playerCallBack = callBack;
    }

    public void setCantouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /**
     * Stores the playback position in ms and redraws.
     */
    public void setDuration(int position) {
        this.timelinePos = position;
        invalidate();
    }

    public void setEnableAnim(boolean flag) {
        this.enableAnim = flag;
    }

    public void setEnableRepeat(boolean valid) {
        repeatEnabled = valid;
    }

    public void setMask(boolean flag) {
        this.showMask = flag;
        invalidate();
    }

    public void setMoveItem(boolean isMovable) {
        this.moveItemEnabled = isMovable;
    }

    public void setNeedOverall(boolean needOverall) {
        this.needOverall = needOverall;
    }

    /**
     * Keeps the given list itself, so later changes by the caller show up on the next draw.
     */
    public void setSceneList(List<Scene> list) {
        this.sceneList = list;
        invalidate();
    }

    public void setScrollView(TimelineHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setSubtitleThumbNailListener(IThumbLineListener thuber) {
        this.thumbLineListener = thuber;
    }

    public final Bitmap getCachedThumb(MediaObject media, Integer timeMs) {
        return getCachedBitmap(getThumbKey(media, timeMs));
    }

    public final Bitmap getCachedBitmap(String key) {
        return ThumbNailCache.getInstance().getBitmap(key);
    }

    /**
     * Returns the selection's times when there is one, whatever the id. Otherwise it converts the
     * item's rect edges to ms, and returns null for an unknown id or on any exception.
     */
    public int[] getSubRange(int id) {
        try {
            SubInfo currentSelected = selectedInfo;
            if (currentSelected != null) {
                return new int[]{pxToTime(currentSelected.getStart()), pxToTime(selectedInfo.getEnd())};
            }
            SubInfo info = getSubAt(indexOfSub(id));
            if (info == null) {
                return null;
            }
            int[] subRange = new int[2];
            Rect rect = info.getRect();
            subRange[0] = pxToTime(rect.left);
            subRange[1] = pxToTime(rect.right);
            return subRange;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same width rule as measureSize for any duration, without touching thumbSize. It still
     * overwrites lastFrameTime, computed from totalDuration.
     */
    public final int getThumbsWidth(int totalTimeMs) {
        // For example, with a step of 1000 and a unit width of 100, 2500 ms gives 250 px.
        int duration = Math.max(100, totalTimeMs);
        int step = (int) (ThumbNailUtils.thumbNailScale * 1000.0f);
        int count = Math.max(1, duration / step);
        int unitWidth = EditValueUtils.thumbWidth;
        int width = count * unitWidth;
        int remainder = duration % step;
        if (remainder > 0) {
            lastFrameTime = totalDuration - (int) (step * 0.3);
            return (int) (width + remainder * 1.0f / step * unitWidth);
        }
        return width;
    }

    /**
     * Linear search by id that returns the first match, or -1 when none matches.
     */
    public final synchronized int indexOfSub(int trackId) {
        for (int i = 0, n = subInfos.size(); i < n; i++) {
            int existingId = ((SubInfo) subInfos.get(i)).getId();
            if (trackId == existingId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Start and end time of the scene at index, clamped to the scene list.
     */
    public final int[] getSceneRange(int index) {
        index = Math.max(0, Math.min(index, sceneList.size() - 1));
        int startTime = 0;
        for (int i = 0; i < index; i++) {
            int dur = Utils.s2ms(((Scene) sceneList.get(i)).getDuration());
            startTime += dur;
        }
        int scenePos = Utils.s2ms(((Scene) sceneList.get(index)).getDuration());
        int endTime = scenePos + startTime;
        return new int[]{startTime, endTime};
    }

    public final SubInfo getSubAt(int index) {
        // Returns null for any index outside the list, including -1 from indexOfSub.
        if (index >= 0 && index <= subInfos.size() - 1) {
            return (SubInfo) subInfos.get(index);
        }
        return null;
    }

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // Long presses outside a pending selection leave drag mode off.
            if (!longPressPending) {
                dragMode = false;
                return;
            }
            // A long press before any scroll drag starts drag mode and gives a 50 ms vibration.
            if (!dragging) {
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(50L);
                }
                dragMode = true;
                invalidate();
                return;
            }
            dragMode = false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * Called on each move inside the selection before drag mode starts.
     */
    public interface OnMoveThumbLineListener {
        void onMove();
    }

    /**
     * Set while an existing item is being edited (OSDToolFragment).
     */
    public boolean isEditing;

    /**
     * The strip of a lite tool's small layout (its fragment's smallFunction).
     */
    public boolean smallMode;

    public void enableSmallMode() {
        smallMode = true;
    }

    /**
     * The times (ms) of the item with this id, {start, end}; null when there is none.
     */
    public int[] getRange(int id) {
        // Reads the stored millisecond times rather than converting the px edges as getSubRange
        // does.
        SubInfo info = getSubAt(indexOfSub(id));
        return info == null ? null : new int[]{info.getTimelinefrom(), info.getTimelineTo()};
    }
}
