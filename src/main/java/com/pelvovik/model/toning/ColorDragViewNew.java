/*
 * Draws a fixed row of colour swatches laid out from the screen width and lets the user pick one
 * by touch. Touches go through a GestureDetector whose listener records the finger's x in
 * mCurrentCheckedRect. On tap, fling or release, setIndex maps that position to a swatch and
 * setLocation snaps the rect to it, reporting the colour only while mIsMove is false.
 * setSelectColor selects a colour from code and returns a horizontal scroll offset for it.
 */
package com.pelvovik.model.toning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.ui.ColorPicker;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 可拖动选择的颜色条
 */
public class ColorDragViewNew extends View {
    private final Paint mPaint = new Paint();
    /**
     * init fills the default palette when this is null or empty and sizes mRects to it.
     */
    protected int[] colorArr;

    /**
     * Selected swatch. After setSelectColor finds no match it is -1, and then no highlight is
     * drawn and getColor returns black.
     */
    private int mIndex = 0;

    /*focus rect*/
    private final Paint mSelectPaint = new Paint();

    private final int mItemWidth = CoreUtils.dpToPixel(24);
    /**
     * Screen width in pixels rather than the view's measured width; the layout and setSelectColor
     * both use it.
     */
    private int mWidth;
    private final int mPaddingLeft = CoreUtils.dpToPixel(32);
    private int mPadding; //item间距

    private PaintFlagsDrawFilter mFilter;

    private Rect[] mRects = null;
    /**
     * Follows the finger during a gesture and holds the chosen swatch after snapping. It starts
     * empty, so before the first snap offsetTo moves a zero-width rect.
     */
    private Rect mCurrentCheckedRect = new Rect();

    private final RectF mRectF = new RectF();

    /**
     * Tolerance that setIndex allows on each side of a swatch.
     */
    private int mHalfItemWidth;

    /**
     * 当前TouchEvent
     */
    private boolean mIsForced = false;
    /**
     * 手指当前X值
     */
    private float mXPosition = -1;
    /**
     * Set by a scroll; setLocation skips the listener while it is true.
     */
    private boolean mIsMove = false;
    private GestureDetector mGesDetector;
    private ColorPicker.IColorListener mColorListener;

    public ColorDragViewNew(Context context) {
        this(context, null);
    }

