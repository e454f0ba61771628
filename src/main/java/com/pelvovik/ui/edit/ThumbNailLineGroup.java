package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.KeyframeInfo;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.EditThreadPoolUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.ThumbNailDownUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.caption.CaptionLiteObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Children are kept in the same order as items, itemRects and transitionRects, and index i in each
 * of them matches scene i in listener.getSceneList().
 */
public class ThumbNailLineGroup extends ViewGroup implements PreviewPositionListener {
    public static final int CORRECTION_WIDTH = 30;
    public static final int LINE = 4;
    public static final int RADIUS = 10;
    public static final int TYPE_PAD = 1;
    public static final int TYPE_STANDARD = 0;

    /**
     * These are the values of editMode: onTouchDown resets it to NORMAL, prepareDrag switches to
     * LEFT or RIGHT when the press lands on a trim handle, onLongPress switches to SORT, and
     * actionUp or sortEnd return it to NORMAL. onMeasure, onLayout and onGetPosition read it to
     * add the trim offsets.
     */
    private static final int EDIT_MODE_NORMAL = 0;

    private static final int EDIT_MODE_LEFT = 1;

    private static final int EDIT_MODE_RIGHT = 2;

    private static final int EDIT_MODE_SORT = 3;

    /**
     * Static, so every instance shares it. Half of it is the blank lead-in before the first item
     * and the x of the center line; init sets it from the display (on pads the longer side minus
     * EditValueUtils.panelHeight), onMeasure overwrites it with the view width on the first phone
     * measure, and setScreenWidth can replace it.
     */
    public static int mScreenWidth;

    public Context context;
    public int padMode = TYPE_STANDARD;
    public Bitmap addTransitionBitmap;
    public Bitmap transitionOnBitmap;
    public Bitmap addMusicBitmap;

    public int itemHeight;
    public int addIconWidth;
    public int addIconHeight;
    public Bitmap muteOnBitmap;
    public Bitmap muteOffBitmap;
    public String openAudioText;
    public String closeAudioText;
    public Bitmap handLeftBitmap;
    public Bitmap handRightBitmap;
    public Bitmap placeholderBitmap;

    public HorizontalEditMenuView menuView;
    public ImageView btnKeyframeView;
    // keyframe icon when a keyframe is present / absent
    public int keyframeOnRes;
    public int keyframeOffRes;
    /**
     * Width of the mute-on bitmap, used as the base size of the mute icon; drawMute draws nothing
     * while it is 0.
     */
    public int handleSize = 0;
    /**
     * muteRect is where the icon is painted; muteTouchRect is the wider tap area that also covers
     * the label below it, and only the latter is hit-tested in onSingleTapConfirmed.
     */
    public final Rect muteRect = new Rect();
    public final Rect muteTouchRect = new Rect();
    public final RectF transitionRect = new RectF();
    public final RectF selectRect = new RectF();
    /**
     * Entry i holds the icon bounds between item i and item i+1 as last drawn by drawTransitions;
     * it is zeroed for the gaps next to the selected item, so a tap there falls through to the
     * item instead.
     */
    public final ArrayList<RectF> transitionRects = new ArrayList<>();
    public final RectF innerSelectRect = new RectF();
    public Paint strokePaint;
    public Paint framePaint;
    public GestureDetector gestureDetector;
    public boolean hideHandle = false;

    public final RectF coverRect = new RectF();
    public final Rect coverSrcRect = new Rect();
    public final RectF textRect = new RectF();
    public Bitmap coverBitmap;
    public String coverText;
    public String endingText;
    public Paint audioBgPaint;

    public final RectF endingRect = new RectF();
    public Paint fillPaint;
    public TextPaint textPaint;
    public float textBaseline;
    public Paint tipsPaint;
    public String tipsText;
    public RectF tipsRect;
    public Paint dashPaint;
    public int tipsHeight;
    public boolean showTips = true;
    /**
     * Snap targets in timeline seconds, refilled from listener.getTimeList() on each ACTION_DOWN
     * or by setTimeList; applyDragDelta snaps a right-edge trim to any of them within 0.1.
     */
    public final ArrayList<Float> timeList = new ArrayList<>();
    public final RectF endingIconRect = new RectF();
    public final RectF trimRect = new RectF();
    public int radiusPx;

    /**
     * viewWidth is the size offered by the last width spec and contentWidth the summed width of
     * the children; drawCover uses their difference to decide whether a trailing background strip
     * is drawn.
     */
    public int viewWidth;
    public int contentWidth;
    public boolean isBase = false;
    public boolean firstMeasure = true;
    public boolean lite = false;

    public OnThumbNailListener listener;

    public final RectF leftHandleRect = new RectF();
    public final RectF rightHandleRect = new RectF();
    /**
     * items and itemRects grow and shrink together in every add, split, delete and replace;
     * itemRects entries are filled by onLayout, so a new RectF is appended rather than inserted at
     * the item's position.
     */
    public final ArrayList<ThumbNailLineItem> items = new ArrayList<>();
    public final ArrayList<RectF> itemRects = new ArrayList<>();

    /**
     * -1 means no selection. previousIndex keeps the item that was just deselected so lite mode
     * can still outline it; a tap or setIndex that selects an item resets it to -1.
     */
    public int selectedIndex = -1;
    public int previousIndex = -1;
    public int editMode = EDIT_MODE_NORMAL;
    public float downX;
    public float downY;
    public MediaObject mediaCopy;
    /**
     * Horizontal finger travel in pixels during a trim, after clamping to what the media allows;
     * applyDragDelta rewrites it from the clamped time so the handle cannot be dragged past a
     * limit. actionUp sets it back to 0.
     */
    public float scrollDistance = 0;
    public boolean snapEnabled = true;
    public float lastSnapDistance = 0;
    public final ArrayList<Bitmap> sortBitmaps = new ArrayList<>();
    public final Rect drawRect = new Rect();
    public float moveX = 0;
    /**
     * Selected index at touch-down; in sort mode it is where the dragged item came from, compared
     * with selectedIndex in actionUp to decide whether anything moved.
     */
    public int originalIndex = 0;
    /**
     * -100 marks that drawSortMode has not yet laid out the strip for this gesture; onTouchDown
     * and actionUp put the marker back.
     */
    public int drawStartX = -100;
    public boolean muted = false;
    public long downTime = 0;
    public boolean scrollStarted = false;
    public float lastTrimDistance = 0;
    /**
     * Signed auto-scroll strength: negative scrolls left, positive right, 0 stops. Trim drags set
     * it between -1 and 1 from how deep the finger is in an edge fifth of the screen; sort drags
     * use only -1, 0 or 1. msgHandler derives each step from edgeSpeed * 50 pixels.
     */
    public float edgeSpeed = 0;
    public boolean autoScrolling = false;
    /**
     * Extra pixels added to the measured width during a left trim so the timeline can scroll left
     * over the already trimmed part; set by startDrag, handed to the scroll view with setTrimLeft
     * and cleared by actionUp.
     */
    public float trimLeftLength = 0;
    /**
     * Extra pixels added to the measured width during a right trim so the end can be dragged past
     * the current content; set by startDrag, cleared by actionUp.
     */
    public int extraWidth = 0;
    public int scrollStartX = 0;
    public float moveDistance = 0;
    public float rawDownX = 0;
    /**
     * True when a long press selected an item only to sort it; actionUp then clears the selection
     * again and reports -1 to the listener.
     */
    public boolean pendingDeselect = false;
    public boolean movedBeyondSlop = false;
    public boolean trimSaved = false;
    /**
     * Right edge, in layout coordinates, that the selected item is pinned to during a left trim,
     * so only its left edge follows the finger; 0 means not pinned.
     */
    public float trimEndX = 0;
    public int startTime = 0;
    public float lastRawX = 0;
    public float dragOffset = 0;
    /**
     * True while a trim handle is snapped to the screen center; downTime is reused as the moment
     * the snap began.
     */
    public boolean holdingVibrate = false;
    /**
     * Set false on ACTION_DOWN and back to true on ACTION_UP or a multi-finger cancel; onLongPress
     * does nothing while it is true.
     */
    public boolean canDrag = true;
    public boolean moved = false;
    /**
     * Set when the listener accepts a trim in onLongBegin; every later event of that gesture is
     * returned unhandled until ACTION_UP or ACTION_CANCEL clears it.
     */
    public boolean ignoreTouch = false;

    /**
     * Link to the host screen, which owns the scene list, playback seeking, undo steps and the
     * scroll view. Its members are called on every touch and draw, so it must be set through
     * setListener before input arrives; onTouchEvent returns false and dispatchDraw draws only the
     * tips while it is null.
     */
    public interface OnThumbNailListener {
        void onScene(int index);

        void onTransition(int index);

        CaptionLiteObject getCover();

        MediaObject getEnding();

        void onClickCover();

        void onEnding();

        void onMute(boolean mute);

        List<Scene> getSceneList();

        ArrayList<Float> getTimeList();

        void onLoad(int index, boolean right);

        void onSeekTo(int position);

        void onLongSort(int index, int sourcePosition);

        int getIndexStartTime(int index);

        boolean onLongBegin(int index);

        void onLongUp(boolean isOrigin, int index);

        void onSaveMediaStep(String step, int what);

        void onSaveDraft(int what);

        void registerPositionListener(PreviewPositionListener listener);

        ThumbHorizontalScrollView getScroll();

        void unregisterPositionListener(PreviewPositionListener listener);

        boolean isCanvasCover();

        boolean isShowMenu();

    }

