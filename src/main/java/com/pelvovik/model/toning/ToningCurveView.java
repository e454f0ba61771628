/*
 * Draws a four-channel tone-curve editor: a row of colored selector circles, and below them a 4x4
 * grid holding one editable curve per channel. Each channel keeps its control points in view
 * pixels, sorted by x. The first draw lays out the grid and builds those points from stored
 * normalized lists, or from a default diagonal. onTouchEvent picks a channel, adds or grabs a
 * point and drags it in place. The next onDraw redraws the curves and sends the active curve's
 * sampled points to the listener as 0..1 values with y pointing up. Call setBgRect before
 * restoreData so the restored lists are applied on the next draw.
 */
package com.pelvovik.model.toning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @description:调色曲线View
 */

public class ToningCurveView extends View {
    /**
     * One color per selector and per channel. Index 0 pairs with the yellow list, 1 with red, 2
     * with green and 3 with blue in onDraw, onTouchEvent and getEditPointF.
     */
    protected int[] colorArr;
    /**
     * Bounds of the selector circles, in colorArr order. init lays them out once, and touch-down
     * hit-tests against them.
     */
    private RectF[] mRects = null;
    private final Paint mPaint = new Paint();
    private final Paint mTextPaint = new Paint();
    /**
     * The active channel. It decides which list is drawn on top, which list touches edit and which
     * color is reported.
     */
    private int mIndex = 0;
    private final Paint mSelectPaint = new Paint();
    /**
     * Diameter of each selector. It is also the half-size of the square around a curve point that
     * counts as grabbing it.
     */
    private int mItemWidth = 0;
    private final int mPadding = CoreUtils.dpToPixel(24f);
    private final RectF mRectF = new RectF();
    /**
     * The grid area. Zero width means it has not been laid out yet, and canvasLine rebuilds it and
     * every live list on the next draw.
     */
    private RectF bgRect = new RectF();
    private final int mBtnRadius = CoreUtils.dpToPixel(10f);
    /**
     * Live control points in view pixels, kept sorted by x so that neighbors bound each drag.
     */
    private ArrayList<PointF> mYellowList = new ArrayList<>();
    private ArrayList<PointF> mRedList = new ArrayList<>();
    private ArrayList<PointF> mGreenList = new ArrayList<>();
    private ArrayList<PointF> mBlueList = new ArrayList<>();
    /**
     * Whether a channel's curve is also drawn while another channel is active. A drag sets it, and
     * so does restoring more than two points.
     */
    private boolean isYRevise, isRRevise, isGRevise;
    private final Path mBesselPath = new Path();
    private Paint mCurvePaint = new Paint();
    /**
     * Samples of the most recently drawn curve, refilled by every drawCurve call. The active curve
     * is drawn last, so this holds its samples when updateColorList reads it.
     */
    private final ArrayList<PointF> mBesselList = new ArrayList<>();
    /**
     * Screen width in pixels, used for the selector layout and for the width of the background
     * band.
     */
    private int mWidth;
    /**
     * Set when a selector is tapped, which shows the gradient mask. Cleared once a drag starts.
     */
    private boolean isDown = false;
    /**
     * Touch-down position. During ACTION_DOWN, a value still at (0,0) means no existing point lay
     * near the touch.
     */
    private PointF mTempPointF = new PointF();
    /**
     * The same PointF object as the grabbed list entry, so writing to it moves that curve point in
     * place. A null value, or a zero x or y, means nothing is selected.
     */
    private PointF mEditPointF = new PointF();
    /**
     * Horizontal limits for the dragged point, set by getEditPointF from its neighbors or from the
     * grid edges.
     */
    private float mTempLift, mTempRight;
    private float mDownX, mDownY;
    private int mXText, mYText;
    private Paint mGradientPaint;
    private PaintFlagsDrawFilter mFilter;
    private ToningCurveColorListener mToningCurveColorListener;
    /**
     * Stored curves in the mBesselList layout, normalized to 0..1 with y pointing up. They are
     * read only when canvasLine rebuilds bgRect: yellow from mBrightList, red from mRgbList, then
     * green and blue.
     */
    private List<PointF> mBrightList = new ArrayList<>();
    private List<PointF> mRgbList = new ArrayList<>();
    private List<PointF> mGreenListS = new ArrayList<>();
    private List<PointF> mBlueListS = new ArrayList<>();
    private boolean isBRevise = false;
    /**
     * Set by a drag so that onDraw reports the curve after its samples have been refilled.
     */
    private boolean mReportPending = false;

    public ToningCurveView(Context context) {
        this(context, null);
    }

