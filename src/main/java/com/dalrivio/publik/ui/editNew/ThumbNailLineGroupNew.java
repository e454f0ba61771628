/*
 * Lays out one ThumbNailLineItemNew child per Scene in a horizontal row, starting half a screen in
 * from the left, and turns touches into selecting, trimming or reordering those clips. On
 * ACTION_DOWN, recordPress resets the gesture state and pickTouchMode decides whether the press
 * hit the left or right trim handle. Moves go through handleTouchMove, which starts the drag, runs
 * an edge auto-scroll Handler, and calls updateDrag to rewrite the selected scene's media range or
 * duration. A long press from the GestureDetector enters sort mode, and ACTION_UP runs
 * finishTouch, which commits the reorder or trim. The OnThumbNailListener supplies the scene list
 * and scroll view and receives every callback; onTouchEvent ignores input until setListener has
 * provided one.
 */
package com.dalrivio.publik.ui.editNew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.PreviewPositionListener;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.utils.EditValueUtils;
import com.dalrivio.publik.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类说明
 * 视频时间轴
 */

public class ThumbNailLineGroupNew extends ViewGroup implements PreviewPositionListener {
    private Context context;
    private Paint strokePaint;
    private Paint borderPaint;
    //左右的拖动手柄
    private final RectF leftRect = new RectF();
    private final RectF rightRect = new RectF();
    //item集合
    private final ArrayList<ThumbNailLineItemNew> items = new ArrayList<>();

    //item的宽高集合
    private final ArrayList<RectF> itemRects = new ArrayList<>();
    //关闭音乐图标的宽）
    private int muteIconWidth = 0;
    //关闭音乐Rect
    private final Rect tempRect = new Rect();
    /**
     * Hit area for the mute toggle; a tap inside it flips mute, pushes the new value to every item
     * through setMute and reports it through onMute.
     */
    private final Rect muteRect = new Rect();
    //当前选中的item
    private int selectedIndex = -1;
    private final RectF tempRectF = new RectF();
    private Paint audioBackgroundPaint;
    //文字画笔
    private Paint labelPaint;
    //声音有/无的文字
    private String openAudioText, closeAudioText;
    //添加图标的宽高
    private int addIconWidth, addIconHeight;
    private final RectF tempRectF2 = new RectF();
    /**
     * Holds one rect per item, created in setSceneList alongside itemRects. onSingleTapConfirmed
     * tests transitionRects.get(i) before itemRects.get(i), so a tap that lands in both opens the
     * transition instead of selecting the clip.
     */
    private final ArrayList<RectF> transitionRects = new ArrayList<>();
    private final RectF unusedRectF = new RectF();
    private int margin;
    //塞进scrollView中后的宽高
    private int measureSpecWidth;
    /**
     * Starts from EditValueUtils.c in init, then onMeasure replaces it with the tallest child's
     * measured height; onLayout uses it as the bottom of every child.
     */
    private int itemHeight;
    /**
     * When true, onTouchEvent drops all input and onDown returns false; hideAll and setHideHandle
     * set it.
     */
    private boolean hideHandle = false;
    //左右拖动时小手的图标
    private Bitmap handleLeftBitmap, handleRightBitmap;
    //静音开关图标
    private Bitmap muteOnBitmap, muteOffBitmap;
    //关闭和打开的过渡时的图标
    private Bitmap transitionAddBitmap, transitionOnBitmap;
    //增加音乐的那个图标
    private Bitmap addMusicBitmap;
    /**
     * A tap inside this rect calls listener.onClickCover and consumes the tap.
     */
    private final RectF coverRect = new RectF();
    private final Rect unusedRect = new Rect();
    private String coverText;
    private TextPaint coverTextPaint;
    /**
     * Measured once in init from coverText with coverTextPaint, because neither the text nor the
     * paint changes later.
     */
    private final RectF coverTextBounds = new RectF();
    //画片尾tips的Rect
    private final RectF endingRect = new RectF();
    /**
     * Matching tap area is endingRect, which calls listener.onEnding.
     */
    private String endingText;

    /**
     * Snap points for right-edge trimming. They are refreshed from listener.getTimeList() on every
     * ACTION_DOWN and can also be replaced through setTimeList; updateDrag subtracts
     * getSceneRange(selectedIndex)[0] / 1000f from each one so it can be compared with the clip's
     * own trim end or duration.
     */
    private final ArrayList<Float> timeList = new ArrayList<>();
    /**
     * Width scaled in init to equal EditValueUtils.b, with the height scaled by the same factor.
     */
    private Bitmap placeholderBitmap;
    private final RectF unusedRectF2 = new RectF();
    private final RectF unusedRectF3 = new RectF();
    //手势监听事件
    private GestureDetector gestureDetector;

    /**
     * 时间轴的监听
     */
    private OnThumbNailListener listener;
    /**
     * Increments once per loaded thumbnail until it reaches 50000 and is passed as the refresh
     * argument to updateTimeline, so each load pass carries a larger number than the one before
     * it.
     */
    private int refreshCount = 2;
    //为true时不响应触摸
    private boolean base = false;