    /**
     * Handles the gestures that need timing: single taps, decided only after the double-tap
     * window, and long presses. Both read the rects stored by the last draw, so hit-testing
     * matches what is on screen.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        private MyGestureDetector() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The value becomes onTouchEvent's result for ACTION_DOWN, and returning true is what
            // keeps the rest of the gesture coming to this view.
            return !hideHandle;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Calls setIntercept(true) on the listener's scroll view, the same call a normal-mode
            // move makes in onTouchMove, before the default fling handling.
            listener.getScroll().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (moved) {
                return true;
            }
            int x = (int) e.getX();
            int y = (int) e.getY();

            // Taps on the selected item's trim handles are swallowed so they neither deselect the
            // item nor hit the transition icons that overlap them.
            if (selectedIndex >= 0 && selectedIndex < items.size()) {
                if (leftHandleRect.contains(x, y) || rightHandleRect.contains(x, y)) {
                    return true;
                }
            }
            if (muteTouchRect.contains(x, y)) {
                setMute(!muted);
                listener.onMute(muted);
                return true;
            }

            if (coverRect.contains(x, y)) {
                listener.onClickCover();
                return true;
            }
            if (endingRect.contains(x, y)) {
                listener.onEnding();
                return true;
            }

            // tap on a keyframe of the selected item
            if (selectedIndex >= 0 && selectedIndex < items.size()) {
                ThumbNailLineItem selectedItem = items.get(selectedIndex);
                ArrayList<KeyframeInfo> keyframeInfos = selectedItem.getKeyframeList();
                // Keyframe rects are stored relative to the item, so the tap x is shifted by the
                // item's left edge; y needs no shift since every item is laid out at top 0.
                float off = x - itemRects.get(selectedIndex).left;
                if (!keyframeInfos.isEmpty()) {
                    for (KeyframeInfo info : keyframeInfos) {
                        if (info.getRectF().contains(off, y)) {
                            // Keyframe time is local to the scene; adding the scene's start time
                            // from the listener gives the absolute position to seek to.
                            int time = info.getTime() + listener.getIndexStartTime(selectedIndex);
                            listener.onSeekTo(time);
                            // Turns milliseconds into a scroll x: the time divided by the
                            // milliseconds one icon covers, times iconWidth. If
                            // Utils.floatToMillis(EditValueUtils.scale) is 1000 and iconWidth is
                            // 100, a keyframe at 2500 ms scrolls to x 250.
                            int left = (int) ((time * 1.0f / Utils.floatToMillis(EditValueUtils.scale))
                                    * EditValueUtils.iconWidth);
                            listener.getScroll().smoothScrollTo(left, 0);
                            return true;
                        }
                    }
                }
            }

            // tap on a transition icon or on an item
            for (int i = 0; i < itemRects.size(); i++) {
                // Transition icons sit centered on an item's right edge and so overlap two items;
                // testing them before the item rect of the same index lets a tap on an icon open
                // the transition rather than select a scene.
                RectF transitionRect = transitionRects.get(i);
                RectF itemRect = itemRects.get(i);
                if (transitionRect.contains(x, y)) {
                    listener.onTransition(i);
                    selectedIndex = -1;
                    invalidate();
                    break;
                } else if (itemRect.contains(x, y)) {
                    // Tapping the selected item again deselects it and remembers it in
                    // previousIndex; while hideHandle is set the tap keeps the item selected
                    // instead.
                    if (!hideHandle && selectedIndex == i) {
                        previousIndex = selectedIndex;
                        selectedIndex = -1;
                    } else {
                        previousIndex = -1;
                        selectedIndex = i;
                    }
                    listener.onScene(selectedIndex);

                    for (int j = 0; j < items.size(); j++) {
                        // The second flag is true only for the item right after the selection.
                        // Every item is updated, so the old selection loses its flags as well.
                        items.get(j).setSelect(selectedIndex == j, j > 0 && selectedIndex == j - 1);
                    }

                    invalidate();
                    break;
                }
            }
            return true;
        }

        @Override
        public void onLongPress(final MotionEvent e) {
            super.onLongPress(e);

            // canDrag is false only between ACTION_DOWN and the end of the gesture, so a
            // long-press callback outside a live touch is ignored.
            if (canDrag) {
                return;
            }

            if (selectedIndex == -1) {
                int x = (int) e.getX();
                int y = (int) e.getY();

                // The ending item, when there is one, is last and cannot be sorted, so it is left
                // out of the hit test.
                int num = hasEnding() ? itemRects.size() - 1 : itemRects.size();
                for (int i = 0; i < num; i++) {
                    RectF rect = itemRects.get(i);
                    if (rect.contains(x, y)) {
                        selectedIndex = i;
                        break;
                    }
                }

                // Nothing was selected: the pressed item becomes the selection for the duration of
                // the sort and pendingDeselect makes actionUp clear it afterwards. moveX starts at
                // the press point so the dragged thumb appears under the finger.
                if (selectedIndex != -1) {
                    editMode = EDIT_MODE_SORT;
                    pendingDeselect = true;
                    originalIndex = selectedIndex;
                    moveX = downX;
                    sortBitmaps.clear();
                }
            } else {
                // With a selection, only a long press on the selected item itself, and not on the
                // ending, starts a sort; a press elsewhere is ignored.
                if (editMode == EDIT_MODE_NORMAL && (!hasEnding() || selectedIndex < items.size() - 1)) {
                    RectF rect = itemRects.get(selectedIndex);
                    if (rect.contains((int) downX, (int) downY)) {
                        editMode = EDIT_MODE_SORT;
                        moveX = downX;
                        originalIndex = selectedIndex;
                        sortBitmaps.clear();
                    }
                }
            }

            if (editMode == EDIT_MODE_SORT) {
                // editMode is read again after onLongBegin returns; only if it is still SORT are
                // the thumbnails captured and the children hidden.
                listener.onLongBegin(originalIndex);
                if (editMode == EDIT_MODE_SORT) {
                    // The ending's child is hidden but gets no entry in sortBitmaps, so
                    // sortBitmaps indices match the sortable items. A non-empty sortBitmaps is
                    // what onTouchEvent, dispatchDraw and sortEnd take as an active sort.
                    int num = hasEnding() ? items.size() - 1 : items.size();
                    if (hasEnding()) {
                        ThumbNailLineItem last = items.get(items.size() - 1);
                        last.setVisibility(GONE);
                    }
                    for (int i = 0; i < num; i++) {
                        ThumbNailLineItem item = items.get(i);
                        // A thumb may be null or recycled; drawSortMode falls back to
                        // placeholderBitmap for those.
                        sortBitmaps.add(item.getThumb());
                        item.setVisibility(GONE);
                    }
                }
                postInvalidate();
                vibrate();
            }
        }
    }

    public float getTrimLeftLength() {
        return trimLeftLength;
    }

    public ThumbNailLineGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThumbNailLineGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Drives auto-scroll with two self-repeating messages. Message 31 serves trims: each round
     * adds edgeSpeed * 50 pixels to scrollDistance, reapplies the trim and reposts itself at once,
     * until edgeSpeed is 0 or autoScrolling is cleared. Message 32 serves sorting: each round
     * scrolls the view and moves the dragged thumb by a third of that, about 16.7 px for edgeSpeed
     * 1, and reposts after 30 ms. Removing before each post keeps one message of each kind queued.
     */
    public Handler msgHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            float distance = edgeSpeed * 50;
            switch (msg.what) {
                case 31:
                    if (autoScrolling) {
                        if (edgeSpeed != 0) {
                            scrollDistance += distance;
                            applyDragDelta();
                            msgHandler.removeMessages(31);
                            msgHandler.sendEmptyMessage(31);
                        } else {
                            autoScrolling = false;
                        }
                    }
                    break;
                case 32:
                    if (autoScrolling) {
                        distance = distance / 3;
                        listener.getScroll().appScrollTo(
                                (int) (listener.getScroll().getScrollX() + distance), true);
                        moveX += distance;
                        swapDraggedItem();
                        invalidate();
                        msgHandler.removeMessages(32);
                        msgHandler.sendEmptyMessageDelayed(32, 30);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Set-up shared by both constructors: pad mode and the screen width come from the SDK's UI
     * config and the display metrics, and the bitmaps, strings and paints the draw methods use are
     * prepared here.
     */
    private void init(Context context) {
        radiusPx = CoreUtils.dpToPixel(RADIUS);
        this.context = context;
        DisplayMetrics metrics = CoreUtils.getMetrics(context);
        // On pads the timeline width is the longer display side minus EditValueUtils.panelHeight
        // in either orientation; on phones it is the full display width, which onMeasure may
        // replace later.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            padMode = TYPE_PAD;
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            if (screenWidth < screenHeight) {
                mScreenWidth = screenHeight - EditValueUtils.panelHeight;
            } else {
                mScreenWidth = screenWidth - EditValueUtils.panelHeight;
            }
        } else {
            mScreenWidth = metrics.widthPixels;
        }

        // Starts from EditValueUtils.iconHeight; onMeasure replaces it with the tallest child's
        // measured height.
        itemHeight = EditValueUtils.iconHeight;
        addTransitionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transition_add);
        transitionOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transition_on);
        addMusicBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_music);
        addIconWidth = addTransitionBitmap.getWidth();
        addIconHeight = addTransitionBitmap.getHeight();

        muteOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_enable_mute);
        muteOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_unable_mute);
        handleSize = muteOnBitmap.getWidth();

        openAudioText = getResources().getString(R.string.vemultitrack_open_audio);
        closeAudioText = getResources().getString(R.string.vemultitrack_close_audio);

        handLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left);
        handRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
        // Scales the placeholder uniformly so its width equals EditValueUtils.iconWidth, like a
        // real thumbnail in the sort strip; the unscaled decode is recycled once the scaled copy
        // exists.
        float addSacle = (EditValueUtils.iconWidth * 1.0f / bitmap.getWidth());
        Matrix mat = new Matrix();
        mat.postScale(addSacle, addSacle);
        placeholderBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, false);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        audioBgPaint = new Paint();
        audioBgPaint.setAntiAlias(true);
        audioBgPaint.setColor(ContextCompat.getColor(this.context, R.color.bg_audio));
        audioBgPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(4);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.white));
        strokePaint.setStyle(Paint.Style.STROKE);

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setStrokeWidth(6);
        framePaint.setColor(ContextCompat.getColor(context, R.color.pad_bg_color_20));
        framePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setTextAlign(Paint.Align.LEFT);
        fillPaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(CoreUtils.dip2px(this.context, 10));

        if (padMode == TYPE_PAD) {
            tipsText = context.getString(R.string.vemultitrack_drag_the_material);
            tipsHeight = CoreUtils.dip2px(context, 50);
            tipsPaint = new Paint();
            tipsPaint.setAntiAlias(true);
            tipsPaint.setColor(getResources().getColor(R.color.pad_tips_text_color));
            tipsPaint.setTextAlign(Paint.Align.LEFT);
            tipsPaint.setTextSize(CoreUtils.dip2px(this.context, 14));
            tipsPaint.setStyle(Paint.Style.FILL);

            dashPaint = new Paint();
            dashPaint.setAntiAlias(true);
            dashPaint.setColor(context.getResources().getColor(R.color.pad_tips_text_color));
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setStrokeWidth(1);
            dashPaint.setPathEffect(new DashPathEffect(new float[]{15f, 5f}, 0));

            tipsRect = new RectF();
        }

        coverText = this.context.getString(R.string.setting_cover);
        Rect textBound = new Rect();
        textPaint.getTextBounds(coverText, 0, coverText.length(), textBound);
        textRect.set(textBound);

        endingText = this.context.getString(R.string.add_ending);

        Paint.FontMetrics fontMetrics = fillPaint.getFontMetrics();
        // Offset added to a center y to get a baseline that centers fillPaint text vertically.
        // With font metrics top -10 and bottom 3 it is (3 + 10) / 2 - 3 = 3.5. It is measured at
        // the 8 dp size set above.
        textBaseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

        if (listener != null) {
            listener.registerPositionListener(this);
        }

        gestureDetector = new GestureDetector(this.context, new MyGestureDetector());
    }

    private boolean hasEnding() {
        return listener.getEnding() != null;
    }

    /**
     * Draws the drag hint shown on pads.
     *
     * @param canvas
     */
    public final void drawTips(Canvas canvas) {
        if (padMode != TYPE_PAD) return;
        if (!showTips) return;
        // A dashed rounded box from the center line to twice the screen width, spanning half to
        // one and a half tipsHeight vertically, with the hint text starting 60 px right of the
        // center line.
        tipsRect.set(mScreenWidth / 2f, tipsHeight - tipsHeight / 2.0f, mScreenWidth * 2, tipsHeight + tipsHeight / 2.0f);
        canvas.drawRoundRect(tipsRect, 12, 12, dashPaint);

        Paint.FontMetrics fontMetrics = tipsPaint.getFontMetrics();
        float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        canvas.drawText(tipsText, mScreenWidth / 2f + 60, tipsRect.centerY() + baseline + 2, tipsPaint);
    }

    /**
     * Draws the cover, the "add ending" entry and the trailing background.
     *
     * @param canvas
     */
    public final void drawCover(Canvas canvas) {
        // coverRect is computed on the first draw after which its width is non-zero and then kept.
        // It ends 20 px left of the center line and is a square whose side is the view height
        // minus 10, so it sits just before the first item.
        if (coverRect.width() == 0) {
            int left = mScreenWidth / 2 - 10 - getHeight();
            int right = mScreenWidth / 2 - 20;
            int bottom = getHeight() - 5;
            coverRect.set(left, 5, right, bottom);
            // textRect keeps the cover text's measured size from init and is moved into the
            // cover's top-left corner with padding; drawLabel later uses its width for wrapping.
            textRect.set(left + 5, 15, left + textRect.width() + 20, 5 + textRect.height() + 30);
        }

        fillPaint.setColor(ContextCompat.getColor(context, R.color.bg_audio));
        canvas.drawRoundRect(coverRect, 5, 5, fillPaint);
        CaptionLiteObject cover = listener.getCover();
        if (cover != null) {
            // The cover image is decoded once, downsampled toward 100 by 100, and reused on every
            // frame; freshCoverBitmap and a missing cover both drop it so it is decoded again.
            if (coverBitmap == null) {
                String path = cover.getPath();
                if (FileUtils.isExist(path)) {
                    coverBitmap = BitmapUtils.decodeSampledBitmap(context, path, 100, 100);
                }
            }
            if (coverBitmap != null) {
                // Center-crops the bitmap to the rect's aspect ratio. For a 90 by 100 rect (ratio
                // 0.9) and a 100 by 100 bitmap, the bitmap is relatively wider, so the source
                // width becomes 90 and the source rect spans x 5 to 95 over the full height; a
                // taller bitmap is cropped vertically instead.
                float coverRatio = coverRect.width() / coverRect.height();
                if (1.0f * coverBitmap.getWidth() / coverBitmap.getHeight() > coverRatio) {
                    int width = (int) (coverBitmap.getHeight() * coverRatio);
                    coverSrcRect.set((coverBitmap.getWidth() - width) / 2, 0,
                            (coverBitmap.getWidth() + width) / 2, coverBitmap.getHeight());
                } else {
                    int height = (int) (coverBitmap.getWidth() / coverRatio);
                    coverSrcRect.set(0, (coverBitmap.getHeight() - height) / 2,
                            coverBitmap.getWidth(), (coverBitmap.getHeight() + height) / 2);
                }
                canvas.drawBitmap(coverBitmap, coverSrcRect, coverRect, fillPaint);
            }
        } else {
            coverBitmap = null;
        }

        // 绘制文字
        drawLabel(canvas);

        // The add-ending entry appears only when there is no ending yet and the listener reports a
        // canvas cover; otherwise endingRect is emptied so taps cannot hit a stale area.
        if (hasEnding() || (!listener.isCanvasCover())) {
            endingRect.set(0, 0, 0, 0);
        } else {
            fillPaint.setTextSize(CoreUtils.dip2px(context, 12));
            Rect bound = new Rect();
            fillPaint.getTextBounds(endingText, 0, endingText.length(), bound);

            int nodeW = 60;
            // Placed just past the last item, at contentWidth plus the half-screen lead-in plus 6
            // px. Its width fits a 30 px indent, the icon, the label's width and two corner radii.
            float left = contentWidth + mScreenWidth / 2f + 6;
            float right = left + nodeW / 2f + bound.width() + addMusicBitmap.getWidth() + radiusPx * 2;
            float bottom = getHeight() - 5;
            endingRect.set(left, 5, right, bottom);

            fillPaint.setColor(ContextCompat.getColor(context, padMode == TYPE_PAD ? R.color.pad_bg_color : R.color.bg_thumb));
            canvas.drawRect(endingRect, fillPaint);

            float l = endingRect.left + nodeW / 2f;
            float t = endingRect.centerY() - addMusicBitmap.getHeight() / 2f;
            endingIconRect.set(l, t, l + addMusicBitmap.getWidth(), t + addMusicBitmap.getHeight());
            canvas.drawBitmap(addMusicBitmap, null, endingIconRect, null);

            fillPaint.setColor(Color.WHITE);
            canvas.drawText(endingText, endingIconRect.right + 10,
                    endingRect.centerY() + textBaseline + 2, fillPaint);
        }

        // Drawn only when viewWidth exceeds the content plus one screen by more than 10 px; the
        // strip fills from 12 px past the content, or past the ending entry, to half a screen
        // before viewWidth.
        if ((viewWidth - contentWidth - mScreenWidth) > 10) {
            float start = (endingRect.width() == 0 ? contentWidth + mScreenWidth / 2f : endingRect.right) + 12;
            float end = viewWidth - mScreenWidth / 2f;
            if (end > start) {
                trimRect.set(start, 5, end, getHeight() - 5);

                if (padMode == TYPE_PAD) {
                    audioBgPaint.setColor(getResources().getColor(R.color.pad_bg_color));
                }
                canvas.drawRect(trimRect, audioBgPaint);
            }
        }
    }

    /**
     * Draws the selection frame and the trim handles.
     *
     * @param canvas
     */
    public final void drawSelection(Canvas canvas) {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            final RectF selectedRect = itemRects.get(selectedIndex);
            final int lineWidth = 4;
            // The frame spans the item from left + 2 to right - 2 and from 2 px below the top to 2
            // px above the bottom, so the 4 px stroke stays mostly inside the item.
            selectRect.set(selectedRect.left - lineWidth + 6, lineWidth / 2f,
                    selectedRect.right + lineWidth - 6, getHeight() - lineWidth + lineWidth / 2f);
            if (!hideHandle) {
                // No handles on the ending item. The handle rects set here are what prepareDrag
                // hit-tests on the next touch-down; dispatchDraw zeroes them before each draw, so
                // they exist only while drawn.
                if (!hasEnding() || selectedIndex < items.size() - 1) {
                    float l;
                    if (padMode == TYPE_PAD) { //Pad
                        // The left handle is drawn at 60% of its bitmap width and ends 6 px inside
                        // the item's left edge; on pads both handles start or end 6 px further
                        // inside, making them 6 px narrower.
                        l = selectedRect.left - handLeftBitmap.getWidth() * 0.6f + 12;
                    } else {
                        l = selectedRect.left - handLeftBitmap.getWidth() * 0.6f + 6;
                    }
                    float t = 0;
                    leftHandleRect.set(l, t, selectedRect.left + 6, getHeight());
                    canvas.drawBitmap(handLeftBitmap, null, leftHandleRect, null);

                    float r = selectedRect.right - 6;
                    if (padMode == TYPE_PAD) { //Pad
                        rightHandleRect.set(r, leftHandleRect.top, handRightBitmap.getWidth() * 0.6f + r - 6, leftHandleRect.bottom);
                    } else {
                        rightHandleRect.set(r, leftHandleRect.top, handRightBitmap.getWidth() * 0.6f + r, leftHandleRect.bottom);
                    }
                    canvas.drawBitmap(handRightBitmap, null, rightHandleRect, null);
                }
            }

            // innerSelectRect sits just inside the white frame and is drawn first with the 6 px
            // framePaint, so the white 4 px stroke lies on top.
            innerSelectRect.set(selectRect.left + lineWidth - 1, selectRect.top + lineWidth / 2f,
                    selectRect.right - lineWidth + 1, selectRect.bottom - lineWidth / 2f);
            canvas.drawRect(innerSelectRect, framePaint);
            canvas.drawRect(selectRect, strokePaint);
        }
        // In lite mode the item deselected last keeps a white outline, without handles.
        if (lite) {
            if (previousIndex >= 0 && previousIndex < itemRects.size()) {
                RectF selectedRect = itemRects.get(previousIndex);
                int lw = 4;
                selectRect.set(selectedRect.left - lw + 6, lw / 2f, selectedRect.right + lw - 6, getHeight() - lw + lw / 2f);
                canvas.drawRect(selectRect, strokePaint);
            }
        }
    }

    /**
     * Draws the cover label.
     *
     * @param canvas
     */
    public final void drawLabel(Canvas canvas) {
        // A dark overlay covers the cover box, then the label: the single word Cover is drawn in
        // one centered line, and any other text is wrapped by TextHelper to half of textRect's
        // width, joined back and drawn with a StaticLayout.
        fillPaint.setColor(getResources().getColor(R.color.black_50));
        canvas.drawRoundRect(coverRect, 0, 0, fillPaint);

        if (coverText.equals("Cover")) {
            fillPaint.setColor(getResources().getColor(R.color.white));
            canvas.drawText(coverText, coverRect.left + (coverRect.width() / 2), coverRect.top + (coverRect.height() + TextHelper.getTextHeight(textPaint) / 2f) / 2f, textPaint);
        } else {
            Vector<String> strings = TextHelper.wrapText(textPaint, coverText, coverRect.height(), textRect.width() / 2);
            // coverText is overwritten with the wrapped, joined text, so the next frame wraps the
            // already joined text.
            coverText = TextHelper.joinLines(strings);
            float spacingmult = 1;
            float spacingadd = 0;
            Layout layout = new StaticLayout(coverText, textPaint, (int) coverRect.width(), Layout.Alignment.ALIGN_NORMAL, spacingmult, spacingadd, true);
            canvas.save();
            // Moves the canvas to the horizontal middle of the box and down by half the space left
            // after strings.size() lines of TextHelper.getTextHeight each, then draws the layout
            // from that origin.
            canvas.translate(coverRect.left + coverRect.width() / 2, coverRect.top + (coverRect.height() - (TextHelper.getTextHeight(textPaint)) * strings.size()) / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Draws the thumbnails while sorting.
     *
     * @param canvas
     */
    public final void drawSortMode(Canvas canvas) {
        // selectedIndex is the dragged thumb's current slot in sortBitmaps. The first frame of a
        // sort builds the strip outward from the dragged thumb, 10 px apart, and records its
        // leftmost x in drawStartX; later frames lay every other thumb from that fixed x and leave
        // a gap at selectedIndex, so the strip stays put while the gap follows swapDraggedItem.
        int gap = 10;
        Bitmap sortBitmap = sortBitmaps.get(selectedIndex);
        if (sortBitmap == null || sortBitmap.isRecycled()) {
            sortBitmap = placeholderBitmap;
        }
        int halfWidth = (int) (sortBitmap.getWidth() * 0.5);
        int moveLeft = (int) (moveX - halfWidth);
        int moveRight = (int) (moveX + halfWidth);
        if (drawStartX == -100) {
            drawStartX = moveLeft;
            int left = moveLeft;
            int right = moveRight;
            // Walks left from the dragged thumb: with the dragged thumb at 400 to 500 and 100 px
            // thumbs, slot selectedIndex - 1 lands at 290 to 390 and slot selectedIndex - 2 at 180
            // to 280, leaving drawStartX at 180.
            for (int i = selectedIndex - 1; i >= 0; i--) {
                left -= gap;
                Bitmap bitmap = sortBitmaps.get(i);
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = placeholderBitmap;
                }
                drawRect.set(left - bitmap.getWidth(), 0, left, bitmap.getHeight());
                left -= bitmap.getWidth();
                drawStartX = left;

                canvas.drawBitmap(bitmap, null, drawRect, null);
            }
            for (int i = selectedIndex + 1; i < sortBitmaps.size(); i++) {
                right += gap;
                Bitmap bitmap = sortBitmaps.get(i);
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = placeholderBitmap;
                }
                drawRect.set(right, 0, right + bitmap.getWidth(), bitmap.getHeight());
                right += bitmap.getWidth();
                canvas.drawBitmap(bitmap, null, drawRect, null);
            }
        } else {
            int left = drawStartX;
            for (int i = 0; i < sortBitmaps.size(); i++) {
                if (i == selectedIndex) {
                    // The gap takes the dragged thumb's width, so it matches the thumb hovering
                    // over it.
                    left += sortBitmap.getWidth() + gap;
                    continue;
                }

                sortBitmap = sortBitmaps.get(i);
                if (sortBitmap == null || sortBitmap.isRecycled()) {
                    sortBitmap = placeholderBitmap;
                }
                drawRect.set(left, 0, left + sortBitmap.getWidth(), sortBitmap.getHeight());
                left += sortBitmap.getWidth() + gap;
                canvas.drawBitmap(sortBitmap, null, drawRect, null);
            }
        }
        // The dragged thumb is drawn last, centered on moveX with a white outline, so it stays
        // above the strip.
        Bitmap bitmap = sortBitmaps.get(selectedIndex);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = placeholderBitmap;
        }
        moveLeft = (int) (moveX - bitmap.getWidth() / 2);
        moveRight = (int) (moveX + bitmap.getWidth() / 2);

        drawRect.set(moveLeft, 0, moveRight, bitmap.getHeight());
        canvas.drawBitmap(bitmap, null, drawRect, null);
        canvas.drawRect(drawRect, strokePaint);
    }

    /**
     * Draws the transition icons between items.
     *
     * @param canvas
     */
    public final void drawTransitions(Canvas canvas) {
        // Walks each gap between neighbouring items; the icon shows whether scene i already has a
        // non-null transition, and its bounds are saved for tap testing even when the scene list
        // is too short and nothing is drawn.
        List<Scene> list = null;
        if (listener != null) {
            list = listener.getSceneList();
        }
        for (int i = 0; i < items.size() - 1; i++) {
            // The gaps on both sides of the selected item stay empty because the trim handles
            // occupy them.
            if (selectedIndex == i || selectedIndex - 1 == i) {
                transitionRects.get(i).set(0, 0, 0, 0);
                continue;
            }
            RectF rect = itemRects.get(i);
            float right = rect.right;
            // Centered horizontally on item i's right edge and vertically within itemHeight.
            transitionRect.set(right - addIconWidth / 2f, (itemHeight - addIconHeight) / 2f,
                    right + addIconWidth / 2f, (itemHeight + addIconHeight) / 2f);

            if (list != null && list.size() > i) {
                Transition transition = list.get(i).getTransition();
                if (transition == null || transition.getType() == TransitionType.TRANSITION_NULL) {
                    canvas.drawBitmap(addTransitionBitmap, null, transitionRect, null);
                } else {
                    canvas.drawBitmap(transitionOnBitmap, null, transitionRect, null);
                }
            }
            transitionRects.get(i).set(transitionRect);
        }
    }

    public final void drawMute(Canvas canvas) {
        if (handleSize == 0) {
            return;
        }
        fillPaint.setColor(Color.WHITE);
        fillPaint.setTextSize(CoreUtils.dip2px(context, 8));
        String text = muted ? openAudioText : closeAudioText;
        Rect bound = new Rect();
        fillPaint.getTextBounds(text, 0, text.length(), bound);
        int width = bound.width();
        int height = bound.height();

        // The icon is 3/4 of handleSize with integer division, so 48 gives 36, and its right edge
        // ends 60 px left of the cover box. Icon and label are centered vertically as one block,
        // with a smaller gap on pads.
        int muteLeft = (int) ((coverRect.left - handleSize / 4 * 3) - 60);
        int muteTop = (getHeight() - handleSize / 4 * 3 - height - (padMode == TYPE_PAD ? 10 : 20)) / 2;
        muteRect.set(muteLeft, muteTop,
                muteLeft + handleSize / 4 * 3, muteTop + handleSize / 4 * 3);
        // The touch area is as wide as the label, centered on the icon, and reaches 40 px below
        // the icon's top plus the label height so the label is tappable too.
        muteTouchRect.set(muteRect.left - (width - muteRect.width()) / 2, muteTop,
                muteRect.left - (width - muteRect.width()) / 2 + width,
                muteTop + handleSize / 4 * 3 + height + 40);
        canvas.drawBitmap(muted ? muteOnBitmap : muteOffBitmap, null, muteRect, null);
        canvas.drawText(text, muteRect.left - (width - muteRect.width()) / 2f,
                muteRect.bottom + (padMode == TYPE_PAD ? 20 : 40), fillPaint);
    }

    public void setLite(boolean lite) {
        this.lite = lite;
        invalidate();
    }

    public void setBase(boolean base) {
        isBase = base;
        invalidate();
    }

    /**
     * Stores the flag for the icon and pushes it to every item; it does not call the listener, so
     * the tap handler reports onMute itself.
     */
    public void setMute(boolean mute) {
        this.muted = mute;
        for (ThumbNailLineItem item : items) {
            item.setMute(muted);
        }
        invalidate();
    }

    /**
     * Does nothing for the current index, so items are not touched. Clearing the selection
     * remembers the old one in previousIndex for the lite outline.
     */
    public void setIndex(int selectedIndex) {
        if (this.selectedIndex == selectedIndex) {
            return;
        }
        if (selectedIndex < 0) {
            previousIndex = this.selectedIndex;
        } else {
            previousIndex = -1;
        }
        this.selectedIndex = selectedIndex;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelect(this.selectedIndex == i, i > 0 && this.selectedIndex == i - 1);
        }

        invalidate();
    }

    public int getIndex() {
        return selectedIndex;
    }

    /**
     * Starts every gesture from a clean state: the per-gesture trim, snap and scroll fields are
     * reset, the scroll position is stored for the auto-scroll arithmetic, and prepareDrag then
     * decides from the last drawn handle rects whether this press is a trim.
     */
    private void onTouchDown(MotionEvent event) {
        editMode = EDIT_MODE_NORMAL;
        downX = event.getX();
        downY = event.getY();
        originalIndex = selectedIndex;
        drawStartX = -100;
        trimLeftLength = 0;
        downTime = System.currentTimeMillis();
        pendingDeselect = false;
        movedBeyondSlop = false;
        scrollStartX = listener.getScroll().getScrollX();
        scrollDistance = 0;
        moveDistance = 0;
        autoScrolling = false;
        rawDownX = event.getRawX();
        trimSaved = false;
        trimEndX = 0;
        extraWidth = 0;
        lastTrimDistance = 0;
        lastRawX = event.getRawX();
        holdingVibrate = false;
        moved = false;

        prepareDrag();
    }

    /**
     * Returns true when the move is consumed and the gesture detector must not see it. Until the
     * finger passes the system touch slop nothing starts; after that the branch follows editMode:
     * trims update the media, sorting moves the dragged thumb and normal mode hands the gesture to
     * the scroll view.
     */
    private boolean onTouchMove(MotionEvent event) {
        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        if (!moved) {
            if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                // The first move past the touch slop records one undo step for a trim.
                // trimSaved keeps it to one per gesture. Only after that does the drag start.
                if (editMode == EDIT_MODE_LEFT || editMode == EDIT_MODE_RIGHT) {
                    saveStep(true);
                }
                // startDrag returns true only when the listener took the trim over in onLongBegin;
                // this event is then consumed and ignoreTouch drops the rest.
                boolean started = startDrag();
                moved = true;
                if (started) {
                    return true;
                }
            }
        }

        if (editMode == EDIT_MODE_LEFT || editMode == EDIT_MODE_RIGHT) {
            if (!moved) return false;
            // 自动滚动
            float sliceWidth = mScreenWidth / 5f;
            if (event.getRawX() > sliceWidth * 4) {
                edgeSpeed = (event.getRawX() - sliceWidth * 4) / sliceWidth;
            } else if (event.getRawX() < sliceWidth) {
                edgeSpeed = (event.getRawX() / sliceWidth) - 1;
            } else {
                edgeSpeed = 0;
            }
            // The finger's screen travel; the auto-scroll code subtracts it so the scroll tracks
            // the drag minus the finger's own movement.
            moveDistance = event.getRawX() - rawDownX;
            // Until the finger has moved more than 10 px from the press, edge auto-scroll is
            // suppressed, so a press that starts near a screen edge does not scroll at once.
            if (!movedBeyondSlop && Math.abs(event.getX() - downX) > 10) {
                movedBeyondSlop = true;
            }
            if (!movedBeyondSlop) {
                edgeSpeed = 0;
            }
            // Handle position on screen: finger x minus the finger-to-handle offset that startDrag
            // recorded, so the snap test follows the handle rather than the finger.
            float curPos = event.getRawX() - dragOffset;
            float centerX = mScreenWidth / 2f;

            // offset that keeps the handle on the screen center while snapped
            float vibrateBias = 0;

            // 屏幕中点吸附范围
            float slop = 30f;

            // 吸附解除：按住超过2秒 或 角标偏离中点超过slop像素
            if (holdingVibrate) {
                long holdDuration = System.currentTimeMillis() - downTime;
                boolean timeOut     = holdDuration > 2000;
                boolean moveAway    = Math.abs(curPos - centerX) > slop;
                if (timeOut || moveAway) {
                    holdingVibrate = false;
                    downTime = 0;
                }
            }

            // 吸附触发：lastRawX 在吸附区外，curPos 进入吸附区；已吸附时保持对齐
            boolean lastOutRegion = Math.abs(lastRawX - centerX) > slop;
            boolean curInRegion  = Math.abs(curPos  - centerX) < slop;
            // Engages only when crossing into the 30 px zone from outside, so hovering inside
            // after a release does not re-snap. While snapped, the bias is added to the drag so
            // the handle sits exactly on the center line and auto-scroll is off; the vibration
            // fires once, on entry.
            if (holdingVibrate || (lastOutRegion && curInRegion)) {
                // 计算需要的偏移量来「对齐」中点
                vibrateBias = centerX - curPos;
                edgeSpeed = 0;
                // 触发震动
                if (!holdingVibrate) {
                    downTime = System.currentTimeMillis();
                    vibrate();
                }
                holdingVibrate = true;
            }
            // lastRawX holds the previous handle position, not the raw finger x.
            lastRawX = curPos;

            // With a non-zero edge speed, message 31 takes over calling applyDragDelta; otherwise
            // the drag distance follows the finger directly and is applied now.
            if (edgeSpeed != 0) {
                if (!autoScrolling) {
                    autoScrolling = true;
                    msgHandler.removeMessages(31);
                    msgHandler.sendEmptyMessage(31);
                }
            } else {
                scrollDistance = event.getX() - downX + vibrateBias;
                autoScrolling = false;
                applyDragDelta();
            }
        } else if (editMode == EDIT_MODE_SORT) {
            moveX = event.getX();

            // Nothing moves until the finger is more than half an icon from downX. Edge
            // auto-scroll is allowed only while the dragged item is neither in the first nor the
            // last slot, at a fixed speed of plus or minus 1 inside the outer fifths.
            if (Math.abs(moveX - downX) > EditValueUtils.iconWidth / 2f
                    && selectedIndex >= 0 && selectedIndex < sortBitmaps.size()) {
                if (selectedIndex > 0 && selectedIndex < sortBitmaps.size() - 1) {
                    if (event.getRawX() < mScreenWidth / 5f) {
                        edgeSpeed = -1;
                    } else if (event.getRawX() > mScreenWidth / 5f * 4) {
                        edgeSpeed = 1;
                    } else {
                        edgeSpeed = 0;
                    }
                } else {
                    edgeSpeed = 0;
                }
                if (edgeSpeed == 0) {
                    autoScrolling = false;
                    msgHandler.removeMessages(32);
                } else if (!autoScrolling) {
                    autoScrolling = true;
                    msgHandler.removeMessages(32);
                    msgHandler.sendEmptyMessage(32);
                }

                swapDraggedItem();
            } else {
                if (selectedIndex <= 0 || selectedIndex >= sortBitmaps.size() - 1) {
                    autoScrolling = false;
                }
            }

            invalidate();
        } else if (editMode == EDIT_MODE_NORMAL) {
            // In normal mode a move of more than 10 px on either axis, or a press held longer than
            // 500 ms, calls setIntercept(true) on the scroll view and consumes the event.
            if (Math.abs(event.getX() - downX) > 10
                    || Math.abs(event.getY() - downY) > 10
                    || System.currentTimeMillis() - downTime > 500) {
                listener.getScroll().setIntercept(true);
                return true;
            }
        }

        return false;
    }

    /**
     * Applies scrollDistance to the selected scene. Pixels become seconds as px / iconWidth *
     * scale * speed, measured against mediaCopy, the state at touch-down, so repeated calls do not
     * accumulate; with iconWidth 100, scale 1 and speed 2, 50 px is 1.0. The result is clamped,
     * scrollDistance is rewritten from it, the listener's scene gets the new range and refresh
     * relayouts the item.
     */
    private void applyDragDelta() {
        if (selectedIndex < 0 || selectedIndex >= listener.getSceneList().size()) return;

        // while scrolling back inside the extra left-trim area, keep the clip in place
        if ((trimLeftLength > 0) && !scrollStarted) {
            // After a left trim has begun scrolling over the extra left area, while the finger
            // stays within the distance recorded at that moment, scrollDistance is held at that
            // distance and the view is scrolled to match, so the clip does not move; once the
            // finger goes further, scrollStarted ends the hold.
            if (Math.abs(scrollDistance) < Math.abs(lastTrimDistance)) {
                scrollDistance = lastTrimDistance; // 回中 = 夹到原位
                int scrollX = (int) (scrollStartX - moveDistance + trimLeftLength + scrollDistance);
                listener.getScroll().scrollTo(scrollX, 0);
            } else {
                scrollStarted = true;
            }
        }

        float deltaTime = scrollDistance / EditValueUtils.iconWidth * EditValueUtils.scale * mediaCopy.getSpeed();

        if (mediaCopy.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            float start = mediaCopy.getTrimStart();
            float end   = mediaCopy.getTrimEnd();
            boolean done = false;

            if (editMode == EDIT_MODE_LEFT) {
                // Left edge of a video: the start moves with the drag, clamped to 0 and to 0.1
                // before the end. Hitting 0 stops auto-scroll; hitting the end limit also nudges
                // the view through scrollToEdge.
                start = mediaCopy.getTrimStart() + deltaTime;
                if (start <= 0) {
                    autoScrolling = false;
                    start = 0;
                } else if (start >= mediaCopy.getTrimEnd() - 0.1f) {
                    start = mediaCopy.getTrimEnd() - 0.1f;
                    done = true;
                }
                // Converts the clamped start back into pixels so the handle stops at the limit.
                // With trimStart 2 and a delta of -3, start is -1 and clamps to 0, so
                // scrollDistance becomes -2 / scale * iconWidth / speed.
                scrollDistance = (start - mediaCopy.getTrimStart())
                        / EditValueUtils.scale * EditValueUtils.iconWidth / mediaCopy.getSpeed();
                if (done) {
                    scrollToEdge(true);
                }
            } else if (editMode == EDIT_MODE_RIGHT) {
                // Right edge of a video: the end is clamped between 0.1 after the start and the
                // intrinsic duration; reaching the full length nudges the view through
                // scrollToEdge.
                end = mediaCopy.getTrimEnd() + deltaTime;
                if (end >= mediaCopy.getIntrinsicDuration()) {
                    end = mediaCopy.getIntrinsicDuration();
                    done = true;
                } else if (end <= mediaCopy.getTrimStart() + 0.1f) {
                    end = mediaCopy.getTrimStart() + 0.1f;
                    autoScrolling = false;
                }
                scrollDistance = (end - mediaCopy.getTrimEnd())
                        / EditValueUtils.scale * EditValueUtils.iconWidth / mediaCopy.getSpeed();

                if (done) {
                    scrollToEdge(false);
                }

                // 返回原位后才能重新吸附
                if (!snapEnabled && Math.abs(scrollDistance - lastSnapDistance) > 10) {
                    snapEnabled = true;
                }

                // snap the end to a nearby time mark and vibrate
                if (snapEnabled) {
                    for (int i = 0; i < timeList.size(); i++) {
                        // A time mark is in timeline seconds. Subtracting this scene's start (ms
                        // from getSceneRange, divided by 1000) makes it local to the scene, and
                        // start plus that times the speed gives the source time that end holds.
                        // The end snaps when it is within 0.1 s of the mark.
                        float target = start + (timeList.get(i) - (getSceneRange(selectedIndex)[0]) / 1000f) * mediaCopy.getSpeed(); // offset
                        // A mark snaps when it lies within 0.1 of the end, both bounds included.
                        if (end >= target - 0.1 && end <= target + 0.1) {
                            snapEnabled = false;
                            // Snapping then stays off until the handle has moved more than 10 px
                            // from this distance, so the end is not caught again on the next move.
                            lastSnapDistance = scrollDistance;
                            vibrate();
                            end = target;
                            break;
                        }
                    }
                }
            }

            // The listener's scene media is written while mediaCopy keeps the touch-down values;
            // applyAnimation compares the two to shift the keyframes.
            MediaObject dst = (MediaObject) listener.getSceneList().get(selectedIndex).getAllMedia().get(0);

            dst.setTimeRange(start, end);
            applyAnimation(dst, mediaCopy);
            dst.refresh(); // scene重新计算duration
            if (editMode == EDIT_MODE_LEFT) {
                // Previews the frame the moved edge shows: 0.1 into the scene for a left trim, or
                // 1 before the new end (not below 0) for a right trim, both divided by the speed
                // and offset by the scene start in seekTo.
                seekTo(Utils.floatToMillis(0.1f / dst.getSpeed()));
            } else if (editMode == EDIT_MODE_RIGHT) {
                seekTo(Utils.floatToMillis(Math.max(0, end - start - 1) / dst.getSpeed()));
            }
        } else {
            // Images have no source range, so a trim changes their intrinsic duration instead,
            // kept between 0.1 and 30000.
            float newTime = 0.1f;
            boolean ok = false;

            if (editMode == EDIT_MODE_LEFT) {
                // Dragging the left handle left makes the delta negative and the image longer: an
                // intrinsic duration of 3 with a delta of -1 gives 4.
                float duration = mediaCopy.getIntrinsicDuration() - deltaTime;
                if (duration <= 0.1f) {
                    autoScrolling = false;
                } else if (duration >= 30000) {
                    ok = true;
                    newTime = 30000;
                } else {
                    newTime = duration;
                }

                // The sign is flipped because on the left edge a longer image means the handle
                // moved left.
                scrollDistance = -(newTime - mediaCopy.getIntrinsicDuration())
                        / EditValueUtils.scale * EditValueUtils.iconWidth;

                if (ok) {
                    scrollToEdge(true);
                }
            } else {
                // Dragging right lengthens the image; at 0.1 or less the duration stays 0.1 and
                // the view is nudged with scrollToEdge, at 30000 or more auto-scroll stops.
                float duration = mediaCopy.getIntrinsicDuration() + deltaTime;
                if (duration <= 0.1f) {
                    ok = true;
                } else if (duration >= 30000) {
                    autoScrolling = false;
                    newTime = 30000;
                } else {
                    newTime = duration;
                }
                scrollDistance = (newTime - mediaCopy.getIntrinsicDuration())
                        / EditValueUtils.scale * EditValueUtils.iconWidth;
                if (ok) {
                    scrollToEdge(false);
                }

                // 返回原位后才能重新吸附
                if (!snapEnabled && Math.abs(scrollDistance - lastSnapDistance) > 10) {
                    snapEnabled = true;
                }

                // snap the duration to a nearby time mark and vibrate
                if (snapEnabled) {
                    for (int i = 0; i < timeList.size(); i++) {
                        // For images the mark minus the scene's start in seconds is the duration
                        // that would end the scene on that mark; it is compared with the same 0.1
                        // tolerance.
                        float target = timeList.get(i) - (getSceneRange(selectedIndex)[0]) / 1000f; // offset
                        if (newTime >= target - 0.1 && newTime <= target + 0.1) {
                            vibrate();
                            snapEnabled = false;
                            lastSnapDistance = scrollDistance;
                            newTime = target;
                            break;
                        }
                    }
                }
            }

            MediaObject dst = (MediaObject) listener.getSceneList().get(selectedIndex).getAllMedia().get(0);
            if (editMode == EDIT_MODE_LEFT) {
                // The pixel difference between the duration already on the scene and the new one
                // goes to the item through setImageTrimDistance.
                float imgTrimDis = (dst.getIntrinsicDuration() - newTime)
                        / EditValueUtils.scale * EditValueUtils.iconWidth;
                items.get(selectedIndex).setImageTrimDistance(imgTrimDis);
            }
            dst.setIntrinsicDuration(newTime);
            if (editMode == EDIT_MODE_LEFT) {
                applyAnimation(dst, mediaCopy);
            }
        }

        // start scrolling the extra left-trim area
        if (autoScrolling && (lastTrimDistance == 0) && (editMode == EDIT_MODE_LEFT) && (trimLeftLength != 0)) {
            listener.getScroll().setTrimLeft(trimLeftLength);
            scrollStartX = listener.getScroll().getScrollX();
            scrollStarted = false;
            lastTrimDistance = scrollDistance;
        }
        if (autoScrolling) {
            // During auto-scroll the view scrolls to the start position plus the drag distance
            // minus the finger's own travel.
            int scrollX = (int) (scrollStartX + scrollDistance - moveDistance);
            listener.getScroll().appScrollTo(scrollX, false);
        }

        refresh(); // requestLayout and reload frames
    }

    /**
     * Called when a trim reaches a limit: during auto-scroll the view moves 20 px past the current
     * position, rightward for the left edge and leftward for the right edge, and auto-scroll stops
     * in every case.
     */
    private void scrollToEdge(boolean left) {
        if (autoScrolling) {
            int curX = (int) (scrollStartX + scrollDistance - moveDistance);
            listener.getScroll().appScrollTo(curX + (left ? 20 : -20), false);
        }
        autoScrolling = false;
    }

    /**
     * Returns a scene's start and end in milliseconds by summing the durations of the scenes
     * before it. The index is clamped into the list, so -1 gives the first scene. If floatToMillis
     * turns 2.0 into 2000, durations 2.0 and 3.5 give [2000, 5500] for index 1.
     */
    private int[] getSceneRange(int index) {
        int target = Math.max(0, Math.min(index, listener.getSceneList().size() - 1));
        int start = 0;
        for (int i = 0; i < target; i++) {
            start += Utils.floatToMillis(listener.getSceneList().get(i).getDuration());
        }
        int end = start + Utils.floatToMillis(listener.getSceneList().get(target).getDuration());
        return new int[] { start, end };
    }

    /**
     * @param scene
     * @param index
     */
    public void onChange(Scene scene, int index) {
        // Rebinds one item to a new scene object; an out-of-range index or a null scene is ignored
        // and no layout is requested.
        if (index < 0 || index >= items.size()) {
            return;
        }
        if (null != scene) {
            items.get(index).changeScene(scene);
        }
    }

    /**
     * @param previous
     */
    public void onChange(List<Scene> previous) {
        // Rebinds items by position, so previous must not be longer than items; layout and
        // thumbnails are refreshed afterwards.
        for (int i = 0; i < previous.size(); i++) {
            items.get(i).changeScene(previous.get(i));
        }
        refreshView();
    }

    /**
     * @param timestamp
     */
    @Override
    public void onGetPosition(int timestamp) {
        // while trimming the left edge, shift by the dragged distance
        if (editMode == EDIT_MODE_LEFT) {
            // During a left trim the items are laid out shifted by scrollDistance, so the position
            // is moved by the same distance in milliseconds: with 100 px icons and
            // floatToMillis(scale) of 1000, a drag of -50 px adds 500.
            timestamp -= scrollDistance / EditValueUtils.iconWidth * Utils.floatToMillis(EditValueUtils.scale);
        }
        if (timestamp < 0) {
            timestamp = 0;
        }
        int timestampStart = 0;
        for (ThumbNailLineItem item : items) {
            // The value each item's setPosition returns is added to the running start handed to
            // the next item.
            timestampStart += item.setPosition(timestamp, timestampStart);
        }
    }

    /**
     * Lays children edge to edge from the center line at half the screen width and stores each
     * child's bounds in itemRects. In a left trim the start shifts by scrollDistance, so dragging
     * the left handle 50 px left starts the strip 50 px earlier.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int cCount = getChildCount();
        int curWidth = mScreenWidth / 2;
        if (editMode == EDIT_MODE_LEFT) {
            curWidth = Math.round(curWidth + scrollDistance);
        }

        for (int i = 0; i < cCount; i++) {
            final View cView = getChildAt(i);
            final int widthChild = cView.getMeasuredWidth();
            // During a left trim the selected child stretches to the fixed right edge trimEndX
            // instead of its measured width, so only its left side moves and the items after it
            // stay still.
            if (selectedIndex == i && trimEndX != 0) {
                cView.layout(curWidth, 0, (int) trimEndX, itemHeight);
                itemRects.get(i).set(curWidth, 0, (int) trimEndX, itemHeight);
                curWidth = (int) trimEndX;
            } else {
                cView.layout(curWidth, 0, curWidth + widthChild, itemHeight);
                itemRects.get(i).set(curWidth, 0, curWidth + widthChild, itemHeight);

                curWidth += widthChild;
            }
        }
    }

    /**
     * Shrinks the transition after scenes[index] so it fits and returns its duration for the next
     * call. It may not exceed the scene's duration minus offset, the time the previous transition
     * uses; before the ending it is capped at 1, elsewhere at half the next scene. A scene of 3
     * with offset 0.5 turns a transition of 4 into 2.5, then a next scene of 2 cuts it to 1. index
     * must be below scenes.size() - 1.
     */
    public final float clamp(List<Scene> scenes, int index, float offset) {
        Transition transition = scenes.get(index).getTransition();
        float transitionDuration = transition == null ? 0 : transition.getDuration();
        if (transitionDuration > 0) {
            if (transitionDuration > scenes.get(index).getDuration() - offset) {
                transition.setDuration(scenes.get(index).getDuration() - offset);
                transitionDuration = transition.getDuration();
            }
            if (hasEnding() && index == scenes.size() - 2) {
                if (1 < transitionDuration) {
                    transition.setDuration(1);
                    transitionDuration = transition.getDuration();
                }
            } else {
                float next = scenes.get(index + 1).getDuration();
                if (next < transitionDuration * 2) {
                    transition.setDuration(next / 2);
                    transitionDuration = transition.getDuration();
                }
            }
        }
        return transitionDuration;
    }

    /**
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // viewWidth is only the spec size; the measured width is the children's sum plus one
        // screen width, a half-screen lead-in on each side, plus the trim room: scrollDistance and
        // trimLeftLength in a left trim, extraWidth in a right trim.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (firstMeasure) {
            firstMeasure = false;
            // On phones the first measure replaces the shared screen width with this view's width;
            // pads keep the value from init.
            if (!SdkEntry.getSdkService().getUIConfig().isPad()) {
                mScreenWidth = viewWidth;
            }
        }
        int width = 0;
        int height = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            int cWidth = childView.getMeasuredWidth();
            int cHeight = childView.getMeasuredHeight();
            width += cWidth;
            height = Math.max(height, cHeight);
        }
        contentWidth = width;
        width += mScreenWidth;
        itemHeight = height;
        if (editMode == EDIT_MODE_LEFT) {
            width = (int) (width + scrollDistance);
            width += trimLeftLength;
        } else if (editMode == EDIT_MODE_RIGHT) {
            width += extraWidth;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * @param event
     * @return true, false
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No input while there is no listener, the listener shows a menu, the view is in base mode
        // or handles are hidden; returning false for ACTION_DOWN means the rest of that gesture
        // never arrives here.
        if (listener == null || listener.isShowMenu() || isBase || hideHandle) {
            return false;
        }

        int action = event.getAction();
        int count = event.getPointerCount();

        if (ignoreTouch) {
            if (action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_UP) {
                ignoreTouch = false;
            }
            return false;
        }
        // Runs before the pointer-count check so a sort also ends when a multi-finger gesture is
        // cancelled; canDrag goes back to true so a late long press is ignored. actionUp runs here
        // only while a sort is active, and on ACTION_UP the switch below calls it again.
        if ((count > 1 && action == MotionEvent.ACTION_CANCEL) || action == MotionEvent.ACTION_UP) {
            canDrag = true;
            if (!sortBitmaps.isEmpty()) {
                actionUp();
            }
        }

        if (count != 1) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                canDrag = false;
                // Time marks are copied at each touch-down, so changes on the listener's side
                // apply from the next gesture.
                ArrayList<Float> times = listener.getTimeList();
                timeList.clear();
                if (times != null && !times.isEmpty()) {
                    timeList.addAll(times);
                }
                onTouchDown(event);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (onTouchMove(event)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                ignoreTouch = false;
                actionUp();
                // performClick is invoked on each up or cancel for accessibility, and the event
                // still goes on to the gesture detector, which is what confirms single taps.
                performClick();
                break;
        }

        // Every single-finger event not consumed above reaches the gesture detector, including
        // those of a trim, so taps and long presses are detected alongside.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Ends the gesture in the current mode and always resets the shared drag state. A trim that
     * moved caps the transitions around the scene and reports onLongUp; every trim then refreshes
     * the item and saves the draft, moved or not. A sort restores the children and, if the slot
     * changed, applies the move to items and the listener's scenes.
     */
    public void actionUp() {
        trimEndX = 0;
        extraWidth = 0;
        autoScrolling = false;
        switch (editMode) {
            case EDIT_MODE_NORMAL:
                break;
            case EDIT_MODE_LEFT:
                if (moved) {
                    adjustTransitions();
                    ThumbHorizontalScrollView scroll = listener.getScroll();
                    scroll.setTrimLeft(0);
                    // Drops the extra left area from the scroll view and scrolls back by its
                    // width, since onMeasure stops adding trimLeftLength once the mode is normal.
                    scroll.appScrollTo((int)(scrollStartX - trimLeftLength), false);
                    listener.onLongUp(true, selectedIndex);
                }
                editMode = EDIT_MODE_NORMAL;
                refresh();
                listener.onSaveDraft(1);
                break;
            case EDIT_MODE_RIGHT:
                if (moved) {
                    adjustTransitions();
                    listener.onLongUp(false, selectedIndex);
                }
                editMode = EDIT_MODE_NORMAL;
                refresh();
                listener.onSaveDraft(1);
                break;
            case EDIT_MODE_SORT:
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    items.get(i).setVisibility(VISIBLE);
                }
                sortBitmaps.clear();
                editMode = EDIT_MODE_NORMAL;
                if (originalIndex != selectedIndex) {
                    saveStep(false);
                    // Adjacent swaps carry one element from originalIndex to selectedIndex in both
                    // lists and shift those between by one: moving from 1 to 3 swaps 1 and 2, then
                    // 2 and 3.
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

                    List<Scene> slist = listener.getSceneList();
                    float maxDuration = 0;
                    // Transition durations are re-fitted along the new order; each call's result
                    // is the offset for the next scene.
                    for (int i = 0; i < slist.size() - 1; i++) {
                        maxDuration = clamp(slist, i, maxDuration);
                    }

                    // Children are re-added in the new order because onLayout walks children
                    // rather than items, and each item is renumbered with the new count.
                    removeAllViews();
                    for (int i = 0; i < items.size(); i++) {
                        ThumbNailLineItem item = items.get(i);
                        addView(item);
                        item.setNum(i, items.size());
                    }
                    setThumbNail(listener.getSceneList());
                    refresh();
                }else{
                    invalidate();
                }

                // Reported whether or not the slot changed; both indices are equal when it did
                // not.
                listener.onLongSort(selectedIndex, originalIndex);
                break;
        }
        setHideKeyframe(false);
        scrollDistance = 0;
        // Clears a selection that existed only for this sort.
        if (pendingDeselect) {
            selectedIndex = -1;
            pendingDeselect = false;
            listener.onScene(selectedIndex);
        }
        drawStartX = -100;
        trimLeftLength = 0;
        moved = false;
    }

    public void zoomChange() {
        // Zooming hides handles and keyframes, ends any sort without applying it, and lets each
        // item rescale before the relayout.
        hideHandle = true;
        sortEnd();
        for (ThumbNailLineItem item : items) {
            item.changeZoom();
            item.setHideKeyframe(hideHandle);
        }
        refreshView();
    }

    /**
     * Shifts the keyframe animation of the edited media after a trim.
     *
     * @param mediaObject
     * @param mediaObject1
     */
    private void applyAnimation(MediaObject mediaObject, MediaObject mediaObject1) {
        // mediaObject is the trimmed media and mediaObject1 the copy from touch-down; only the
        // copy's first animation group is read.
        if (null == mediaObject || null == mediaObject1) {
            return;
        }
        List<AnimationGroup> animGroupList = mediaObject1.getAnimGroupList();
        if (animGroupList == null || animGroupList.isEmpty()) {
            return;
        }
        float startTimeDistance = 0, endTimeDistance = 0;
        // For video the two distances are how far trimStart and trimEnd moved; for images only the
        // start distance is set, as the copy's duration minus the new one, so lengthening by 1
        // gives -1 and moves keyframes 1 later.
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            startTimeDistance = mediaObject.getTrimStart() - mediaObject1.getTrimStart();
            endTimeDistance = mediaObject.getTrimEnd() - mediaObject1.getTrimEnd();
        } else {
            startTimeDistance = mediaObject1.getIntrinsicDuration() - mediaObject.getIntrinsicDuration();
        }
        // Keyframes stay as they are when the start did not move and the end did not come earlier.
        if (startTimeDistance == 0 && endTimeDistance >= 0) {
            return;
        }
        List<AnimationObject> animationObjectList = new ArrayList<>();
        float intrinsicDuration = mediaObject.getDuration();
        List<AnimationObject> animationObjects = animGroupList.get(0).getAnimationObjectList();
        // The first and last objects are boundary frames and are skipped; each inner one is
        // copied, moved earlier by startTimeDistance and kept only if it lands after 0, and the
        // walk stops at the first that reaches the trimmed media's duration. With frames at 0, 1,
        // 2 and 5 and a start moved 1.5 later, 1 becomes -0.5 and is dropped while 2 becomes 0.5.
        for (int i = 1; i < animationObjects.size() - 1; i++) {
            AnimationObject animationObject = animationObjects.get(i).copy();
            animationObject.setAtTime(animationObject.getAtTime() - startTimeDistance);
            if (animationObject.getAtTime() >= intrinsicDuration) {
                break;
            }
            if (animationObject.getAtTime() > 0) {
                animationObjectList.add(animationObject);
            }
        }
        // New boundary frames go at 0 and at the duration plus the end distance, copying position
        // and rotation from the nearest kept frame; with no inner frame left the animation list is
        // cleared.
        if (!animationObjectList.isEmpty()) {
            AnimationObject firstAnimationObject = animationObjectList.get(0);
            AnimationObject startAnimationObject = new AnimationObject(0);
            startAnimationObject.setRectPosition(firstAnimationObject.getRectPosition());
            startAnimationObject.setRotate(firstAnimationObject.getRotate());

            AnimationObject lastAnimationObject = animationObjectList.get(animationObjectList.size() - 1);
            AnimationObject endAnimationObject = new AnimationObject(intrinsicDuration + endTimeDistance);
            endAnimationObject.setRectPosition(lastAnimationObject.getRectPosition());
            endAnimationObject.setRotate(lastAnimationObject.getRotate());

            animationObjectList.add(0, startAnimationObject);
            animationObjectList.add(endAnimationObject);
            mediaObject.setAnimationList(animationObjectList);
        } else {
            mediaObject.setAnimationList(null);
        }
    }

    /**
     * Ends a sort without applying it: children become visible again and the cached thumbs are
     * dropped, while items and scenes keep their order.
     */
    public void sortEnd() {
        if (!sortBitmaps.isEmpty()) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                items.get(i).setVisibility(VISIBLE);
            }
            sortBitmaps.clear();
            editMode = EDIT_MODE_NORMAL;
        }
    }

    /**
     * A 40 ms pulse, with the older API below Android O. It also clears autoScrolling, so a snap
     * or a sort start stops edge scrolling even when there is no vibrator.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (null == vibrator) {
            autoScrolling = false;
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(40);
        }
        autoScrolling = false;
    }

    private void setHideKeyframe(boolean hide) {
        for (ThumbNailLineItem item : items) {
            item.setHideKeyframe(hide);
        }
    }

    /**
     * @param startSelectIndex
     */
    public void freshKeyframe(int startSelectIndex){
        if(startSelectIndex>=0 && startSelectIndex<items.size()){
            items.get(startSelectIndex).invalidate();
        }
    }

    public void freshCoverBitmap() {
        coverBitmap = null;
        postInvalidate();
    }

    /**
     * Item callback for whether a keyframe is present: on pads the menu view gets the on or off
     * drawable, elsewhere the keyframe button's background does; the resources come from
     * setKeyFrame and a missing target is skipped.
     */
    private void setKeyframe(boolean left) {
        if (padMode == TYPE_PAD) {
            if (menuView != null) {
                menuView.setDrawables(left ? keyframeOnRes : keyframeOffRes);
            }
        } else {
            if (btnKeyframeView != null) {
                btnKeyframeView.setBackgroundResource(left ? keyframeOnRes : keyframeOffRes);
            }
        }
    }

    /**
     * @param on
     * @param off
     */
    public void setKeyFrame(int on, int off) {
        keyframeOnRes = on;
        keyframeOffRes = off;
    }

    /**
     * @param btnKeyframe
     */
    public void setBtnKeyframe(HorizontalEditMenuView btnKeyframe) {
        this.menuView = btnKeyframe;
    }

    public void setBtnKeyframe(ImageView btnKeyframe) {
        this.btnKeyframeView = btnKeyframe;
    }

    /**
     * @param index
     */
    public void delete(int index) {
        // index must be valid in items, itemRects and transitionRects. Items are renumbered with
        // the new count before the child view is removed.
        items.remove(index);
        itemRects.remove(index);
        transitionRects.remove(index);
        if (listener != null) {
            setThumbNail(listener.getSceneList());
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setNum(i, items.size());
        }
        removeViewAt(index);
        EditThreadPoolUtils.getInstance().cancelAll();
        refreshView();
    }

    public void addEnding(Scene ending) {
        // Appended as the last item and flagged; hasEnding asks the listener rather than reading
        // this flag.
        addScene(items.size(), ending);
        items.get(items.size() - 1).setEnding(true);
    }

    public void removeEnding() {
        // Removes the last item, and only while the listener reports an ending.
        if (hasEnding()) {
            delete(items.size() - 1);
        }
    }

    /**
     * Decides whether the touch starts on the left or the right trim handle.
     */
    private void prepareDrag() {
        // No trim without a selection, and none on the ending.
        if (selectedIndex == -1) {
            return;
        }

        if (hasEnding() && selectedIndex >= items.size() - 1) {
            return;
        }
        scrollStarted = true;
        trimEndX = 0;
        boolean isLeftTouch = false;
        boolean isRightTouch = false;
        // Handle hit-testing uses rects from the last draw. An item wider than seven handle widths
        // accepts a press within 1.5 handle widths of a handle's center and inside its height; a
        // narrower item needs the press inside the handle rect itself. The left handle is tested
        // first.
        RectF selectedRect = itemRects.get(selectedIndex);

        // 响应触摸范围
        if (selectedRect.width() > leftHandleRect.width() * 7) {
            if (Math.abs(leftHandleRect.centerX() - downX) < leftHandleRect.width() * 1.5f
                    && downY > leftHandleRect.top && downY < leftHandleRect.bottom) {
                isLeftTouch = true;
            } else if (Math.abs(rightHandleRect.centerX() - downX) < rightHandleRect.width() * 1.5f
                    && downY > rightHandleRect.top && downY < rightHandleRect.bottom) {
                isRightTouch = true;
            }
        } else {
            if (leftHandleRect.contains((int) downX, (int) downY)) {
                isLeftTouch = true;
            } else if (rightHandleRect.contains((int) downX, (int) downY)) {
                isRightTouch = true;
            }
        }

        if (isLeftTouch) {
            editMode = EDIT_MODE_LEFT;
        } else if (isRightTouch) {
            editMode = EDIT_MODE_RIGHT;
        }

        // The first media of a copy of the selected scene, taken at every press on a selection;
        // applyDragDelta measures each step against it and applyAnimation reads its keyframes.
        mediaCopy = (MediaObject) listener.getSceneList().get(selectedIndex).copy().getAllMedia().get(0);
        // Absolute start of the scene, which seekTo adds to scene-local times.
        startTime = listener.getIndexStartTime(selectedIndex);
    }

    /**
     * @return whether the listener took over the gesture
     */
    private boolean startDrag() {
        // Called on the first move past the slop. A left trim pins the item's right edge and sizes
        // trimLeftLength to let the drag run over what is trimmed off: trimStart in pixels plus a
        // screen width for video, the 30000 limit in pixels for images. If floatToMillis is
        // linear, trimStart 4 with scale 1 and 100 px icons gives 400 plus the screen width.
        if (editMode == EDIT_MODE_LEFT) {
            trimEndX = itemRects.get(selectedIndex).right;
            MediaObject mediaObject = (MediaObject) listener.getSceneList().get(selectedIndex).getAllMedia().get(0);
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                trimLeftLength = ((float) Utils.floatToMillis(30000f) / (Utils.floatToMillis(EditValueUtils.scale) + 0.0f)) * EditValueUtils.iconWidth;
            } else {
                trimLeftLength = ((float) Utils.floatToMillis(mediaObject.getTrimStart()) / (Utils.floatToMillis(EditValueUtils.scale) + 0.0f)) * EditValueUtils.iconWidth + mScreenWidth; // 往左期间加上trimStart的长度
            }
            dragOffset = downX - leftHandleRect.right; // 左切继承偏移量，实现跟手拖拽
            listener.onLoad(selectedIndex, true);
        } else if (editMode == EDIT_MODE_RIGHT) {
            MediaObject mediaObject = (MediaObject) listener.getSceneList().get(selectedIndex).getAllMedia().get(0);
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                // For a right trim extraWidth is the room past the current end, the untrimmed tail
                // for video or up to 30000 for images, in pixels plus a screen width; refresh
                // remeasures with it at once.
                extraWidth = (int) ((Utils.floatToMillis(30000f - mediaObject.getIntrinsicDuration()) / (Utils.floatToMillis(EditValueUtils.scale) + 0.0f)) * EditValueUtils.iconWidth);
            } else {
                extraWidth = (int) ((Utils.floatToMillis(mediaObject.getIntrinsicDuration() - mediaObject.getTrimEnd()) / (Utils.floatToMillis(EditValueUtils.scale) + 0.0f)) * EditValueUtils.iconWidth); // 增加扩展宽度
            }
            extraWidth += mScreenWidth;
            refresh();
            dragOffset = downX - rightHandleRect.left;
            listener.onLoad(selectedIndex, false);
        }

        if (editMode == EDIT_MODE_LEFT || editMode == EDIT_MODE_RIGHT) {
            // Keyframes are hidden for the trim, and a true result from onLongBegin gives the rest
            // of the gesture to the listener.
            boolean result = listener.onLongBegin(originalIndex);
            if (result) {
                ignoreTouch = true;
            }
            setHideKeyframe(true);
            return result;
        } else {
            return false;
        }
    }

    /**
     * Records an undo step through the listener. A trim records at most one per gesture, since
     * trimSaved is reset in onTouchDown; a reorder records one each time. The second argument is a
     * step code passed on unchanged.
     */
    private void saveStep(boolean trim) {
        if (trim) {
            if (!trimSaved) {
                trimSaved = true;
                listener.onSaveMediaStep(context.getString(R.string.preview_trim), 1);
            }
            return;
        }
        listener.onSaveMediaStep(context.getString(R.string.prompt_swap), 36);
    }

    /**
     * Limits the transitions around the trimmed scene.
     */
    private void adjustTransitions() {
        List<Scene> sceneList = listener.getSceneList();
        // Runs after a trim that moved. A scene of at least 0.2 keeps its transitions, but its own
        // and the previous scene's are cut to half its duration, 1.5 for a 3.0 scene; a shorter
        // scene loses both.
        if (selectedIndex >= 0 && selectedIndex < sceneList.size()) {
            Scene scene = sceneList.get(selectedIndex);
            if (scene.getDuration() >= 0.2f) {
                Transition transition = scene.getTransition();
                if (transition != null && transition.getType() != TransitionType.TRANSITION_NULL) {
                    if (transition.getDuration() > scene.getDuration() / 2) {
                        transition.setDuration(scene.getDuration() / 2);
                    }
                }
                if (selectedIndex > 0) {
                    transition = sceneList.get(selectedIndex - 1).getTransition();
                    if (transition != null && transition.getType() != TransitionType.TRANSITION_NULL) {
                        if (transition.getDuration() > scene.getDuration() / 2) {
                            transition.setDuration(scene.getDuration() / 2);
                        }
                    }
                }
            } else {
                scene.setTransition(null);
                if (selectedIndex > 0) {
                    sceneList.get(selectedIndex - 1).setTransition(null);
                }
            }

            // When ExtSceneParam's bgBlur is not -1 and a background exists, the background gets
            // the same trim range as the scene's first media.
            Object tag = scene.getTag();
            if (tag instanceof ExtSceneParam) {
                ExtSceneParam extSceneParam = (ExtSceneParam) tag;
                MediaObject background = scene.getBackground();
                if (extSceneParam.getBgBlur() != -1 && background != null) {
                    MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
                    background.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimEnd());
                }
            }
        }
    }

    /**
     * @param timestamp
     */
    private void seekTo(int timestamp) {
        // Scene-local milliseconds plus startTime, recorded in prepareDrag, give the seek target.
        listener.onSeekTo(timestamp + startTime);
    }

    /**
     * Moves the dragged thumb one slot toward the finger per call and shifts downX by an icon
     * width, so after the caller's half-icon test another half icon of travel is needed. With
     * iconWidth 100, downX 300 and moveX 360 it swaps right and sets downX to 400; moveX is then
     * 40 behind, under half an icon.
     */
    private void swapDraggedItem() {
        if (moveX > downX && selectedIndex < sortBitmaps.size() - 1) {
            Collections.swap(sortBitmaps, selectedIndex, ++selectedIndex);
            downX += EditValueUtils.iconWidth;
        } else if (moveX < downX && selectedIndex > 0) {
            Collections.swap(sortBitmaps, selectedIndex, --selectedIndex);
            downX -= EditValueUtils.iconWidth;
        }
    }

    /**
     * Callback for setThumbNail, run when the thumbnail download finishes, which requests the
     * visible items again.
     */
    public void startLoadPictureSeek() {
        startLoadPicture(10);
    }

    /**
     * Requests every item's thumbnails from its start on the timeline: static images count as 3000
     * ms, motion images by their motion duration and other media by intrinsic duration. Nothing
     * loads unless the list matches items one to one, and the first item is requested once more at
     * the end.
     */
    public void startLoadPicture(List<Scene> sceneList) {
        if (sceneList == null || sceneList.isEmpty() || items.size() != sceneList.size()) {
            return;
        }
        int start = 0;
        for (int i = 0; i < items.size(); i++) {
            ThumbNailLineItem item = items.get(i);
            item.startLoadPicture(-1, start, 2);
            MediaObject mediaObject = (MediaObject) sceneList.get(i).getAllMedia().get(0);
            if (Utils.isStaticImage(mediaObject)) {
                start += 3 * 1000;
            } else {
                start += mediaObject.isMotionImage()
                        ? Utils.floatToMillis(mediaObject.getMotionIntrinsicDuration())
                        : Utils.floatToMillis(mediaObject.getIntrinsicDuration());
            }
        }
        ThumbNailLineItem item = items.get(0);
        item.startLoadPicture(0, 0, 10);
    }

    /**
     * Loads the thumbnails of the items near the center line.
     */
    public void startLoadPicture(int pastTime) {
        if (listener == null) {
            return;
        }
        // Earlier jobs are cancelled first, so only items near the current scroll position load;
        // the scene list must match items one to one.
        EditThreadPoolUtils.getInstance().cancelAll();
        List<Scene> sceneList = listener.getSceneList();
        if (sceneList == null || sceneList.isEmpty() || items.size() != sceneList.size()
                || listener.getScroll() == null) {
            return;
        }
        // centerLine is the timeline x under the screen center; lastDistance is the view width
        // less centerLine and one screen width.
        float centerLine = listener.getScroll().getScrollX() + mScreenWidth / 2f; // 中线位置
        float lastDistance = getWidth() - centerLine - mScreenWidth; // 中线到背景结尾的距离

        int curstart = 0;
        for (int i = 0; i < itemRects.size() && i < items.size(); i++) {
            RectF rect = itemRects.get(i);
            // An item loads when either edge is within half a screen of the center line or the
            // line lies inside it.
            if (Math.abs(centerLine - rect.left) < mScreenWidth / 2f
                    || Math.abs(centerLine - rect.right) < mScreenWidth / 2f
                    || (centerLine > rect.left && centerLine < rect.right)) {
                // Offset into the item at the center line in milliseconds, 0 when the line is left
                // of the item.
                int sTime = (int) Math.max((centerLine - rect.left) / EditValueUtils.iconWidth * Utils.floatToMillis(EditValueUtils.scale), 0); // 开始时间,在centerLine位置的
                int num = 0;
                // The count passed on is 10 * (1 + (right - centerLine) / lastDistance) while the
                // right edge is past the line, else 0, raised to at least 1: 200 px of item past
                // the line with lastDistance 400 gives 15.
                if (centerLine < rect.right) {
                    num = (int) ((1 - ((centerLine - rect.right) / lastDistance)) * 10);
                }
                items.get(i).startLoadPicture(sTime, curstart, Math.max(num, 1));
            }

            MediaObject mediaObject = (MediaObject) sceneList.get(i).getAllMedia().get(0);
            if (Utils.isStaticImage(mediaObject)) {
                curstart += 3 * 1000;
            } else {
                curstart += mediaObject.isMotionImage() ? Utils.floatToMillis(mediaObject.getMotionIntrinsicDuration()) :
                        Utils.floatToMillis(mediaObject.getIntrinsicDuration());
            }
        }
    }

    private void setThumbNail(List<Scene> sceneList) {
        ThumbNailDownUtils.getInstance().loadThumbs(context, sceneList, this::startLoadPictureSeek);
    }

    public void split(Scene previous, Scene later, boolean refresh) {
        split(selectedIndex, previous, later, refresh);
    }

    /**
     * Replaces the item at index with previous and inserts later right after it, as both a child
     * and an items entry. itemRects and transitionRects only need one more entry, since onLayout
     * and drawTransitions refill every entry. Without refresh no layout or thumbnail load is
     * requested.
     */
    public void split(int index, Scene previous, Scene later, boolean refresh) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        items.get(index).changeScene(previous);
        ThumbNailLineItem item = new ThumbNailLineItem(context, null);
        addView(item, index + 1);
        item.setScene(later, padMode);

        // Each new item reports keyframe presence back through setKeyframe.
        item.setBtnKeyframe(left -> setKeyframe(left));

        items.add(index + 1, item);
        itemRects.add(new RectF());
        transitionRects.add(new RectF());
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setNum(i, items.size());
        }
        if (refresh) {
            if (listener != null) {
                EditThreadPoolUtils.getInstance().cancelAll();
                setThumbNail(listener.getSceneList());
            }
            refreshView();
        }
    }

    /**
     * @param index
     * @param scene
     */
    public void addScene(int index, Scene scene) {
        // Inserts one item at index, renumbers all, restarts thumbnail loading and relayouts;
        // index may equal items.size() to append, as addEnding does.
        ThumbNailLineItem item = new ThumbNailLineItem(context, null);
        addView(item, index);
        item.setScene(scene, padMode);
        item.setBtnKeyframe(left -> setKeyframe(left));
        items.add(index, item);
        itemRects.add(new RectF());
        transitionRects.add(new RectF());
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setNum(i, items.size());
        }
        if (listener != null) {
            EditThreadPoolUtils.getInstance().cancelAll();
            setThumbNail(listener.getSceneList());
        }
        refreshView();
    }

    /**
     * Inserts the scenes in order from position, then renumbers, reloads thumbnails and clears the
     * selection.
     */
    public void addSceneList(List<Scene> sceneList, int position) {
        if (sceneList != null && !sceneList.isEmpty()) {
            for (int i = 0; i < sceneList.size(); i++) {
                ThumbNailLineItem item = new ThumbNailLineItem(context, null);
                addView(item, position + i);
                item.setScene(sceneList.get(i), padMode);
                item.setBtnKeyframe(left -> setKeyframe(left));
                items.add(position + i, item);
                itemRects.add(new RectF());
                transitionRects.add(new RectF());
            }
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setNum(i, items.size());
        }
        if (listener != null) {
            EditThreadPoolUtils.getInstance().cancelAll();
            setThumbNail(listener.getSceneList());
        }
        setIndex(-1);
        refreshView();
    }

    /**
     * @param index
     * @param scene
     */
    public void replace(int index, Scene scene) {
        // Removes the item, child and rects at index, then addScene puts a new item in the same
        // place.
        if (index < 0 || index >= items.size()) {
            return;
        }
        items.remove(index);
        removeViewAt(index);
        itemRects.remove(index);
        transitionRects.remove(index);
        addScene(index, scene);
        setIndex(selectedIndex);
    }

    /**
     * @param sceneList
     */
    public void setSceneList(List<Scene> sceneList) {
        // Rebuilds every item in list order; a null list leaves the strip empty. Only a redraw is
        // requested here.
        items.clear();
        itemRects.clear();
        EditThreadPoolUtils.getInstance().cancelAll();
        setThumbNail(sceneList);
        transitionRects.clear();
        removeAllViews();
        if (sceneList != null) {
            for (int i = 0; i < sceneList.size(); i++) {
                ThumbNailLineItem item = new ThumbNailLineItem(context, null);
                addView(item);
                item.setScene(sceneList.get(i), padMode);
                item.setBtnKeyframe(left -> setKeyframe(left));
                items.add(item);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            itemRects.add(new RectF());
            transitionRects.add(new RectF());
            items.get(i).setNum(i, items.size());
        }
        invalidate();
    }

    /**
     * @param sceneList
     */
    public void undoReduction(ArrayList<Scene> sceneList) {
        // Rebuilds all items from sceneList, while thumbnail loading uses the listener's list.
        itemRects.clear();
        removeAllViews();
        if (listener != null) {
            EditThreadPoolUtils.getInstance().cancelAll();
            setThumbNail(listener.getSceneList());
        }
        if (null != sceneList) {
            ArrayList<View> childViews = new ArrayList<>();
            for (int j = 0; j < sceneList.size(); j++) {
                // The inner loop creates exactly one new item per scene: with n old items only i =
                // n - 1 passes the test, and with none the single pass at i = 0 does.
                for (int i = 0; i < Math.max(items.size(), 1) && i >= 0; i++) {
                    if (i >= items.size() - 1) {
                        ThumbNailLineItem item = new ThumbNailLineItem(context, null);
                        item.setBtnKeyframe(btnKeyframe -> setKeyframe(btnKeyframe));

                        item.setScene(sceneList.get(j), padMode);
                        // muted ends up reflecting the last scene, true when its first media has a
                        // mix factor of 0.
                        muted = ((MediaObject) sceneList.get(j).getAllMedia().get(0)).getMixFactor() == 0;
                        childViews.add(item);
                    }
                }
            }
            items.clear();
            for (int i = 0; i < childViews.size(); i++) {
                addView(childViews.get(i));
                items.add((ThumbNailLineItem) childViews.get(i));
                // Only the last item is flagged as the ending, and only while the listener has
                // one.
                items.get(i).setEnding(hasEnding() && i == childViews.size() - 1);
                itemRects.add(new RectF());
                transitionRects.add(new RectF());
                ((ThumbNailLineItem) childViews.get(i)).setNum(i, childViews.size());
            }
            childViews.clear();
        } else {
            items.clear();
        }
        invalidate();
    }

    /**
     * @param hide
     */
    public void setHideHandle(boolean hide) {
        hideHandle = hide;
        setHideKeyframe(hideHandle);
        invalidate();
    }

    public void refresh() {
        // Rebinds only the selected item to its scene and requests layout; does nothing without a
        // valid selection.
        if (listener == null || selectedIndex < 0 || selectedIndex >= items.size()) {
            return;
        }
        List<Scene> sceneList = listener.getSceneList();

        items.get(selectedIndex).changeScene(sceneList.get(selectedIndex));

        requestLayout();
        invalidate();
    }

    public void refreshView() {
        // Requests thumbnails around the center line, then relayouts and redraws.
        startLoadPicture(1);
        requestLayout();
        invalidate();
    }

    public void recycle() {
        if (msgHandler != null) {
            // Stops both auto-scroll messages and drops the handler, then unregisters from
            // position updates and recycles decoded bitmaps the draw methods use.
            msgHandler.removeCallbacksAndMessages(null);
            msgHandler = null;
        }
        if (listener != null) {
            listener.unregisterPositionListener(this);
        }
        itemRects.clear();
        transitionRects.clear();
        if (addTransitionBitmap != null) {
            addTransitionBitmap.recycle();
            addTransitionBitmap = null;
        }
        if (transitionOnBitmap != null) {
            transitionOnBitmap.recycle();
            transitionOnBitmap = null;
        }
        if (handLeftBitmap != null) {
            handLeftBitmap.recycle();
            handLeftBitmap = null;
        }
        if (handRightBitmap != null) {
            handRightBitmap.recycle();
            handRightBitmap = null;
        }
        if (muteOnBitmap != null) {
            muteOnBitmap.recycle();
            muteOnBitmap = null;
        }
        if (muteOffBitmap != null) {
            muteOffBitmap.recycle();
            muteOffBitmap = null;
        }
        items.clear();
    }

    public void setListener(OnThumbNailListener listener) {
        // Registers for playback positions at once.
        this.listener = listener;
        if (listener != null) {
            listener.registerPositionListener(this);
        }
    }

    public void setScreenWidth(int screenWidth) {
        ThumbNailLineGroup.mScreenWidth = screenWidth;
    }

    public void setTips(boolean show) {
        showTips = show;
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children draw first, overlays on top. In base mode or without a listener only the pad
        // tips are drawn. Cover and mute appear only in normal mode; in lite mode the cover rect
        // is set but the cover itself is not drawn.
        super.dispatchDraw(canvas);
        if (isBase || listener == null) {
            drawTips(canvas);
            return;
        }

        if (editMode == EDIT_MODE_NORMAL) {
            if (!lite) {
                drawCover(canvas);
            } else {
                if (coverRect.width() == 0) {
                    int left = mScreenWidth / 2 - 10;
                    int right = (mScreenWidth / 2 - 10) - 10;
                    int top = 10 / 2;
                    int bottom = getHeight() - 10 / 2;
                    coverRect.set(left, top, right, bottom);
                }
            }

            drawMute(canvas);
        }

        boolean isSort = false;
        if (editMode == EDIT_MODE_SORT && !sortBitmaps.isEmpty() && selectedIndex >= 0
                && selectedIndex < sortBitmaps.size()) {
            isSort = true;
        }

        // Handle rects are cleared each frame and set again only by drawSelection, so a press
        // cannot hit handles that are not on screen.
        leftHandleRect.set(0, 0, 0, 0);
        rightHandleRect.set(0, 0, 0, 0);

        // While sorting only the thumb strip is drawn over the hidden children.
        if (isSort) {
            drawSortMode(canvas);
            return;
        }

        drawTransitions(canvas);
        drawSelection(canvas);
    }

    /**
     * @param list
     */
    public void setTimeList(ArrayList<Float> list) {
        // Replaces the snap marks; the next ACTION_DOWN replaces them again from the listener.
        timeList.clear();
        if (list != null && !list.isEmpty()) {
            timeList.addAll(list);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowType {}

    /**
     * Selection callbacks the pad edit screen registers next to OnThumbNailListener.
     */
    public interface OnThumbNailGroupListener {
        int getCurrentPosition();

        ThumbHorizontalScrollView getScroll();

        void onIndex(int index, int type, int level);

        void setIndex(int index);

        void onHandle(boolean has);
    }

    public OnThumbNailGroupListener groupListener;

    public void setListener(OnThumbNailGroupListener listener) {
        this.groupListener = listener;
    }
}