    public ToningCurveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToningCurveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Lays out the selectors as if eight fit across the screen, with nine paddings, then centers
     * the four of them. Example: with a 1080-pixel screen and 72-pixel padding, mItemWidth is
     * (1080-648)/8 = 54. The row is 4*54 + 3*72 = 432 wide and starts at 324, so the lefts are
     * 324, 450, 576 and 702, with the top at 36 and the bottom at 90.
     */
    private void init(Context context) {
        if (null == colorArr || colorArr.length == 0) {
            colorArr = new int[]{Color.YELLOW, Color.RED, Color.GREEN, Color.BLUE};
        }
        mRects = new RectF[colorArr.length];
        for (int i = 0; i < mRects.length; i++) {
            mRects[i] = new RectF();
        }
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(4f);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(CoreUtils.dpToPixel(12f));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Turns on anti-aliasing and bitmap filtering for every draw made on the canvas in onDraw.
        mFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setStyle(Paint.Style.STROKE);
        mSelectPaint.setStrokeWidth(5f);
        mSelectPaint.setColor(ContextCompat.getColor(context, R.color.color_drag));
        mCurvePaint = new Paint();
        mCurvePaint.setAntiAlias(true);
        mCurvePaint.setStrokeWidth(3f);
        mCurvePaint.setStyle(Paint.Style.STROKE);
        int count = colorArr.length;
        // The screen width, not the view width, sets the layout, so the selectors are centered on
        // the display.
        mWidth = CoreUtils.getMetrics().widthPixels;
        mItemWidth = (mWidth - mPadding * 9) / 8;
        int w = mItemWidth * count;
        w += mPadding * (count - 1);
        int x = (mWidth - w) / 2;
        for (int i = 0; i < count; i++) {
            int left = x + (mItemWidth + mPadding) * i;
            mRects[i].set(left, mPadding / 2, left + mItemWidth, mPadding / 2 + mItemWidth);
        }
    }