    public ColorDragViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorDragViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context mContext) {
        if (colorArr == null || colorArr.length == 0) {
            colorArr = new int[]{Color.RED, Color.parseColor("#F5BB40"), Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.parseColor("#8E49DA"), Color.MAGENTA};
        }
        mRects = new Rect[colorArr.length];
        for (int i = 0; i < mRects.length; i++) {
            mRects[i] = new Rect();
        }
        mPaint.setAntiAlias(true);
        mFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /*select rect*/
        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setStyle(Paint.Style.STROKE);
        mSelectPaint.setStrokeWidth(5);
        mSelectPaint.setColor(ContextCompat.getColor(mContext, R.color.color_drag));
        int len = colorArr.length;
        mWidth = CoreUtils.getMetrics().widthPixels; //屏幕宽度
        mHalfItemWidth = mItemWidth / 2;
        // Even gap between swatches after both side margins, e.g. at a density where 32 dp is 96
        // px and 24 dp is 72 px, a 1080 px screen with 8 colours gives (1080 - 192 - 576) / 7 = 44
        // px. With a single colour the divisor len - 1 is zero.
        mPadding = (mWidth - mPaddingLeft * 2 - mItemWidth * len) / (len - 1);
        //更新个矩形的大小和位置
        for (int i = 0; i < len; i++) {
            int left = mPadding * i + mItemWidth * i + mPaddingLeft;
            // Swatches sit mPaddingLeft / 2 from the top, which leaves equal space above and below
            // within onMeasure's height of mItemWidth + mPaddingLeft.
            mRects[i].set(left, mPaddingLeft / 2, left + mItemWidth, mItemWidth + mPaddingLeft / 2);
        }
        mGesDetector = new GestureDetector(mContext, new pressGestureListener());
    }

    public class pressGestureListener extends GestureDetector.SimpleOnGestureListener {
        private pressGestureListener() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            onActionUp();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            mIsMove = false;
            mIsForced = true;
            mXPosition = e.getX();
            // Centres the tracking rect on the touch x; its width is whatever setLocation last
            // copied.
            mCurrentCheckedRect.offsetTo(((int) mXPosition) - mItemWidth / 2, mCurrentCheckedRect.top);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap selects at once. onActionUp clears mIsForced, so the ACTION_UP branch in
            // onTouchEvent does not select a second time.
            mXPosition = e.getX();
            onActionUp();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mIsMove = true;
            return true;
        }
    }

    /**
     * 手指抬起位置匹配
     */
    private void onActionUp() {
        mIsForced = false;
        setIndex();
    }

    /**
     * 设置Index
     */
    private void setIndex() {
        for (int i = 0; i < mRects.length; i++) {
            Rect rect = mRects[i];
            // A swatch matches when the tracking rect lies within it widened by half a swatch on
            // each side. The first match wins, and with no match mIndex keeps its previous value.
            if (mCurrentCheckedRect.left >= rect.left - mHalfItemWidth && mCurrentCheckedRect.right < rect.right + mHalfItemWidth) {
                mIndex = i;
                break;
            }
        }
        setLocation();
    }

    /**
     * 设置位置
     */
    private void setLocation() {
        // Nothing to snap to after setSelectColor has cleared the selection.
        if (mIndex < 0)
            return;
        Rect rect = mRects[mIndex];
        // A new Rect, so later offsetTo calls move the tracking rect and not the swatch's layout
        // rect.
        mCurrentCheckedRect = new Rect(rect);
        // A flung gesture selects the item without reporting it to the listener.
        if (mColorListener != null && !mIsMove) {
            mColorListener.getColor(colorArr[mIndex], mIndex);
        }
    }

    public int getColor() {
        if (colorArr != null && mIndex >= 0 && colorArr.length > mIndex) {
            return colorArr[mIndex];
        }
        return Color.BLACK;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mFilter);
        int length = mRects.length;
        for (int i = 0; i < length; i++) {
            // Unselected swatches are filled circles as wide as a swatch. The selected one is
            // drawn after them as a ring in its own colour around a filled circle 10 px smaller.
            if (mIndex != i) {
                mRectF.set(mRects[i]);
                mPaint.setColor(colorArr[i]);
                canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), mRectF.width() / 2, mPaint);
            }
        }
        if (mIndex >= 0 && mIndex < mRects.length) {
            mRectF.set(mRects[mIndex]);
            mSelectPaint.setColor(colorArr[mIndex]);
            mPaint.setColor(colorArr[mIndex]);
            canvas.drawRoundRect(mRectF, mRectF.width() / 2, mRectF.width() / 2, mSelectPaint);
            canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), mRectF.width() / 2 - 10, mPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mItemWidth + mPaddingLeft);
    }

    /**
     * Time of the last accepted ACTION_DOWN, used to drop a new touch that arrives within 400 ms.
     */
    private long mDownTime = 0L;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            long downTime = System.currentTimeMillis() - mDownTime;
            // Returning false for a down event means the view receives none of the rest of that
            // gesture.
            if (downTime < 400) {
                return false;
            }
            mDownTime = System.currentTimeMillis();
        }
        mGesDetector.onTouchEvent(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
                performClick();
                // mIsForced is still set only when neither a tap nor a fling has selected, e.g.
                // after a slow drag. mIsMove is cleared first so this selection is reported.
                if (mIsForced) {
                    mXPosition = e.getX();
                    mCurrentCheckedRect.offsetTo(((int) mXPosition) - mItemWidth / 2, mCurrentCheckedRect.top);
                    mIsMove = false;
                    onActionUp();
                }
                mIsMove = false;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setColorChangedListener(ColorPicker.IColorListener listener) {
        this.mColorListener = listener;
    }

    /**
     * 设置选中
     *
     * @param color
     */
    public int setSelectColor(int color) {
        // Keeps the previous index so that a colour not in the palette still yields an offset.
        int index = mIndex;
        mIndex = -1;
        for (int i = 0; i < colorArr.length; i++) {
            if (colorArr[i] == color) {
                mIndex = i;
                break;
            }
        }
        invalidate();
        if (mIndex >= 0)
            return Math.max(mIndex * (mItemWidth) - mWidth / 2, 0);
        return Math.max(index * (mItemWidth) - mWidth / 2, 0);
    }
}