    /**
     * Both constructors run init, so the bitmaps, paints and gesture detector exist before the
     * first measure or touch.
     */
    public ThumbNailLineGroupNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThumbNailLineGroupNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Decodes every bitmap and reads every string once, then derives the cached sizes from them.
     * addIconWidth/addIconHeight come from the transition-add bitmap and muteIconWidth from the
     * enabled-mute bitmap, so replacing those drawables changes the layout sizes that depend on
     * them.
     */
    private void init(Context context) {
        this.margin = CoreUtils.dpToPixel( 10);
        this.context = context;
        screenWidth = CoreUtils.getMetrics(context).widthPixels;
        // Only a default: onMeasure overwrites itemHeight with the tallest child's height on the
        // first measure pass.
        itemHeight = EditValueUtils.c;

        //转场图标
        transitionAddBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_transition_add);
        transitionOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_transition_on);
        addMusicBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_add_music);

        // The add-icon size is taken from the transition-add bitmap, not from the add-music
        // bitmap.
        addIconWidth = transitionAddBitmap.getWidth();
        addIconHeight = transitionAddBitmap.getHeight();

        //关闭静音
        muteOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_enable_mute);
        muteOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_unable_mute);
        muteIconWidth = muteOnBitmap.getWidth();

        openAudioText = getResources().getString(R.string.vepub_open_audio);
        closeAudioText = getResources().getString(R.string.vepub_close_audio);

        //左右拖动小手
        handleLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_hand_left);
        handleRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_hand_right);

        // Rescales the placeholder so its width equals EditValueUtils.b: for a 200-px-wide source
        // and a b of 100, scale is 0.5 and the result is 100 px wide, with the height halved too.
        Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_placeholder);
        float scale = (float) (EditValueUtils.b * 1f / tempBitmap.getWidth());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        placeholderBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, false);
        // Only the scaled copy is kept, so the decoded source is recycled right away to free its
        // pixels.
        if (!tempBitmap.isRecycled()) {
            tempBitmap.recycle();
        }

        audioBackgroundPaint = new Paint();
        audioBackgroundPaint.setAntiAlias(true);
        audioBackgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.vepub_bg_audio));
        audioBackgroundPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(4);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.white));
        strokePaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(6);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.vepub_bg_color_20));
        borderPaint.setStyle(Paint.Style.STROKE);

        //时间轴的画笔
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        // The time-axis labels are 8 dp; cover text below uses 10 dp and is centred rather than
        // left-aligned.
        labelPaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        labelPaint.setStyle(Paint.Style.FILL);
        coverTextPaint = new TextPaint();
        coverTextPaint.setAntiAlias(true);
        coverTextPaint.setTextAlign(Paint.Align.CENTER);
        coverTextPaint.setColor(Color.WHITE);
        coverTextPaint.setTextSize(CoreUtils.dip2px(this.context, 10));
        coverText = this.context.getString(R.string.vepub_setting_cover);
        Rect coverTextRect = new Rect();
        coverTextPaint.getTextBounds(coverText, 0, coverText.length(), coverTextRect);
        coverTextBounds.set(coverTextRect);
        endingText = this.context.getString(R.string.add_ending);
        //时间轴的文字的高度
        Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        // textOffset is the shift from a line's vertical centre to its baseline. With top = -20
        // and bottom = 5 it is (5 + 20) / 2 - 5 = 7.5, so text drawn at centerY + 7.5 is centred
        // vertically.
        textOffset = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        if (listener != null) {
            listener.attach(this);
        }
        // The detector's listener is the inner MyGestureDetector, which handles the long press
        // that starts sorting and the single taps that select items, transitions, mute, cover and
        // ending.
        gestureDetector = new GestureDetector(this.context, new MyGestureDetector());
    }

    /**
     * Read from the display metrics in init and replaceable through setScreenWidth; it sets the
     * half-screen lead-in, the extra measured width and the auto-scroll zones in the outer fifths.
     */
    private int screenWidth;
    private float textOffset;
    //所有子view的宽度之和
    private int contentWidth;

    /**
     * Sums the children's measured widths and adds one screenWidth, so half a screen of empty
     * space sits before the first clip and after the last, and each can be scrolled to the centre
     * line. For three 300-px children on a 1080-px screen the width is 900 + 1080 = 1980. During a
     * left trim the width also grows by dragOffset and trimLeftLength, and during a right trim by
     * trimRightLength, so the scroll view has room for the clip while it stretches.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureSpecWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        int width = 0;
        int height = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int measuredWidth = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();
            width += measuredWidth;
            height = Math.max(height, measuredHeight);
        }
        contentWidth = width;
        width += screenWidth;
        itemHeight = height;
        // A left trim moves the first clip's start by dragOffset in onLayout, so the measured
        // width has to include that shift as well as the reserved trimLeftLength.
        if (touchMode == TOUCH_LEFT) {
            width += dragOffset;
            width += trimLeftLength;
        } else if (touchMode == TOUCH_RIGHT) {
            width += trimRightLength;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * touchMode values: 0 is idle (touchModeInit) and is also the "pressed, not yet classified"
     * value recordPress writes as TOUCH_LEFT - 1. TOUCH_LEFT and TOUCH_RIGHT are handle trims and
     * TOUCH_SORT is long-press reordering.
     */
    private static final int TOUCH_LEFT = 1;
    private static final int TOUCH_RIGHT = 2;
    private static final int TOUCH_SORT = 3;
    private int touchModeInit = 0;
    private int touchMode = touchModeInit;
    private float touchDownX, touchDownY;
    /**
     * Horizontal offset in pixels of the dragged handle from where it started. updateDrag rewrites
     * it from the clamped trim values, so it stops growing once the clip hits a limit.
     */
    private float dragOffset = 0;
    /**
     * After a snap, snapEnabled stays false until dragOffset moves more than 10 px away from
     * lastSnapOffset, so the handle can be pulled off a snap point without snapping straight back.
     */
    private boolean snapEnabled = true;
    private float lastSnapOffset = 0;
    /**
     * Holds the thumbnails of the sortable items while sort mode is active; swapSortItem reorders
     * it. A non-empty list means a sort is in progress, which is what clearSort and onTouchEvent
     * check.
     */
    private final ArrayList<Bitmap> dragItems = new ArrayList<>();
    private final Rect unusedRect2 = new Rect();
    private float lastTouchX = 0;
    //用来判断拖动的时候，移动item的位置
    private int originalIndex = 0;
    //点击事件选中的view
    private int touchIndex = -100;
    /**
     * Time of the press, reused in handleTouchMove as the start of the centre-line hold, which is
     * released after 2000 ms.
     */
    private long pressTime = 0;
    /**
     * False only while a left trim has re-anchored during auto-scroll and dragOffset has not yet
     * passed anchorDelta; see updateDrag.
     */
    private boolean autoScrollDone = false;
    private float anchorDelta = 0;
    /**
     * Set from the finger's position in the outer fifths of the screen. For trims it ranges from
     * about -1 to 1; for sorting it is exactly -1, 0 or 1. The Handler multiplies it by 50.
     */
    private float autoScrollSpeed = 0;
    private boolean autoScrolling = false;
    /**
     * Extra width reserved by startDrag for a left trim. onMeasure adds it, and finishTouch
     * scrolls back by it when the trim ends.
     */
    private float trimLeftLength = 0;
    private int trimRightLength = 0;
    /**
     * Scroll position captured at ACTION_DOWN, rebased when a left-trim auto-scroll starts.
     * updateDrag and stopAutoScroll compute scroll targets from it.
     */
    private int scrollStartX = 0;
    /**
     * Raw screen-X travel since ACTION_DOWN. Subtracting it from scroll targets cancels the part
     * of the finger movement that the scroll itself produced.
     */
    private float dragDistance = 0;
    private float rawDownX = 0;
    /**
     * Set when a long press selects an item while nothing was selected. finishTouch then clears
     * the selection again and reports -1 through onScene, so a sort does not leave a clip
     * selected.
     */
    private boolean selectionPending = false;
    /**
     * Becomes true once the finger has moved more than 10 px in x. Until then autoScrollSpeed is
     * forced to 0, so a press that starts near a screen edge does not scroll at once.
     */
    private boolean hasMoved = false;

    private boolean pendingLongPress = false;
    /**
     * Right edge of the selected clip, frozen by startDrag for a left trim. onLayout lays the clip
     * out to this edge so only its left side moves; 0 means not frozen.
     */
    private float lastItemRight = 0;
    //拖动前的媒体副本
    private MediaObject draggedMedia;
    //当前选中片段在时间轴上的起始时间
    private int startTime = 0;

    /**
     * Handle position from the previous move. It is used to detect the move on which the handle
     * first comes within 30 px of the screen centre.
     */
    private float previousRawX = 0f;
    /**
     * Distance from the finger to the handle edge at press time. Subtracting it keeps newRight on
     * the clip edge rather than on the finger.
     */
    private float grabOffset;

    /**
     * True while the dragged edge is held on the screen's centre line after a snap there.
     */
    private boolean edgeHold = false;

    /**
     * True from ACTION_UP until the next ACTION_DOWN; onLongPress returns early when it is set, so
     * a late long-press callback cannot start a sort.
     */
    private boolean touchReleased = true;

    private ImageView keyframeButton;

    private int keyframeOnResource;
    private int keyframeOffResource;

    /**
     * Passed to every item in setSceneList as its keyframe callback. It swaps the external
     * button's background between the on and off resources and does nothing until setBtnKeyframe
     * has supplied a button.
     */
    private void setKeyframe(boolean check) {
        if (keyframeButton != null) {
            keyframeButton.setBackgroundResource(check ? keyframeOnResource : keyframeOffResource);
        }
    }

    /**
     * startDrag hides keyframe markers on every item while a trim is in progress, and finishTouch
     * shows them again.
     */
    private void setHideKeyframe(boolean hide) {
        for (ThumbNailLineItemNew item : items) {
            item.setHideKeyframe(hide);
        }
    }

    public void setBtnKeyframe(ImageView view) {
        this.keyframeButton = view;
    }

    /**
     * Hands the whole scene list to ThumbNailDownUtils with onThumbnailLoaded as the callback, so
     * each finished thumbnail triggers updateTimeline.
     */
    private void setThumbNail(List<Scene> list) {
        //为scene提取缩略图
        ThumbNailDownUtils.getInstance().loadThumbnails(context, list, this::onThumbnailLoaded);
    }

    /**
     * Gives 40 ms of haptic feedback, using VibrationEffect on API 26 and later and the older call
     * below that. Every path also clears autoScrolling, so a snap or centre-line hit that vibrates
     * also stops the auto-scroll loop in autoScrollHandler.
     */
    private void vibrate() {
        final Vibrator vibrate = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrate == null) {
            autoScrolling = false;
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrate.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrate.vibrate(40);
        }
        autoScrolling = false;
    }

    /**
     * Resets all per-gesture state at ACTION_DOWN. listener.getScroll() must not be null here
     * because its scroll position becomes scrollStartX.
     */
    private void recordPress(MotionEvent motionEvent) {
        // TOUCH_LEFT - 1 is 0, the same value as touchModeInit, which handleTouchMove treats as
        // "pressed but not yet on a handle".
        touchMode = TOUCH_LEFT - 1;
        touchDownX = motionEvent.getX();
        touchDownY = motionEvent.getY();
        originalIndex = selectedIndex;
        touchIndex = -100;
        trimLeftLength = 0;
        pressTime = System.currentTimeMillis();
        selectionPending = false;
        hasMoved = false;
        scrollStartX = listener.getScroll().getScrollX();
        dragOffset = 0;
        dragDistance = 0;
        autoScrolling = false;
        rawDownX = motionEvent.getRawX();
        pendingLongPress = false;
        lastItemRight = 0;
        trimRightLength = 0;
        anchorDelta = 0;
        previousRawX = motionEvent.getRawX();
        edgeHold = false;
        dragging = false;
        // Must come last because pickTouchMode reads touchDownX, touchDownY and selectedIndex,
        // which are set above.
        pickTouchMode();
    }

    /**
     * 是否是选中视频之后的拖拽(防误触)
     */
    private boolean dragging = false;
    //是否是拉伸时候来的长按
    private boolean longPressActive = false;

    /**
     * Returns true when this move event should be consumed. The first move past touch slop calls
     * startDrag. After that, trim modes compute the auto-scroll speed, centre-line hold and
     * dragOffset, sort mode swaps items, and an unclassified press asks the scroll view to take
     * over.
     */
    private boolean handleTouchMove(MotionEvent event) {
        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Checked once per gesture, because dragging stays true after the first move that exceeds
        // the slop in either axis.
        if (!dragging && (Math.abs(event.getX() - touchDownX) > touchSlop || Math.abs(event.getY() - touchDownY) > touchSlop)) {
            if (touchMode == TOUCH_LEFT || touchMode == TOUCH_RIGHT || touchMode == TOUCH_SORT) {
                resetDragState(true);
            }
            // startDrag returns true only when listener.onLongBegin accepted the trim. In that
            // case this move is consumed and longPressActive makes onTouchEvent ignore the rest of
            // the gesture.
            boolean startDrag = startDrag();
            dragging = true;
            if (startDrag) {
                return true;
            }
        }

        if (touchMode == TOUCH_LEFT || touchMode == TOUCH_RIGHT) {
            if (dragging) {
                // The outer fifths of the screen are auto-scroll zones. On a 1080-px screen a raw
                // X of 1000 gives (1000 - 864) / 216 ≈ 0.63, a raw X of 100 gives 100 / 216 - 1 ≈
                // -0.54, and anything between 216 and 864 gives 0.
                if (event.getRawX() > screenWidth / 5f * 4) {
                    autoScrollSpeed = (event.getRawX() - screenWidth / 5f * 4) / (screenWidth / 5f);
                } else if (event.getRawX() < screenWidth / 5f) {
                    autoScrollSpeed = event.getRawX() / (screenWidth / 5f) - 1;
                } else {
                    autoScrollSpeed = 0;
                }
                //移动之后的距离
                float distance = event.getRawX() - rawDownX;
                dragDistance = distance;
                if (!hasMoved && Math.abs(event.getX() - touchDownX) > 10) {
                    hasMoved = true;
                }
                if (!hasMoved) {
                    autoScrollSpeed = 0;
                }
                float newRight = event.getRawX() - grabOffset;

                // An existing centre-line hold is dropped once it has lasted over 2000 ms or the
                // edge is more than 30 px from the centre.
                if (edgeHold && (System.currentTimeMillis() - pressTime > 2000 || Math.abs(newRight - screenWidth / 2f) > 30)) {
                    edgeHold = false;
                    pressTime = 0;
                }
                float holdOffset = 0;
                // When the edge arrives within 30 px of the centre from outside that band,
                // holdOffset pulls dragOffset so the edge sits exactly on the centre. Auto-scroll
                // stops, and vibrate runs only on the first move of the hold.
                if (edgeHold || (Math.abs(previousRawX - screenWidth / 2f) > 30 && Math.abs(newRight - screenWidth / 2f) < 30)) {
                    holdOffset = screenWidth / 2f - newRight;
                    autoScrollSpeed = 0;
                    if (!edgeHold) {
                        pressTime = System.currentTimeMillis();
                        vibrate();
                    }
                    edgeHold = true;
                }
                previousRawX = newRight;

                // While the speed is non-zero, the 31 message loop moves dragOffset by itself.
                // Otherwise dragOffset follows the finger plus any hold correction and updateDrag
                // runs right away.
                if (autoScrollSpeed != 0) {
                    if (!autoScrolling) {
                        autoScrolling = true;
                        autoScrollHandler.removeMessages(31);
                        autoScrollHandler.sendEmptyMessage(31);
                    }
                } else {
                    dragOffset = event.getX() - touchDownX + holdOffset;
                    autoScrolling = false;
                    updateDrag();
                }
            }
        } else if (touchMode == TOUCH_SORT) {
            // A swap is tried only after the finger has moved more than half of EditValueUtils.b
            // from touchDownX. Edge auto-scroll is allowed only when the dragged item is neither
            // first nor last.
            lastTouchX = event.getX();
            float spacing = EditValueUtils.b;
            if (Math.abs(lastTouchX - touchDownX) > spacing / 2 && selectedIndex >= 0 && selectedIndex < dragItems.size()) {
                if (selectedIndex > 0 && selectedIndex < dragItems.size() - 1) {
                    if (event.getRawX() < screenWidth / 5f) {
                        autoScrollSpeed = -1f;
                    } else if (event.getRawX() > screenWidth / 5f * 4) {
                        autoScrollSpeed = 1f;
                    } else {
                        autoScrollSpeed = 0;
                    }
                } else {
                    autoScrollSpeed = 0;
                }
                if (autoScrollSpeed == 0) {
                    autoScrolling = false;
                    autoScrollHandler.removeMessages(32);
                } else {
                    if (!autoScrolling) {
                        autoScrolling = true;
                        autoScrollHandler.removeMessages(32);
                        autoScrollHandler.sendEmptyMessage(32);
                    }
                }
                swapSortItem();
            } else if (selectedIndex <= 0 || selectedIndex >= dragItems.size() - 1) {
                autoScrolling = false;
            }
            invalidate();
        } else if (touchMode == TOUCH_LEFT - 1) {
            if (Math.abs(event.getX() - touchDownX) > 10 || Math.abs(event.getY() - touchDownY) > 10 || System.currentTimeMillis() - pressTime > 500) {
                listener.getScroll().setIntercept(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Drives both auto-scroll loops. Message 31, for trims, re-posts itself with no delay and adds
     * autoScrollSpeed * 50 px to dragOffset each time, so a speed of 0.5 adds 25 px per message.
     * Message 32, for sorting, re-posts every 30 ms and scrolls by speed * 50 / 3 px, about 16.7
     * px at speed 1. Both loops stop once autoScrolling is false.
     */
    private final Handler autoScrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            float speed = autoScrollSpeed * 50;
            if (msg.what == 31) {
                if (autoScrolling) {
                    if (autoScrollSpeed != 0) {
                        dragOffset += speed;
                        updateDrag();
                        autoScrollHandler.removeMessages(31);
                        autoScrollHandler.sendEmptyMessage(31);
                    } else {
                        autoScrolling = false;
                    }
                }
            } else if (msg.what == 32) {
                if (autoScrolling) {
                    float position = speed / 3;
                    listener.getScroll().moveTo((int) (listener.getScroll().getScrollX() + position), true);
                    // lastTouchX moves with the scroll so swapSortItem sees the finger travelling
                    // through the content even when it stays still on screen.
                    lastTouchX += position;
                    swapSortItem();
                    invalidate();
                    autoScrollHandler.removeMessages(32);
                    autoScrollHandler.sendEmptyMessageDelayed(32, 30);
                }
            }
            return false;
        }
    });

    /**
     * 根据拖动距离更新选中片段的裁剪或时长
     */
    private void updateDrag() {
        // updateDrag starts here. It needs a valid selectedIndex and the draggedMedia copy taken
        // in pickTouchMode. Each call converts the total dragOffset into a time delta from that
        // unchanged copy, so the results replace each other rather than adding up.
        if (selectedIndex < 0 || selectedIndex >= listener.getSceneList().size()) {
            return;
        }
        // After a left-trim auto-scroll re-anchors, dragOffset is pinned to anchorDelta and the
        // scroll is pushed back to match, until the finger's offset grows past the anchor; then
        // autoScrollDone is set.
        if (trimLeftLength > 0 && !autoScrollDone) {
            if (Math.abs(dragOffset) < Math.abs(anchorDelta)) {
                dragOffset = anchorDelta;
                int scrollX = (int) (scrollStartX - dragDistance + trimLeftLength + dragOffset);
                listener.getScroll().scrollTo(scrollX, 0);
            } else {
                autoScrollDone = true;
            }
        }
        // delta is dragOffset in the media's time units, scaled by EditValueUtils.b,
        // Utils.V(EditValueUtils.p) and the clip speed, then passed through Utils.M.
        float delta = Utils.M((int) (dragOffset / EditValueUtils.b * Utils.V(EditValueUtils.p) * draggedMedia.getSpeed()));
        if (draggedMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            float trimStart = draggedMedia.getTrimStart();
            float trimEnd = draggedMedia.getTrimEnd();
            if (touchMode == TOUCH_LEFT) {
                // The new start is clamped to 0 at the low end and to 0.1 below trimEnd at the
                // high end, so a clip cannot shrink below 0.1. Hitting the upper limit also calls
                // stopAutoScroll.
                trimStart = draggedMedia.getTrimStart() + delta;
                boolean reachedEdge = false;
                if (trimStart <= 0) {
                    autoScrolling = false;
                    trimStart = 0;
                } else if (trimStart >= draggedMedia.getTrimEnd() - 0.1f) {
                    trimStart = draggedMedia.getTrimEnd() - 0.1f;
                    reachedEdge = true;
                }
                // dragOffset is recomputed from the clamped trimStart, which keeps the handle
                // pinned at the limit instead of following the finger past it.
                dragOffset = (trimStart - draggedMedia.getTrimStart()) / EditValueUtils.p * EditValueUtils.b / draggedMedia.getSpeed();
                if (reachedEdge) {
                    stopAutoScroll(true);
                }
            } else if (touchMode == TOUCH_RIGHT) {
                // The new end is clamped between trimStart + 0.1 and the media's intrinsic
                // duration.
                trimEnd = draggedMedia.getTrimEnd() + delta;
                boolean reachedEdge = false;
                if (trimEnd >= draggedMedia.getIntrinsicDuration()) {
                    trimEnd = draggedMedia.getIntrinsicDuration();
                    reachedEdge = true;
                } else if (trimEnd <= draggedMedia.getTrimStart() + 0.1f) {
                    trimEnd = draggedMedia.getTrimStart() + 0.1f;
                    autoScrolling = false;
                }
                dragOffset = (trimEnd - draggedMedia.getTrimEnd()) / EditValueUtils.p * EditValueUtils.b / draggedMedia.getSpeed();
                if (reachedEdge) {
                    stopAutoScroll(false);
                }
                if (!snapEnabled && Math.abs(dragOffset - lastSnapOffset) > 10) {
                    snapEnabled = true;
                }
                if (snapEnabled) {
                    //吸附到时间点
                    for (int i = 0; i < timeList.size(); i++) {
                        // snapTime is a snap point relative to this clip's start. An end within
                        // ±0.1 of it is moved onto it, and the first matching point in the list
                        // wins.
                        float snapTime = timeList.get(i) - getSceneRange(selectedIndex)[0] / 1000f;
                        double end = trimEnd;
                        double point = snapTime;
                        if (end >= point - 0.1 && end <= point + 0.1) {
                            snapEnabled = false;
                            lastSnapOffset = dragOffset;
                            vibrate();
                            trimEnd = snapTime;
                            break;
                        }
                    }
                }
            }
            // Changes are written to the live scene's first media, while draggedMedia keeps the
            // values from before the drag for the next comparison.
            MediaObject mediaObject = ((Scene) listener.getSceneList().get(selectedIndex)).getAllMedia().get(0);
            mediaObject.setTimeRange(trimStart, trimEnd);
            adjustAnimations(mediaObject, draggedMedia);
            if (touchMode == TOUCH_LEFT) {
                // Seeks the preview to the edge being trimmed; seekTo adds the clip's project
                // start time.
                seekTo(Utils.V(trimStart));
            } else if (touchMode == TOUCH_RIGHT) {
                seekTo(Utils.V(trimEnd));
            }
        } else {
            // Image clips change intrinsic duration instead of a trim range. imageDuration starts
            // at 0.1 so a result of 0.1 or less falls back to that floor, and the cap is 30000f.
            // For a left drag the delta is subtracted: intrinsic 5 with delta 2 gives 3, and with
            // delta 6 it gives -1, which becomes 0.1.
            float imageDuration = 0.1f;
            if (touchMode == TOUCH_LEFT) {
                float duration = draggedMedia.getIntrinsicDuration() - delta;
                boolean reachedEdge = false;
                if (duration <= 0.1f) {
                    autoScrolling = false;
                } else if (duration >= 30000f) {
                    reachedEdge = true;
                    imageDuration = 30000f;
                } else {
                    imageDuration = duration;
                }
                // The sign is flipped because dragging the left edge right (positive offset)
                // shortens the image.
                dragOffset = -(imageDuration - draggedMedia.getIntrinsicDuration()) / EditValueUtils.p * EditValueUtils.b;
                if (reachedEdge) {
                    stopAutoScroll(true);
                }
            } else {
                float duration = draggedMedia.getIntrinsicDuration() + delta;
                boolean reachedEdge = false;
                if (duration <= 0.1f) {
                    reachedEdge = true;
                } else if (duration >= 30000f) {
                    autoScrolling = false;
                    imageDuration = 30000f;
                } else {
                    imageDuration = duration;
                }
                dragOffset = (imageDuration - draggedMedia.getIntrinsicDuration()) / EditValueUtils.p * EditValueUtils.b;
                if (reachedEdge) {
                    stopAutoScroll(false);
                }
                if (!snapEnabled && Math.abs(dragOffset - lastSnapOffset) > 10) {
                    snapEnabled = true;
                }
                if (snapEnabled) {
                    //吸附到时间点
                    for (int i = 0; i < timeList.size(); i++) {
                        float snapTime = timeList.get(i) - getSceneRange(selectedIndex)[0] / 1000f;
                        double end = imageDuration;
                        double point = snapTime;
                        if (end >= point - 0.1 && end <= point + 0.1) {
                            vibrate();
                            snapEnabled = false;
                            lastSnapOffset = dragOffset;
                            imageDuration = snapTime;
                            break;
                        }
                    }
                }
            }
            if (touchMode == TOUCH_LEFT) {
                // Reads the duration before setIntrinsicDuration below changes it, so the distance
                // passed to the item is the shrink from the pre-move value converted to pixels.
                float distance = (((Scene) listener.getSceneList().get(selectedIndex)).getAllMedia().get(0)
                        .getIntrinsicDuration() - imageDuration) / EditValueUtils.p * EditValueUtils.b;
                items.get(selectedIndex).setImageTrimDistance(distance);
            }
            MediaObject mediaObject = ((Scene) listener.getSceneList().get(selectedIndex)).getAllMedia().get(0);
            mediaObject.setIntrinsicDuration(imageDuration);
            if (touchMode == TOUCH_LEFT) {
                adjustAnimations(mediaObject, draggedMedia);
            }
        }
        // The first time auto-scroll runs during a left trim, the scroll view gets the reserved
        // width, scrollStartX is rebased to the current scroll, and the current offset is recorded
        // as anchorDelta.
        if (autoScrolling && anchorDelta == 0 && touchMode == TOUCH_LEFT && trimLeftLength != 0) {
            listener.getScroll().setTrimLeft(trimLeftLength);
            scrollStartX = listener.getScroll().getScrollX();
            autoScrollDone = false;
            anchorDelta = dragOffset;
        }
        // The scroll view follows the handle so the dragged edge stays on screen while
        // auto-scrolling.
        if (autoScrolling) {
            int scrollX = (int) (scrollStartX + dragOffset - dragDistance);
            listener.getScroll().moveTo(scrollX, false);
        }
        // Re-binds the selected item to its changed scene and requests layout, so the new width
        // shows on the next frame.
        refreshSelectedItem();
    }

    /**
     * 拖到边界时停止自动滚动并回退一点
     */
    private void stopAutoScroll(boolean left) {
        // Nudges the scroll 20 px back from the limit (+20 for a left edge, -20 for a right edge)
        // before stopping the loop.
        if (autoScrolling) {
            int scrollX = (int) (scrollStartX + dragOffset - dragDistance);
            listener.getScroll().moveTo(scrollX + (left ? 20 : -20), false);
        }
        autoScrolling = false;
    }

    /**
     * Converts a clip-local time into a project time using startTime, which pickTouchMode took
     * from getIndexStartTime.
     */
    private void seekTo(int time) {
        listener.onSeekTo(time + startTime);
    }

    /**
     * 清空拖动项目
     */
    public void clearSort() {
        // Does nothing unless a sort is in progress. Otherwise it shows every item again and
        // returns touchMode to idle.
        if (dragItems.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setVisibility(View.VISIBLE);
            }
            dragItems.clear();
            touchMode = touchModeInit;
        }
    }

    /**
     * 更新时间轴显示
     */
    public void updateTimeline(int refresh) {
        // Works only when the listener's scene count equals the number of items. center is the
        // viewport centre in content coordinates. Any item with an edge within half a screen of
        // it, or that contains it, asks for its visible thumbnails; time adds up the start of each
        // scene whether or not that item was visible.
        if (null != listener) {
            List<Scene> list = listener.getSceneList();
            if (list != null && list.size() > 0 && items.size() == list.size()) {
                if (listener == null || listener.getScroll() == null) {
                    return;
                }
                float center = listener.getScroll().getScrollX() + screenWidth / 2f;
                int time = 0;
                for (int i = 0; i < itemRects.size() && i < items.size(); i++) {
                    RectF rectF = itemRects.get(i);
                    if (Math.abs(center - rectF.left) < screenWidth / 2f ||
                            Math.abs(center - rectF.right) < screenWidth / 2f ||
                            (center > rectF.left && center < rectF.right)
                    ) {
                        // Offset of the viewport centre into the item, scaled by EditValueUtils.b
                        // and Utils.V(EditValueUtils.p) and floored at 0 for items to the right of
                        // the centre.
                        int position = (int) Math.max((center - rectF.left) / EditValueUtils.b * Utils.V(EditValueUtils.p), 0);
                        items.get(i).loadVisibleThumbnails(position, time, refresh);
                    }
                    Scene scene = list.get(i);
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    // Each scene adds a fixed 3000 when Utils.J(media) is true, its motion
                    // duration for motion images, and otherwise its intrinsic duration through
                    // Utils.V.
                    time += Utils.J(mediaObject) ? 3000 : mediaObject.isMotionImage() ? Utils.V(mediaObject.getMotionIntrinsicDuration()) : Utils.V(mediaObject.getIntrinsicDuration());
                }
            }
        }
    }

    /**
     * Clears the shared edit thread pool queue once it holds more than 500 tasks, then bumps
     * refreshCount and reloads the visible thumbnails.
     */
    public void onThumbnailLoaded() {
        if (EditThreadPoolUtils.getInstance().getQueueSize() > 500) {
            EditThreadPoolUtils.getInstance().clearQueue();
        }
        if (refreshCount < 50000) {
            refreshCount++;
        }
        updateTimeline(refreshCount);
    }

    /**
     * Needs a listener and an in-range selection. It re-binds that item's scene and schedules
     * measure, layout and draw.
     */
    public void refreshSelectedItem() {
        if (listener == null || selectedIndex < 0 || selectedIndex >= items.size()) return;
        List<Scene> list = listener.getSceneList();
        items.get(selectedIndex).setScene(list.get(selectedIndex));
        requestLayout();
        invalidate();
    }

    /**
     * Makes at most one swap per call and moves selectedIndex with the item. touchDownX shifts by
     * a full EditValueUtils.b, so another swap needs more travel. With touchDownX 100 and b 80, a
     * finger at 141 swaps right and touchDownX becomes 180.
     */
    private void swapSortItem() {
        float spacing = EditValueUtils.b;
        if (lastTouchX > touchDownX && selectedIndex < dragItems.size() - 1) {
            Collections.swap(dragItems, selectedIndex, ++selectedIndex);
            touchDownX += spacing;
        } else if (lastTouchX < touchDownX && selectedIndex > 0) {
            Collections.swap(dragItems, selectedIndex, --selectedIndex);
            touchDownX -= spacing;
        }
    }

    /**
     * Returns the start and end of a scene as sums of Utils.V(duration) over the scenes before it.
     * The index is clamped into range, so -1 is treated as 0; the scene list must not be empty.
     */
    private int[] getSceneRange(int index) {
        int safeIndex = Math.max(0, Math.min(index, listener.getSceneList().size() - 1));
        int start = 0;
        for (int i = 0; i < safeIndex; i++) {
            Scene sc = (Scene) listener.getSceneList().get(i);
            start += Utils.V(sc.getDuration());
        }
        int end = start + Utils.V(((Scene) listener.getSceneList().get(safeIndex)).getDuration());
        return new int[]{start, end};
    }

    /**
     * Leaves the mode unclassified when nothing is selected or the selected item is the ending.
     * Items wider than seven handle widths get a wider grab zone: within 1.5 handle widths of a
     * handle's centre and inside its vertical bounds, so with 20-px handles centred at 300 a press
     * at 325 counts. Narrower items need an exact hit so their two zones do not overlap.
     */
    private void pickTouchMode() {
        if (selectedIndex == -1 || (hasEnding() && selectedIndex >= items.size() - 1)) {
            return;
        }
        autoScrollDone = true;
        int touchMode = touchModeInit;
        lastItemRight = 0;
        RectF itemRectF = itemRects.get(selectedIndex);

        if (itemRectF.width() > leftRect.width() * 7) {
            if (Math.abs(leftRect.centerX() - touchDownX) < leftRect.width() * 1.5f && touchDownY > leftRect.top && touchDownY < leftRect.bottom) {
                touchMode = TOUCH_LEFT;
            } else if (Math.abs(rightRect.centerX() - touchDownX) < rightRect.width() * 1.5f && touchDownY > rightRect.top && touchDownY < rightRect.bottom) {
                touchMode = TOUCH_RIGHT;
            }
        } else {
            if (leftRect.contains((int) touchDownX, (int) touchDownY)) {
                touchMode = TOUCH_LEFT;
            } else if (rightRect.contains((int) touchDownX, (int) touchDownY)) {
                touchMode = TOUCH_RIGHT;
            }
        }

        if (touchMode == TOUCH_LEFT) {
            this.touchMode = TOUCH_LEFT;
        } else if (touchMode == TOUCH_RIGHT) {
            this.touchMode = TOUCH_RIGHT;
        }

        // The copied media is taken on every classified press, handle or not, and is the fixed
        // baseline updateDrag measures against.
        draggedMedia = ((Scene) listener.getSceneList().get(selectedIndex)).copy().getAllMedia().get(0);
        startTime = listener.getIndexStartTime(selectedIndex);
    }

    /**
     * 开始拖拽
     */
    private boolean startDrag() {
        // startDrag runs on the first move past touch slop. For a trim it reserves scroll room,
        // records grabOffset and notifies onLoad. It returns whether onLongBegin accepted the
        // trim.
        boolean handled = false;
        if (touchMode == TOUCH_LEFT) {
            // Freezing the right edge keeps the clip's end in place in onLayout while its start
            // moves.
            lastItemRight = itemRects.get(selectedIndex).right;
            MediaObject obj = ((Scene) listener.getSceneList().get(selectedIndex)).getAllMedia().get(0);
            if (obj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                // An image reserves room for the full 30000f maximum. A video reserves room for
                // the part already trimmed from its head plus one screen width.
                trimLeftLength = (Utils.V(30000f) / (Utils.V(EditValueUtils.p) + 0f)) * EditValueUtils.b;
            } else {
                trimLeftLength = ((Utils.V(obj.getTrimStart()) / (Utils.V(EditValueUtils.p) + 0f)) * EditValueUtils.b) + screenWidth;
            }
            grabOffset = touchDownX - leftRect.right;
            handled = false;
            listener.onLoad(selectedIndex, true);
        } else if (touchMode == TOUCH_RIGHT) {
            MediaObject obj = ((Scene) listener.getSceneList().get(selectedIndex)).getAllMedia().get(0);
            if (obj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                // The right side reserves room for growth up to 30000f for an image, or for the
                // trimmed tail for a video, plus one screen width in both cases.
                trimRightLength = (int) ((Utils.V(30000f - obj.getIntrinsicDuration()) / (Utils.V(EditValueUtils.p) + 0f)) * EditValueUtils.b);
            } else {
                trimRightLength = (int) ((Utils.V(obj.getIntrinsicDuration() - obj.getTrimEnd()) / (Utils.V(EditValueUtils.p) + 0f)) * EditValueUtils.b);
            }
            trimRightLength = trimRightLength + screenWidth;
            // Triggers a re-measure so onMeasure picks up trimRightLength before the drag begins.
            refreshSelectedItem();
            grabOffset = touchDownX - rightRect.left;
            handled = false;
            listener.onLoad(selectedIndex, false);
        }
        if (touchMode == TOUCH_LEFT || touchMode == TOUCH_RIGHT) {
            handled = listener.onLongBegin(originalIndex);
            if (handled)
                longPressActive = true;
            setHideKeyframe(true);
        }
        return handled;
    }


    private void resetDragState(boolean clearDragging) {
    }

    /**
     * 绘制
     *
     * @param canvas
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (touchMode == TOUCH_SORT && dragItems.size() > 0 && selectedIndex >= 0) {
            int itemCount = dragItems.size();
        }
        leftRect.set(0, 0, 0, 0);
        rightRect.set(0, 0, 0, 0);
    }

    public void hideAll() {
        hideHandle = true;
        clearSort();
        for (ThumbNailLineItemNew item : items) {
            item.refreshScene();
            item.setHideKeyframe(hideHandle);
        }
        refreshLayout();
    }

    /**
     * 获取到当前的index值
     *
     * @return index
     */
    public int getIndex() {
        return selectedIndex;
    }

    public void refreshLayout() {
        updateTimeline(1);
        requestLayout();
        invalidate();
    }

    /**
     * 左边往右边拖动的总长度，简而言之。这就是最左边超出屏幕视频的长度
     *
     * @return trimLeftLength
     */
    public float getTrimLeftLength() {
        return trimLeftLength;
    }

    /**
     * 把view加载到scrollView之后，onLayout一次性渲染view，加载view
     *
     * @param changed whether the size of the viewport has changed
     * @param l       left边距
     * @param t       top边距
     * @param r       right边距
     * @param b       bottom边距
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places children left to right from half a screen in, shifted by dragOffset during a left
        // trim. A selected child with a frozen lastItemRight is laid out to that edge instead of
        // its measured width. itemRects must hold one rect per child, which setSceneList ensures.
        // With a 1080-px screen and dragOffset 40, the first child starts at 580.
        int childCount = getChildCount();
        int left = screenWidth / 2;
        if (touchMode == TOUCH_LEFT) {
            left = Math.round(left + dragOffset);
        }
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childRight = left + child.getMeasuredWidth();
            if (selectedIndex == i && lastItemRight != 0) {
                child.layout(left, 0, (int) lastItemRight, itemHeight);
                itemRects.get(i).set(left, 0, (int) lastItemRight, itemHeight);
                left = (int) lastItemRight;
            } else {
                child.layout(left, 0, childRight, itemHeight);
                itemRects.get(i).set(left, 0, childRight, itemHeight);
                left += child.getMeasuredWidth();
            }
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Input is dropped while there is no listener, the listener reports a menu as shown, base
        // is set, or handles are hidden.
        if (null == listener || listener.isShowMenu() || base || hideHandle) {
            return false;
        }
        int action = event.getAction();
        int pointerCount = event.getPointerCount();

        // After onLongBegin has accepted a trim, the rest of the gesture goes elsewhere; the flag
        // clears on UP or CANCEL.
        if (longPressActive) {
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                longPressActive = false;
            }
            return false;
        }
        // Any UP, or a CANCEL with several pointers, marks the finger as released and finishes a
        // sort in progress.
        if ((pointerCount > 1 && action == MotionEvent.ACTION_CANCEL) || action == MotionEvent.ACTION_UP) {
            touchReleased = true;
            if (dragItems.size() > 0) {
                finishTouch();
            }
        }
        if (pointerCount == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchReleased = false;
                    // Snap points are copied fresh for each gesture, so changes in the listener
                    // apply from the next press.
                    ArrayList<Float> timeList = listener.getTimeList();
                    this.timeList.clear();
                    if (timeList != null && timeList.size() > 0) {
                        this.timeList.addAll(timeList);
                    }
                    recordPress(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (handleTouchMove(event))
                        return true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    longPressActive = false;
                    finishTouch();
                    performClick();
                    break;
            }
            // Each single-pointer event is also fed to the gesture detector, whose onDown returns
            // true so it keeps tracking long presses and taps.
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Runs at the end of every gesture. It commits a trim or sort according to touchMode, then
     * clears the per-gesture state and any pending long-press selection.
     */
    public void finishTouch() {
        lastItemRight = 0;
        trimRightLength = 0;
        autoScrolling = false;
        if (touchMode == TOUCH_LEFT) {
            if (dragging) {
                clampTransitions();
                ThumbHorizontalScrollView scroll = listener.getScroll();
                // The reserved left width is dropped and the scroll moves back by trimLeftLength,
                // so the content stays where it was when the measured width shrinks.
                scroll.setTrimLeft(0);
                scroll.moveTo((int) (scrollStartX - trimLeftLength), false);
                listener.onLongUp(true, selectedIndex);
            }
            touchMode = touchModeInit;
            refreshSelectedItem();
        } else if (touchMode == TOUCH_RIGHT) {
            if (dragging) {
                clampTransitions();
                listener.onLongUp(false, selectedIndex);
            }
            touchMode = touchModeInit;
            refreshSelectedItem();
        } else if (touchMode == TOUCH_SORT) {
            for (int i = 0; i < items.size(); i++) {
                ThumbNailLineItemNew view = items.get(i);
                view.setVisibility(View.VISIBLE);
            }
            dragItems.clear();
            touchMode = touchModeInit;
            if (originalIndex != selectedIndex) {
                resetDragState(false);
                //拖拽item进行重排位置
                if (originalIndex > selectedIndex) {
                    for (int i = originalIndex; i > selectedIndex; i--) {
                        if (i > 0) {
                            Collections.swap(items, i, i - 1);
                            Collections.swap(listener.getSceneList(), i, i - 1);
                        }
                    }
                } else {
                    for (int i = originalIndex; i < selectedIndex; i++) {
                        Collections.swap(items, i, i + 1);
                        Collections.swap(listener.getSceneList(), i, i + 1);
                    }
                }
                // After reordering, transitions are re-limited. Each must fit in its scene's
                // duration minus the previous transition; the one before the ending is capped at
                // 1; otherwise it must not exceed half of the next scene. With durations 4 and 3
                // and a 2.5 transition after the first, 2.5 fits in 4 but 3 < 5, so it becomes
                // 1.5.
                List<Scene> sceneList = listener.getSceneList();
                float lastDuration = 0f;
                for (int index = 0; index < sceneList.size() - 1; index++) {
                    Scene thisScene = sceneList.get(index);
                    Transition transition = thisScene.getTransition();
                    float duration = 0f;
                    if (transition != null) {
                        duration = transition.getDuration();
                    }
                    if (duration > 0) {
                        if (duration > thisScene.getDuration() - lastDuration) {
                            transition.setDuration(thisScene.getDuration() - lastDuration);
                            duration = transition.getDuration();
                        }
                        // 加了片尾以后，倒数第二个转场时长不能超过1秒
                        if (hasEnding() && index == sceneList.size() - 2) {
                            if (1f < duration) {
                                transition.setDuration(1);
                                duration = transition.getDuration();
                            }
                        } else {
                            Scene nextScene = sceneList.get(index + 1);
                            float nextDuration = nextScene.getDuration();
                            if (nextDuration < duration * 2) {
                                transition.setDuration(nextDuration / 2);
                                duration = transition.getDuration();
                            }
                        }
                    }
                    lastDuration = duration;
                }
                // Children are re-added in the new order and each item gets its new index and the
                // total count through updateInsets; thumbnails are then reloaded.
                removeAllViews();
                for (int i = 0; i < items.size(); i++) {
                    ThumbNailLineItemNew item = items.get(i);
                    addView(item);
                    item.updateInsets(i, items.size());
                }
                setThumbNail(listener.getSceneList());
                refreshSelectedItem();
            } else {
                invalidate();
            }
            // Reported even when the order did not change, with both arguments equal.
            listener.onLongSort(selectedIndex, originalIndex);
        }
        setHideKeyframe(false);
        dragOffset = 0;
        // A selection made only for this long press is cleared and reported as -1.
        if (selectionPending) {
            selectedIndex = -1;
            selectionPending = false;
            listener.onScene(selectedIndex);
        }
        touchIndex = -100;
        trimLeftLength = 0;
        dragging = false;
    }

    /**
     * After a trim, drops the transitions on both sides of a scene shorter than 0.2. Otherwise it
     * caps each side's transition at half the scene, so a 3-length scene with a 2 transition gets
     * 1.5. When the scene's ExtSceneParam has a blur value other than -1f, the background media
     * copies the clip's new trim range.
     */
    private void clampTransitions() {
        List<Scene> sceneList = listener.getSceneList();
        if (selectedIndex < 0 || selectedIndex >= sceneList.size()) {
            return;
        }

        Scene scene = sceneList.get(selectedIndex);
        if (scene.getDuration() < 0.2f) {
            scene.setTransition(null);
            if (selectedIndex > 0) {
                Scene prev = sceneList.get(selectedIndex - 1);
                prev.setTransition(null);
            }
        } else {
            Transition transition = scene.getTransition();
            if (transition != null && transition.getType() != TransitionType.TRANSITION_NULL) {
                if (transition.getDuration() > scene.getDuration() / 2f) {
                    transition.setDuration(scene.getDuration() / 2f);
                }
            }
            if (selectedIndex > 0) {
                Scene prev = sceneList.get(selectedIndex - 1);
                transition = prev.getTransition();
                if (transition != null && transition.getType() != TransitionType.TRANSITION_NULL) {
                    if (transition.getDuration() > scene.getDuration() / 2f) {
                        transition.setDuration(scene.getDuration() / 2f);
                    }
                }
            }
        }

        Object raw = scene.getTag();
        if (raw instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) raw;
            MediaObject bg = scene.getBackground();
            if (param.getBgBlur() != -1f && bg != null) {
                MediaObject clip = scene.getAllMedia().get(0);
                bg.setTimeRange(clip.getTrimStart(), clip.getTrimEnd());
            }
        }
    }

    /**
     * Moves the first animation group's keyframes by the change in start, dst against src. For a
     * video that is the trimStart change; for an image it is the drop in duration. When trimStart
     * goes from 2 to 3, a keyframe at 2.5 moves to 1.5 and one at 0.8 becomes -0.2 and is dropped.
     */
    private void adjustAnimations(MediaObject dst, MediaObject src) {
        if (dst == null || src == null) {
            return;
        }
        List<AnimationGroup> groups = src.getAnimGroupList();
        if (groups == null || groups.size() <= 0) {
            return;
        }
        float start = 0;
        float end = 0;
        if (dst.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            start = dst.getTrimStart() - src.getTrimStart();
            end = dst.getTrimEnd() - src.getTrimEnd();
        } else {
            start = src.getIntrinsicDuration() - dst.getIntrinsicDuration();
        }
        // Nothing changes when the start stayed put and the end was not pulled in.
        if (start == 0 && end >= 0) {
            return;
        }
        List<AnimationObject> out = new ArrayList<>();
        float duration = dst.getDuration();
        AnimationGroup group = groups.get(0);
        List<AnimationObject> objs = group.getAnimationObjectList();
        // The source list's first and last entries are skipped; new endpoints at 0 and duration +
        // end are built from the nearest kept keyframes.
        for (int i = 1; i < objs.size() - 1; i++) {
            AnimationObject obj = objs.get(i).copy();
            obj.setAtTime(obj.getAtTime() - start);
            // Stops at the first keyframe at or past the new duration, which relies on the list
            // being in time order.
            if (obj.getAtTime() >= duration) {
                break;
            }
            if (obj.getAtTime() > 0) {
                out.add(obj);
            }
        }
        if (out.size() > 0) {
            AnimationObject first = out.get(0);
            AnimationObject firstObj = new AnimationObject(0);
            firstObj.setRectPosition(first.getRectPosition());
            firstObj.setRotate(first.getRotate());

            AnimationObject last = out.get(out.size() - 1);
            AnimationObject lastObj = new AnimationObject(duration + end);
            lastObj.setRectPosition(last.getRectPosition());
            lastObj.setRotate(last.getRotate());

            out.add(0, firstObj);
            out.add(lastObj);
            dst.setAnimationList_2(out);
        } else {
            // When no keyframe falls inside the new range, the animation list is cleared.
            dst.setAnimationList_2(null);
        }
    }

    /**
     * When an ending exists it is the last item; sorting, trimming and long-press selection leave
     * it out.
     */
    private boolean hasEnding() {
        return null != listener.getEnding();
    }

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true lets the detector follow the gesture through to a long press or tap.
            return !hideHandle;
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
            if (touchReleased)
                return;
            // With nothing selected, the long press selects the item under the finger, leaving out
            // the ending, and marks the selection as temporary with selectionPending.
            if (selectedIndex == -1) {
                int eventX = (int) e.getX();
                int eventY = (int) e.getY();
                int itemCount = hasEnding() ? itemRects.size() - 1 : itemRects.size();
                for (int i = 0; i < itemCount; i++) {
                    RectF item = itemRects.get(i);
                    if (item.contains(eventX, eventY)) {
                        selectedIndex = i;
                        break;
                    }
                }
                if (selectedIndex != -1) {
                    touchMode = TOUCH_SORT;
                    selectionPending = true;
                    originalIndex = selectedIndex;
                    lastTouchX = touchDownX;
                    dragItems.clear();
                }
            } else if (touchMode == touchModeInit) {
                if (!hasEnding() || selectedIndex < items.size() - 1) {
                    if (itemRects.get(selectedIndex).contains((int) touchDownX, (int) touchDownY)) {
                        touchMode = TOUCH_SORT;
                        lastTouchX = touchDownX;
                        originalIndex = selectedIndex;
                        dragItems.clear();
                    }
                }
            }
            if (touchMode == TOUCH_SORT) {
                listener.onLongBegin(originalIndex);
                if (touchMode == TOUCH_SORT) {
                    // Every item is hidden, the ending included, and the thumbnails of the
                    // sortable ones become dragItems.
                    int size = hasEnding() ? items.size() - 1 : items.size();
                    if (hasEnding()) {
                        items.get(items.size() - 1).setVisibility(View.GONE);
                    }
                    for (int i = 0; i < size; i++) {
                        ThumbNailLineItemNew item = items.get(i);
                        dragItems.add(item.getThumb());
                        item.setVisibility(View.GONE);
                    }
                }
                postInvalidate();
                vibrate();
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap that ends a drag is consumed without action.
            if (dragging)
                return true;
            int eventX = (int) e.getX();
            int eventY = (int) e.getY();
            // Taps on the selected item's handles are consumed so they do not change the
            // selection.
            if (selectedIndex >= 0 && selectedIndex < items.size()) {
                if (leftRect.contains(eventX, eventY) || rightRect.contains(eventX, eventY)) {
                    return true;
                }
            }
            if (muteRect.contains(eventX, eventY)) {
                setMute(!mute);
                listener.onMute(mute);
                return true;
            }
            if (coverRect.contains(eventX, eventY)) {
                listener.onClickCover();
                return true;
            }
            if (endingRect.contains(eventX, eventY)) {
                listener.onEnding();
                return true;
            }
            // For each index the transition target is checked before the item. Tapping the
            // selected item again deselects it, and setFlags marks each item as selected and/or as
            // following the selected one.
            for (int i = 0; i < itemRects.size(); i++) {
                RectF transitionRect = transitionRects.get(i);
                if (transitionRect.contains(eventX, eventY)) {
                    listener.onTransition(i);
                    selectedIndex = -1;
                    invalidate();
                    break;
                }
                RectF itemRect = itemRects.get(i);
                if (itemRect.contains(eventX, eventY)) {
                    if (hideHandle || selectedIndex != i) {
                        selectedIndex = i;
                    } else {
                        selectedIndex = -1;
                    }
                    listener.onScene(selectedIndex);
                    for (int j = 0; j < items.size(); j++) {
                        items.get(j).setFlags(selectedIndex == j, j > 0 && selectedIndex == j - 1);
                    }
                    invalidate();
                    break;
                }
            }
            return true;
        }
    }

    /**
     * While base is true, onTouchEvent ignores all touches.
     */
    public void setBase(boolean base) {
        this.base = base;
        invalidate();
    }

    public void setHideHandle(boolean hide) {
        hideHandle = hide;
        setHideKeyframe(hide);
        invalidate();
    }

    private boolean tipsVisible = true;

    public void setTips(boolean tips) {
        this.tipsVisible = tips;
        invalidate();
    }

    /**
     * Does nothing if the index is unchanged; otherwise it updates every item's selected and
     * follows-selected flags.
     */
    public void setIndex(int index) {
        if (selectedIndex == index) {
            return;
        }
        this.selectedIndex = index;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setFlags(selectedIndex == i, i > 0 && selectedIndex == i - 1);
        }
        invalidate();
    }

    private boolean mute = false;

    /**
     * The mute flag is pushed to every item; onSingleTapConfirmed toggles it.
     */
    public void setMute(boolean mute) {
        this.mute = mute;
        for (ThumbNailLineItemNew item : items) {
            item.setMute(this.mute);
        }
        invalidate();
    }

    /**
     * Rebuilds everything from the list: clears the thumbnail queue, starts loading thumbnails,
     * and creates one item, one item rect and one transition rect per scene so all three share
     * indexes. A null list leaves the timeline empty.
     */
    public void setSceneList(List<Scene> list) {
        items.clear();
        itemRects.clear();
        EditThreadPoolUtils.getInstance().clearQueue();
        setThumbNail(list);
        transitionRects.clear();
        removeAllViews();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ThumbNailLineItemNew item = new ThumbNailLineItemNew(context, null);
                addView(item);
                item.bindScene(list.get(i), 0);
                item.setBtnKeyframe(this::setKeyframe);
                items.add(item);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            ThumbNailLineItemNew item = items.get(i);
            itemRects.add(new RectF());
            transitionRects.add(new RectF());
            item.updateInsets(i, items.size());
        }
        invalidate();
    }

    /**
     * Also registers the view with the listener through attach so it receives applyScroll position
     * updates.
     */
    public void setListener(OnThumbNailListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.attach(this);
        }
    }

    /**
     * 根据播放位置更新各item
     *
     * @param index 播放位置
     */
    @Override
    public void applyScroll(int index) {
        // During a left trim the position is moved back by dragOffset in the same units updateDrag
        // uses, then floored at 0. Each item's updateScroll result is added to offset and passed
        // to the next item, so the offsets build up along the row.
        if (touchMode == TOUCH_LEFT) {
            index = (int) (index - dragOffset / EditValueUtils.b * Utils.V(EditValueUtils.p));
        }
        if (index < 0) {
            index = 0;
        }
        int offset = 0;
        for (ThumbNailLineItemNew item : items) {
            offset += item.updateScroll(index, offset);
        }
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * 设置吸附时间点
     *
     * @param times
     */
    public void setTimeList(ArrayList<Float> times) {
        timeList.clear();
        if (times != null && times.size() > 0) {
            timeList.addAll(times);
        }
    }

    /**
     * Callbacks the timeline depends on. getSceneList must return the live, changeable list
     * because finishTouch swaps scenes inside it, and its elements are cast to Scene. getScroll
     * must not return null during touches. onLongBegin's result decides whether a trim gesture is
     * taken over. onScene receives -1 when nothing is selected.
     */
    public interface OnThumbNailListener {
        /**
         * The raw list is copied into a list of Float at every press, so it must hold Float
         * values.
         */
        ArrayList getTimeList();

        MediaObject getEnding();

        /**
         * 获取总时间轴工程下的总开始时间,对子视频起点开始计算
         *
         * @param index scene所在的索引
         */
        int getIndexStartTime(int index);

        List getSceneList();

        ThumbHorizontalScrollView getScroll();

        boolean isShowMenu();

        void onScene(int index);

        void onTransition(int index);

        void onEnding();

        void onLoad(int index, boolean isLeft);

        /**
         * Receives a project time: a clip-local time plus getIndexStartTime of the clip.
         */
        void onSeekTo(int time);

        /**
         * Called with the item's new index first and its original index second.
         */
        void onLongSort(int start, int end);

        void onLongUp(boolean isLeft, int index);

        void onMute(boolean mute);

        void onClickCover();

        boolean onLongBegin(int index);

        /**
         * 把监听绑定后的view
         *
         * @param line
         */
        void attach(PreviewPositionListener line);
    }
}