    /**
     * Draw order matters. First the unselected selectors, the selected one and the grid. Then the
     * revised inactive curves, the background band, the optional mask, and last the active curve.
     * Only then comes the pending report, which reads the active curve's samples.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mFilter);
        int length = mRects.length;
        mPaint.setStrokeWidth(2f);
        for (int i = 0; i < length; i++) {
            // Unselected channels are plain filled circles.
            if (mIndex != i) {
                mRectF.set(mRects[i]);
                mPaint.setColor(colorArr[i]);
                canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), mRectF.width() / 2f, mPaint);
            }
        }
        if (mIndex >= 0 && mIndex < mRects.length) {
            mRectF.set(mRects[mIndex]);
            mSelectPaint.setColor(colorArr[mIndex]);
            mPaint.setColor(colorArr[mIndex]);
            // With a corner radius of half the width, the rounded rect is a ring around the
            // selected circle. The fill inside it is drawn 10 pixels smaller in radius.
            canvas.drawRoundRect(mRectF, mRectF.width() / 2f, mRectF.width() / 2f, mSelectPaint);
            canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), mRectF.width() / 2f - 10f, mPaint);
        }
        // Must run before any drawCurve call, because on the first draw it sizes bgRect and fills
        // the point lists that drawCurve indexes.
        canvasLine(canvas);
        mPaint.setStrokeWidth(4f);
        if (mIndex == 0) {//yellow
            // Inactive curves are drawn only once revised, and before the band, so the band is
            // painted over them and over the grid.
            if (isRRevise) drawCurve(canvas, mRedList, 1);
            if (isGRevise) drawCurve(canvas, mGreenList, 2);
            if (isBRevise) drawCurve(canvas, mBlueList, 3);
            // The band spans the full screen width and reaches one handle radius above and below
            // the grid, so the point handles at the edges fall inside it.
            mPaint.setColor(getResources().getColor(R.color.vemultitrack_toning_curve_bg));
            canvas.drawRect(new RectF(0, bgRect.top - mBtnRadius, mWidth, bgRect.bottom + mBtnRadius), mPaint);
            if (isDown) canvasMask(canvas, getResources().getColor(R.color.vemultitrack_toning_curve_y_s));
            // The active curve goes last, so it sits on top and its samples are the ones left in
            // mBesselList.
            drawCurve(canvas, mYellowList, 0);

        }
        if (mIndex == 1) {//red
            if (isYRevise) drawCurve(canvas, mYellowList, 0);
            if (isGRevise) drawCurve(canvas, mGreenList, 2);
            if (isBRevise) drawCurve(canvas, mBlueList, 3);
            mPaint.setColor(getResources().getColor(R.color.vemultitrack_toning_curve_bg));
            canvas.drawRect(new RectF(0, bgRect.top - mBtnRadius, mWidth, bgRect.bottom + mBtnRadius), mPaint);
            if (isDown) canvasMask(canvas, getResources().getColor(R.color.vemultitrack_toning_curve_r_s));
            drawCurve(canvas, mRedList, 1);
        }
        if (mIndex == 2) {//green
            if (isYRevise) drawCurve(canvas, mYellowList, 0);
            if (isRRevise) drawCurve(canvas, mRedList, 1);
            if (isBRevise) drawCurve(canvas, mBlueList, 3);
            mPaint.setColor(getResources().getColor(R.color.vemultitrack_toning_curve_bg));
            canvas.drawRect(new RectF(0, bgRect.top - mBtnRadius, mWidth, bgRect.bottom + mBtnRadius), mPaint);
            if (isDown) canvasMask(canvas, getResources().getColor(R.color.vemultitrack_toning_curve_g_s));
            drawCurve(canvas, mGreenList, 2);
        }
        if (mIndex == 3) {//blue
            if (isYRevise) drawCurve(canvas, mYellowList, 0);
            if (isRRevise) drawCurve(canvas, mRedList, 1);
            if (isGRevise) drawCurve(canvas, mGreenList, 2);
            mPaint.setColor(getResources().getColor(R.color.vemultitrack_toning_curve_bg));
            canvas.drawRect(new RectF(0, bgRect.top - mBtnRadius, mWidth, bgRect.bottom + mBtnRadius), mPaint);
            if (isDown) canvasMask(canvas, getResources().getColor(R.color.vemultitrack_toning_curve_b_s));
            drawCurve(canvas, mBlueList, 3);
        }
        // The report is made after drawing so that mBesselList already reflects the dragged
        // point's new position.
        if (mReportPending) {
            mReportPending = false;
            updateColorList();
        }
    }

    /**
     * Needs at least one point, since it reads the first and last entries. It strokes the curve,
     * fills a handle at each point and rebuilds mBesselList as x-sorted samples spanning the whole
     * grid width.
     */
    private void drawCurve(Canvas canvas, ArrayList<PointF> list, int index) {
        mBesselPath.reset();
        mBesselList.clear();
        mCurvePaint.setColor(colorArr[index]);
        // Flat extensions from the grid's left edge to the first point and from the last point to
        // the right edge.
        canvas.drawLine(bgRect.left, list.get(0).y, list.get(0).x, list.get(0).y, mCurvePaint);
        canvas.drawLine(bgRect.right, list.get(list.size() - 1).y, list.get(list.size() - 1).x, list.get(list.size() - 1).y, mCurvePaint);
        // Two points are joined by a straight segment, giving exactly 8 samples. Those are the
        // left edge, 0.3 and 0.6 of the way to the first point, both points, 0.4 and 0.7 of the
        // way from the second point to the right edge, and the right edge.
        if (list.size() == 2) {
            mBesselPath.moveTo(list.get(0).x, list.get(0).y);
            mBesselPath.lineTo(list.get(1).x, list.get(1).y);
            mBesselList.add(new PointF(bgRect.left, list.get(0).y));
            mBesselList.add(new PointF(bgRect.left + (list.get(0).x - bgRect.left) * .3f, list.get(0).y));
            mBesselList.add(new PointF(bgRect.left + (list.get(0).x - bgRect.left) * .6f, list.get(0).y));
            mBesselList.add(new PointF(list.get(0).x, list.get(0).y));
            mBesselList.add(new PointF(list.get(1).x, list.get(1).y));
            mBesselList.add(new PointF(bgRect.right - (bgRect.right - list.get(1).x) * .6f, list.get(1).y));
            mBesselList.add(new PointF(bgRect.right - (bgRect.right - list.get(1).x) * .3f, list.get(1).y));
            mBesselList.add(new PointF(bgRect.right, list.get(1).y));
        } else {
            // The lead-in samples come first, at the left edge and at 0.3 and 0.6 of the way to
            // the first point, at that point's height.
            PointF endPoint = list.get(0);
            mBesselList.add(new PointF(bgRect.left, endPoint.y));
            mBesselList.add(new PointF(bgRect.left + (endPoint.x - bgRect.left) * .3f, endPoint.y));
            mBesselList.add(new PointF(bgRect.left + (endPoint.x - bgRect.left) * .6f, endPoint.y));
            mBesselList.addAll(list);
            mBesselPath.moveTo(endPoint.x, endPoint.y);
            // Each pair of neighbors is joined by one cubic, and its two control points are added
            // to the samples. With n points the list ends up 3n+4 long.
            for (int i = 0; i < list.size() - 1; i++) {
                PointF current = list.get(i);
                PointF nextPoint = list.get(i + 1);
                ArrayList<PointF> valuePoint = calculateValuePoint(current.x, current.y, nextPoint.x, nextPoint.y);
                for (int j = 0; j < valuePoint.size(); j = j + 2) {
                    PointF controlPointF1 = valuePoint.get(j);
                    PointF controlPointF2 = valuePoint.get(j + 1);
                    mBesselPath.cubicTo(controlPointF1.x, controlPointF1.y, controlPointF2.x, controlPointF2.y, nextPoint.x, nextPoint.y);
                    mBesselList.add(controlPointF1);
                    mBesselList.add(controlPointF2);
                }
            }
            // The tail samples mirror the lead-in: 0.4 and 0.7 of the way from the last point to
            // the right edge, then the edge itself.
            endPoint = list.get(list.size() - 1);
            mBesselList.add(new PointF(bgRect.right - (bgRect.right - endPoint.x) * .6f, endPoint.y));
            mBesselList.add(new PointF(bgRect.right - (bgRect.right - endPoint.x) * .3f, endPoint.y));
            mBesselList.add(new PointF(bgRect.right, endPoint.y));
            // Sorting by x places each segment's control points between its two points. The
            // difference is cast to int, so entries less than one pixel apart compare equal, and
            // the stable sort keeps their insertion order.
            Collections.sort(mBesselList, new Comparator<PointF>() {
                @Override
                public int compare(PointF o1, PointF o2) {
                    return (int) (o1.x - o2.x);
                }
            });
        }
        canvas.drawPath(mBesselPath, mCurvePaint);
        mPaint.setColor(colorArr[index]);
        // Handles are drawn in the channel color, with the handle radius.
        for (int i = 0; i < list.size(); i++) {
            PointF p = list.get(i);
            canvas.drawCircle(p.x, p.y, mBtnRadius, mPaint);
        }
        // A white dot half the handle size marks the point being edited.
        if (mEditPointF != null && mEditPointF.x != 0 && mEditPointF.y != 0) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(mEditPointF.x, mEditPointF.y, mBtnRadius / 2, mPaint);
        }
    }

    /**
     * Places both control points at the horizontal midpoint, one at each end's height, which gives
     * a horizontal tangent at every point. Example: from (100,400) to (300,200), the offset is
     * 100, so the controls are (200,400) and (200,200).
     */
    private ArrayList<PointF> calculateValuePoint(float centerX, float centerY, float secondX, float secondY) {
        ArrayList<PointF> pointFS = new ArrayList<>();
        float x = (secondX - centerX) * (0.5f);
        pointFS.add(new PointF(centerX + x, centerY));
        pointFS.add(new PointF(secondX - x, secondY));
        return pointFS;
    }

    /**
     * Lazily builds the grid and the live lists, then draws the grid lines and the coordinate
     * label of the edited point.
     */
    private void canvasLine(Canvas canvas) {
        if (bgRect.width() == 0) {
            // The grid starts one padding below the selector row's top space and stops 40dp above
            // the view's bottom, with a padding on each side.
            bgRect.set(mPadding, mPadding + mItemWidth, getWidth() - mPadding, getHeight() - CoreUtils.dpToPixel(40f));
            if (mBrightList.size() > 0) {
                // Stored lists use the mBesselList layout: three lead-in samples, then one point
                // followed by two control points, repeated, then three tail samples. A two-point
                // curve (8 entries) has no control points, so it steps by 1 over indices 3 and 4.
                // Otherwise stepping by 3 from index 3 up to size-3 picks out only the points; for
                // 3 points (13 entries) that is indices 3, 6 and 9.
                for (int i = 3; i < mBrightList.size() - 3; i = i + (mBrightList.size() == 8 ? 1 : 3)) {
                    PointF p = mBrightList.get(i);
                    // Maps normalized values into the grid, with y flipped. Example: (0.5, 0.25)
                    // on a 900x600 grid whose top-left is (72,126) becomes (522, 126 + 600*0.75 =
                    // 576).
                    float left = bgRect.left + p.x * bgRect.width();
                    float top = bgRect.top + bgRect.height() * (1 - p.y);
                    mYellowList.add(new PointF(left, top));
                }
                // A restored curve with only two points counts as unrevised, so it is hidden while
                // another channel is active.
                if (mYellowList.size() <= 2) {
                    isYRevise = false;
                } else {
                    isYRevise = true;
                }
            } else {
                isYRevise = false;
                mYellowList.add(new PointF(bgRect.left, bgRect.bottom));
                mYellowList.add(new PointF(bgRect.right, bgRect.top));
            }
            if (mRgbList.size() > 0) {
                for (int i = 3; i < mRgbList.size() - 3; i = i + (mRgbList.size() == 8 ? 1 : 3)) {
                    PointF p = mRgbList.get(i);
                    float left = bgRect.left + p.x * bgRect.width();
                    float top = bgRect.top + bgRect.height() * (1 - p.y);
                    mRedList.add(new PointF(left, top));
                }
                if (mRedList.size() <= 2) {
                    isRRevise = false;
                } else {
                    isRRevise = true;
                }
            } else {
                isRRevise = false;
                mRedList.add(new PointF(bgRect.left, bgRect.bottom));
                mRedList.add(new PointF(bgRect.right, bgRect.top));
            }
            if (mGreenListS.size() > 0) {
                for (int i = 3; i < mGreenListS.size() - 3; i = i + (mGreenListS.size() == 8 ? 1 : 3)) {
                    PointF p = mGreenListS.get(i);
                    float left = bgRect.left + p.x * bgRect.width();
                    float top = bgRect.top + bgRect.height() * (1 - p.y);
                    mGreenList.add(new PointF(left, top));
                }
                if (mGreenList.size() <= 2) {
                    isGRevise = false;
                } else {
                    isGRevise = true;
                }
            } else {
                isGRevise = false;
                mGreenList.add(new PointF(bgRect.left, bgRect.bottom));
                mGreenList.add(new PointF(bgRect.right, bgRect.top));
            }
            if (mBlueListS.size() > 0) {
                for (int i = 3; i < mBlueListS.size() - 3; i = i + (mBlueListS.size() == 8 ? 1 : 3)) {
                    PointF p = mBlueListS.get(i);
                    float left = bgRect.left + p.x * bgRect.width();
                    float top = bgRect.top + bgRect.height() * (1 - p.y);
                    mBlueList.add(new PointF(left, top));
                }
                if (mBlueList.size() <= 2) {
                    isBRevise = false;
                } else {
                    isBRevise = true;
                }
            } else {
                isBRevise = false;
                mBlueList.add(new PointF(bgRect.left, bgRect.bottom));
                mBlueList.add(new PointF(bgRect.right, bgRect.top));
            }
        }
        // Five horizontal and five vertical lines split the grid into quarters.
        float h = bgRect.height();
        float w = bgRect.width();
        mPaint.setColor(getResources().getColor(R.color.vemultitrack_toning_curve_line));
        canvas.drawLine(bgRect.left, bgRect.top, bgRect.right, bgRect.top, mPaint);
        canvas.drawLine(bgRect.left, bgRect.top + h / 4f, bgRect.right, bgRect.top + h / 4f, mPaint);
        canvas.drawLine(bgRect.left, bgRect.top + h / 2f, bgRect.right, bgRect.top + h / 2f, mPaint);
        canvas.drawLine(bgRect.left, bgRect.top + h * 3f / 4f, bgRect.right, bgRect.top + h * 3f / 4f, mPaint);
        canvas.drawLine(bgRect.left, bgRect.top + h, bgRect.right, bgRect.top + h, mPaint);
        canvas.drawLine(bgRect.left, bgRect.top, bgRect.left, bgRect.bottom, mPaint);
        canvas.drawLine(bgRect.left + w / 4, bgRect.top, bgRect.left + w / 4f, bgRect.bottom, mPaint);
        canvas.drawLine(bgRect.left + w / 2f, bgRect.top, bgRect.left + w / 2f, bgRect.bottom, mPaint);
        canvas.drawLine(bgRect.left + w * 3f / 4f, bgRect.top, bgRect.left + w * 3f / 4f, bgRect.bottom, mPaint);
        canvas.drawLine(bgRect.left + w, bgRect.top, bgRect.left + w, bgRect.bottom, mPaint);
        // Shows the edited point's distance from the grid's left and top edges, scaled to 0..255.
        // Example: a point at the center of a 900-pixel-wide grid has x 450/900*255 = 127.5, shown
        // as 127.
        if (mEditPointF != null && mEditPointF.x != 0 && mEditPointF.y != 0) {
            mXText = (int) (Math.abs((mEditPointF.x - mPadding)) / bgRect.width() * 255);
            mYText = (int) (Math.abs((mEditPointF.y - (mPadding + mItemWidth))) / bgRect.height() * 255);
            String text = "(" + mXText +
                    "," + mYText + ")";
            canvas.drawText(text, bgRect.left + w / 2f, bgRect.bottom + CoreUtils.dpToPixel(22f), mTextPaint);
        }
    }

    /**
     * Returns every channel to the two-point diagonal and drops the selection. The points come
     * from bgRect's current bounds, so it gives the full-grid diagonal only after a draw has sized
     * bgRect. The stored lists are left as they are, and nothing is reported.
     */
    public void onReset() {
        isYRevise = false;
        isRRevise = false;
        isGRevise = false;
        isBRevise = false;
        mYellowList.clear();
        mRedList.clear();
        mGreenList.clear();
        mBlueList.clear();
        mYellowList.clear();
        mRedList.clear();
        mGreenList.clear();
        mBlueList.clear();
        mEditPointF = null;
        mTempPointF = null;
        mYellowList.add(new PointF(bgRect.left, bgRect.bottom));
        mRedList.add(new PointF(bgRect.left, bgRect.bottom));
        mGreenList.add(new PointF(bgRect.left, bgRect.bottom));
        mBlueList.add(new PointF(bgRect.left, bgRect.bottom));
        mYellowList.add(new PointF(bgRect.right, bgRect.top));
        mRedList.add(new PointF(bgRect.right, bgRect.top));
        mGreenList.add(new PointF(bgRect.right, bgRect.top));
        mBlueList.add(new PointF(bgRect.right, bgRect.top));
        invalidate();
    }

    /**
     * Down picks a channel, adds or grabs a point and sets the drag limits. Move drags the grabbed
     * point. Up only redraws.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {//down
            mTempPointF = new PointF(0, 0);
            mEditPointF = new PointF(0, 0);
            mDownX = event.getX();
            mDownY = event.getY();
            mTempLift = 0f;
            mTempRight = 0f;
            // Tapping a selector switches the channel, shows the mask and clears the selection.
            // mEditPointF is recomputed below anyway.
            for (int i = 0; i < mRects.length; i++) {
                if (mRects[i].contains(mDownX, mDownY)) {
                    mIndex = i;
                    isDown = true;
                    mEditPointF = null;
                    break;
                }
            }
            // The first point in list order whose x and y both lie within mItemWidth of the touch
            // counts as hit.
            if (mIndex == 0) {
                for (int i = 0; i < mYellowList.size(); i++) {
                    PointF p = mYellowList.get(i);
                    if (Math.abs(p.x - mDownX) < mItemWidth && Math.abs(p.y - mDownY) < mItemWidth) {
                        mTempPointF.set(p.x, p.y);
                        break;
                    }
                }
            }
            if (mIndex == 1) {
                for (int i = 0; i < mRedList.size(); i++) {
                    PointF p = mRedList.get(i);
                    if (Math.abs(p.x - mDownX) < mItemWidth && Math.abs(p.y - mDownY) < mItemWidth) {
                        mTempPointF.set(p.x, p.y);
                        break;
                    }
                }
            }
            if (mIndex == 2) {
                for (int i = 0; i < mGreenList.size(); i++) {
                    PointF p = mGreenList.get(i);
                    if (Math.abs(p.x - mDownX) < mItemWidth && Math.abs(p.y - mDownY) < mItemWidth) {
                        mTempPointF.set(p.x, p.y);
                        break;
                    }
                }
            }
            if (mIndex == 3) {
                for (int i = 0; i < mBlueList.size(); i++) {
                    PointF p = mBlueList.get(i);
                    if (Math.abs(p.x - mDownX) < mItemWidth && Math.abs(p.y - mDownY) < mItemWidth) {
                        mTempPointF.set(p.x, p.y);
                        break;
                    }
                }
            }
            // A touch inside the grid that is not near any point adds a new point. Re-sorting by x
            // keeps the neighbor-based drag limits valid.
            if (mTempPointF.x == 0 && mTempPointF.y == 0 && bgRect.contains(mDownX, mDownY)) {
                if (mIndex == 0) {
                    mYellowList.add(new PointF(mDownX, mDownY));
                    Collections.sort(mYellowList, new Comparator<PointF>() {
                        @Override
                        public int compare(PointF o1, PointF o2) {
                            return (int) (o1.x - o2.x);
                        }
                    });
                }
                if (mIndex == 1) {
                    mRedList.add(new PointF(mDownX, mDownY));
                    Collections.sort(mRedList, new Comparator<PointF>() {
                        @Override
                        public int compare(PointF o1, PointF o2) {
                            return (int) (o1.x - o2.x);
                        }
                    });
                }
                if (mIndex == 2) {
                    mGreenList.add(new PointF(mDownX, mDownY));
                    Collections.sort(mGreenList, new Comparator<PointF>() {
                        @Override
                        public int compare(PointF o1, PointF o2) {
                            return (int) (o1.x - o2.x);
                        }
                    });
                }
                if (mIndex == 3) {
                    mBlueList.add(new PointF(mDownX, mDownY));
                    Collections.sort(mBlueList, new Comparator<PointF>() {
                        @Override
                        public int compare(PointF o1, PointF o2) {
                            return (int) (o1.x - o2.x);
                        }
                    });
                }
            }
            // Keeps the touch-down position as the origin for moves, whichever point was found or
            // added.
            mTempPointF.set(mDownX, mDownY);
            // This finds the newly added point too, since it sits exactly at the touch position.
            mEditPointF = getEditPointF();
            if (mIndex != -1) {
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (mIndex != -1) {
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = mDownX - event.getX();
            float dy = mDownY - event.getY();
            // mEditPointF is checked first, so mTempPointF, which onReset and restoreData leave
            // null, is not read when nothing is grabbed. The point follows the finger. Example:
            // down at (400,300) and now at (430,280) gives dx -30 and dy 20, so the point moves to
            // (430,280).
            if (mEditPointF != null && mTempPointF.x != 0 && mTempPointF.y != 0 && (dx != 0 || dy != 0)) {
                isDown = false;
                mEditPointF.x = mTempPointF.x - dx;
                mEditPointF.y = mTempPointF.y - dy;
                // Clamping to the neighbor limits stops a point from crossing its neighbors, so
                // the list stays sorted without re-sorting. y stays within the grid.
                if (mEditPointF.x < mTempLift) mEditPointF.x = mTempLift;
                if (mEditPointF.x > mTempRight) mEditPointF.x = mTempRight;
                if (mEditPointF.y < bgRect.top) mEditPointF.y = bgRect.top;
                if (mEditPointF.y > bgRect.bottom) mEditPointF.y = bgRect.bottom;
                // Once dragged, a channel's curve stays visible under the other channels.
                if (mIndex == 0) isYRevise = true;
                if (mIndex == 1) isRRevise = true;
                if (mIndex == 2) isGRevise = true;
                if (mIndex == 3) isBRevise = true;
                // The next draw refills mBesselList for the active channel and then reports it.
                mReportPending = true;
                invalidate();
            }
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    /**
     * Returns the first point of the active list within mItemWidth of the touch-down position, or
     * null. It also sets the drag limits to 10 pixels inside the neighbors, or to the grid edge
     * for the first and last points.
     */
    private PointF getEditPointF() {
        PointF pointF = null;
        if (mIndex == 0) {
            int size = mYellowList.size();
            for (int i = 0; i < size; i++) {
                PointF p = mYellowList.get(i);
                if (Math.abs(p.x - mDownX) < mItemWidth && Math.abs(p.y - mDownY) < mItemWidth) {
                    pointF = p;
                    if (i == 0) {
                        mTempLift = bgRect.left;
                        // With a single point there is no right neighbor, so mTempRight keeps the
                        // value set at touch-down.
                        if (i < size - 1) {
                            mTempRight = mYellowList.get(i + 1).x - 10;
                        }
                    } else if (i == size - 1) {
                        mTempLift = mYellowList.get(i - 1).x + 10;
                        mTempRight = bgRect.right;
                    } else {
                        mTempLift = mYellowList.get(i - 1).x + 10;
                        mTempRight = mYellowList.get(i + 1).x - 10;
                    }
                    break;
                }
            }
        }
        if (mIndex == 1) {
            int size = mRedList.size();
            for (int i = 0; i < size; i++) {
                PointF p = mRedList.get(i);
                if (Math.abs(p.x - mDownX) < mItemWidth && Math.abs(p.y - mDownY) < mItemWidth) {
                    pointF = p;
                    if (i == 0) {
                        mTempLift = bgRect.left;
                        if (i < size - 1) {
                            mTempRight = mRedList.get(i + 1).x - 10;
                        }
                    } else if (i == size - 1) {
                        mTempLift = mRedList.get(i - 1).x + 10;
                        mTempRight = bgRect.right;
                    } else {
                        mTempLift = mRedList.get(i - 1).x + 10;
                        mTempRight = mRedList.get(i + 1).x - 10;
                    }
                    break;
                }
            }
        }
        if (mIndex == 2) {
            int size = mGreenList.size();
            for (int i = 0; i < size; i++) {
                PointF p = mGreenList.get(i);
                if (Math.abs(p.x - mDownX) < mItemWidth && Math.abs(p.y - mDownY) < mItemWidth) {
                    pointF = p;
                    if (i == 0) {
                        mTempLift = bgRect.left;
                        if (i < size - 1) {
                            mTempRight = mGreenList.get(i + 1).x - 10;
                        }
                    } else if (i == size - 1) {
                        mTempLift = mGreenList.get(i - 1).x + 10;
                        mTempRight = bgRect.right;
                    } else {
                        mTempLift = mGreenList.get(i - 1).x + 10;
                        mTempRight = mGreenList.get(i + 1).x - 10;
                    }
                    break;
                }
            }
        }
        if (mIndex == 3) {
            int size = mBlueList.size();
            for (int i = 0; i < size; i++) {
                PointF p = mBlueList.get(i);
                if (Math.abs(p.x - mDownX) < mItemWidth && Math.abs(p.y - mDownY) < mItemWidth) {
                    pointF = p;
                    if (i == 0) {
                        mTempLift = bgRect.left;
                        if (i < size - 1) {
                            mTempRight = mBlueList.get(i + 1).x - 10;
                        }
                    } else if (i == size - 1) {
                        mTempLift = mBlueList.get(i - 1).x + 10;
                        mTempRight = bgRect.right;
                    } else {
                        mTempLift = mBlueList.get(i - 1).x + 10;
                        mTempRight = mBlueList.get(i + 1).x - 10;
                    }
                    break;
                }
            }
        }
        return pointF;
    }

    /**
     * Paints bgRect with a diagonal gradient from the channel's tint to one shared second color.
     * The Paint is created once and gets a new shader on each call.
     */
    private void canvasMask(Canvas canvas, int color) {
        if (mGradientPaint == null) {
            mGradientPaint = new Paint();
            mGradientPaint.setAntiAlias(true);
            mGradientPaint.setStrokeWidth(2);
        }
        // The gradient runs from the top-left to the bottom-right corner, and CLAMP holds the end
        // colors beyond it.
        LinearGradient lg = new LinearGradient(bgRect.left, bgRect.top,
                bgRect.right, bgRect.bottom, new int[]{
                color, getResources().getColor(R.color.vemultitrack_toning_curve_y_ss)
        }, new float[]{0f, 1f}, Shader.TileMode.CLAMP);//CLAMP拉伸
        mGradientPaint.setShader(lg);
        canvas.drawRect(bgRect, mGradientPaint);
    }

    /**
     * Replaces the stored normalized lists and empties the live ones. canvasLine converts the
     * stored lists only while bgRect has zero width, so call setBgRect first. Called afterward,
     * setBgRect would clear the stored lists again.
     */
    public void restoreData(List<PointF> mYellowListS, List<PointF> mRedListS, List<PointF> mGreenListS, List<PointF> mBlueListS) {
        mYellowList.clear();
        mRedList.clear();
        mGreenList.clear();
        mBlueList.clear();
        mBrightList.clear();
        mRgbList.clear();
        this.mGreenListS.clear();
        this.mBlueListS.clear();
        mEditPointF = null;
        mTempPointF = null;
        this.mBrightList.addAll(mYellowListS);
        this.mRgbList.addAll(mRedListS);
        this.mGreenListS.addAll(mGreenListS);
        this.mBlueListS.addAll(mBlueListS);
        invalidate();
    }

    /**
     * Clears bgRect, every list and the selection, and selects yellow, so the next draw lays out
     * the grid again from whatever restoreData stores afterward. It does not invalidate.
     */
    public void setBgRect() {
        this.bgRect = new RectF(0, 0, 0, 0);
        mEditPointF = null;
        mTempPointF = null;
        mYellowList.clear();
        mRedList.clear();
        mGreenList.clear();
        mBlueList.clear();
        mBrightList.clear();
        mRgbList.clear();
        mGreenListS.clear();
        mBlueListS.clear();
        this.mIndex = 0;
    }


    /**
     * Converts the active curve's samples to 0..1 grid coordinates and passes them to the listener
     * with the active color. Nothing is sent without a listener or with fewer than three samples.
     */
    private void updateColorList() {
        if (null != mToningCurveColorListener && mBesselList.size() > 2) {
            ArrayList<PointF> vePointFS = new ArrayList<>();
            for (int i = 0; i < mBesselList.size(); i++) {
                PointF p = mBesselList.get(i);
                // The inverse of canvasLine's mapping. Example: (522,576) on a 900x600 grid at
                // (72,126) gives (0.5, 1 - 450/600 = 0.25).
                float x = (p.x - bgRect.left) / bgRect.width();
                float y = 1 - (p.y - bgRect.top) / bgRect.height();
                vePointFS.add(new PointF(x, y));
            }
            mToningCurveColorListener.onColor(colorArr[mIndex], vePointFS);
        }
    }

    /**
     * The listener is held until replaced. Passing null stops the reports.
     */
    public void setToningCurveColorListener(ToningCurveColorListener toningCurveColorListener) {
        mToningCurveColorListener = toningCurveColorListener;
    }

    /**
     * Receives a color from colorArr and the active curve's samples, sorted by x, from the grid's
     * left edge to its right edge, with y = 1 at the top.
     */
    public interface ToningCurveColorListener {
        void onColor(int color, ArrayList<PointF> list);
    }
}
