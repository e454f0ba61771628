/*
 * Renders a speed-curve editor: a framed chart with reference lines labelled 10x, 1x and 0.1x, a
 * smooth curve through a list of key points, a circle for each point and a vertical progress line.
 * A touch that lands near a point drags that point, and end points move only vertically. Any other
 * touch drags the progress line. The path is rebuilt after every move. The key points, the cached
 * cubic segments, progress, touchedIndex and currentIndex are shared state: drawing sets
 * currentIndex, which addOrDelete later reads to choose between removing a point and inserting one
 * on the curve. The listener is called without a null check from touches and from drawing with two
 * or more points, so it must be set first.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.model.SpeedCurveInfo;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

/**
 * @Description: 变速贝塞尔曲线
 */
public class SpeedCurveView extends View {

    public static final float MIN_SPEED = 0.1f;
    public static final int MAX_SPEED = 10;

    public Paint framePaint;
    public Paint dashPaint;
    public Paint curvePaint;
    public Paint textPaint;
    public Paint circlePaint;
    public Paint progressPaint;

    public int frameColor;
    public int besselColor;

    public Context context;
    public OnSpeedCurveListener listener;
    /**
     * Stays empty until the first onDraw, which insets it 60 px from every view edge. A zero width
     * therefore means "not yet laid out".
     */
    public final RectF bounds = new RectF();   // 边框
    public final Rect textBounds = new Rect(); // 文字矩形
    public final ArrayList<SpeedCurveInfo> points = new ArrayList<>(); // 线的关键点
    /**
     * Holds four entries per segment (start, first control, second control, end), so segment k
     * occupies indices 4k to 4k+3. addOrDelete reads segments by this layout.
     */
    public final ArrayList<PointF> bezierPoints = new ArrayList<>();   // 贝塞尔曲线所有点
    public final Path curvePath = new Path();  // 当前曲线
    /**
     * Fraction of the bounds width, from 0 to 1.
     */
    public float progress = 0f;// 进度
    /**
     * Rewritten on every drawPoints call. It holds the first point that is touched or lies within
     * 26 px of the progress line, or -1 if there is none.
     */
    public int currentIndex = -1;  // 进度线所在的点
    /**
     * Becomes false only when onDraw reaches its end. With fewer than two points it stays true,
     * which blocks addOrDelete.
     */
    public boolean drawing = true; // 正在绘制
    /**
     * Holds the point grabbed on ACTION_DOWN, or -1 when the touch began on empty chart.
     */
    public int touchedIndex = -1;

    public SpeedCurveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpeedCurveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        frameColor = context.getResources().getColor(R.color.curve_frame);
        besselColor = context.getResources().getColor(R.color.main_orange);

        framePaint = new Paint();
        framePaint.setColor(frameColor);
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);

        dashPaint = new Paint();
        dashPaint.setColor(frameColor);
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(3);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        curvePaint = new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setStrokeWidth(3);
        curvePaint.setColor(besselColor);
        curvePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(CoreUtils.dpToPixel(12f));
        textPaint.setColor(frameColor);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(3);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(5);
        progressPaint.setColor(Color.WHITE);
    }

    public void initPoint(ArrayList<SpeedCurveInfo> speedPointInfoList) {
        // Lists with fewer than two points are ignored and the previous points are kept. The
        // list's element references are copied, so later drags mutate the caller's SpeedCurveInfo
        // objects.
        if (speedPointInfoList == null || speedPointInfoList.size() <= 1) {
            return;
        }
        points.clear();
        points.addAll(speedPointInfoList);
        // Bounds are passed only once layout has sized them; otherwise onDraw passes them on the
        // first draw.
        if (bounds.width() > 0) {
            for (SpeedCurveInfo point : points) {
                point.setRectF(bounds);
            }
        }
        getCurve();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawing = true;

        // For example, a 600x400 view gives bounds of (60, 60, 540, 340).
        if (bounds.width() == 0) {
            bounds.set(60, 60, getWidth() - 60, getHeight() - 60);
            for (SpeedCurveInfo point : points) {
                point.setRectF(bounds);
            }
        }
        drawFrame(canvas);
        // With fewer than two points only the frame is drawn.
        if (points.size() < 2) {
            return;
        }
        drawCurve(canvas);
        drawPoints(canvas);

        drawing = false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch is refused, so the view receives no further events of that gesture.
        if (event.getPointerCount() > 1) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onDown();
                touchedIndex = -1;
                // This value is not clamped here; it is clamped only on ACTION_MOVE.
                progress = (event.getX() - bounds.left) / bounds.width();
                for (int i = 0; i < points.size(); i++) {
                    SpeedCurveInfo point = points.get(i);
                    // The hit box is a 39 px square half-width around each point, and the first
                    // match in list order wins.
                    if (Math.abs(event.getX() - point.getX()) < 39f && Math.abs(event.getY() - point.getY()) < 39f) {
                        touchedIndex = i;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x, y;
                // With no point held, the drag only moves the progress line.
                if (touchedIndex < 0 || touchedIndex >= points.size()) {
                    x = (event.getX() - bounds.left) / bounds.width();
                    progress = x;
                } else {
                    y = event.getY();
                    if (y < bounds.top) {
                        y = bounds.top;
                    } else if (y > bounds.bottom) {
                        y = bounds.bottom;
                    }
                    // End points keep their x. Progress snaps to that end, 0 or 1.
                    if (touchedIndex == 0 || touchedIndex == points.size() - 1) {
                        // 首尾点
                        points.get(touchedIndex).setY(y);
                        progress = touchedIndex == 0 ? 0f : 1f;
                    } else {
                        // 中间点
                        x = event.getX();
                        // A middle point stays at least one circle radius (26 px) from each
                        // neighbour. With neighbours at 100 and 200, a finger at 110 gives 126 and
                        // a finger at 190 gives 174. If the neighbours are closer than 52 px, the
                        // left limit wins.
                        if (points.get(touchedIndex - 1).getX() + 26 > x) {
                            x = points.get(touchedIndex - 1).getX() + 26;
                        } else if (points.get(touchedIndex + 1).getX() - 26 < x) {
                            x = points.get(touchedIndex + 1).getX() - 26;
                        }
                        progress = (x - bounds.left) / bounds.width();
                        points.get(touchedIndex).setX(x);
                        points.get(touchedIndex).setY(y);
                    }
                    // Reports the speed after the new position has been set on the point.
                    listener.onSpeed(points.get(touchedIndex).getSpeed());
                }
                if (progress < 0) {
                    progress = 0;
                } else if (progress > 1) {
                    progress = 1;
                }
                listener.onProgress(progress);
                // Rebuilding the path on every move keeps the drawn curve in step with the dragged
                // point.
                getCurve();
                break;
            case MotionEvent.ACTION_UP:
                // Up and cancel both report the final point list, then end the gesture.
                listener.onChange(points);
                listener.onUp();
                touchedIndex = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                listener.onChange(points);
                listener.onUp();
                touchedIndex = -1;
                break;
        }
        // Every handled event redraws, and returning true keeps the rest of the gesture coming
        // here.
        invalidate();
        return true;
    }

    /**
     * 设置进度
     */
    public void setProgress(float progress) {
        // Clamps without notifying the listener, unlike a drag.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1){
            progress = 1;
        }
        this.progress = progress;
        invalidate();
    }

    /**
     * 设置点击监听
     *
     * @param listener
     */
    public void setListener(OnSpeedCurveListener listener) {
        this.listener = listener;
    }

    /**
     * 设置边框颜色
     *
     * @param frameColor
     */
    public void setColorFrame(int frameColor) {
        // Nothing is invalidated here, so the new colour shows on the next draw.
        this.frameColor = frameColor;
        framePaint.setColor(this.frameColor);
        dashPaint.setColor(this.frameColor);
        textPaint.setColor(this.frameColor);
    }

    /**
     * 设置贝塞尔曲线颜色
     * @param besselColor
     */
    public void setColorBessel(int besselColor) {
        this.besselColor = besselColor;
        curvePaint.setColor(this.besselColor);
    }

    public final void drawFrame(Canvas canvas) {
        canvas.drawRect(bounds, framePaint);
        // The dashed lines sit halfway between the centre and each edge. With top 60 and bottom
        // 340 the centre is 200, so they are drawn at 130 and 270.
        canvas.drawLine(bounds.left, (bounds.centerY() + bounds.top) / 2,
                bounds.right, (bounds.centerY() + bounds.top) / 2, dashPaint);
        canvas.drawLine(bounds.left, (bounds.centerY() + bounds.bottom) / 2,
                bounds.right, (bounds.centerY() + bounds.bottom) / 2, dashPaint);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Half the font height minus its bottom is the offset that centres a text line vertically
        // on a given y.
        float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        textPaint.getTextBounds("10x", 0, "10x".length(), textBounds);
        canvas.drawText("10x", bounds.left + 5, bounds.top + textBounds.height() + baseline, textPaint);
        textPaint.getTextBounds("1x", 0, "1x".length(), textBounds);
        canvas.drawText("1x", bounds.left + 5, bounds.centerY() + baseline, textPaint);
        // This relies on textBounds still holding the "1x" measurement, so the solid centre line
        // starts 10 px past that label. Reordering the measurements would shift it.
        canvas.drawLine(bounds.left + textBounds.width() + 10, bounds.centerY(),
                bounds.right, bounds.centerY(), framePaint);
        textPaint.getTextBounds("0.1x", 0, "0.1x".length(), textBounds);
        canvas.drawText("0.1x", bounds.left + 5, bounds.bottom - textBounds.height() + baseline, textPaint);
    }

    public final void drawCurve(Canvas canvas) {
        if (points.size() < 2) {
            return;
        }
        canvas.drawPath(curvePath, curvePaint);
    }

    public final void drawPoints(Canvas canvas) {
        // Converts progress to a pixel x clamped inside the frame.
        float x = bounds.left + bounds.width() * progress;
        if (x < bounds.left) {
            x = bounds.left;
        } else if (x > bounds.right) {
            x = bounds.right;
        }
        SpeedCurveInfo curve;
        currentIndex = -1;
        for (int i = 0; i < points.size(); i++) {
            curve = points.get(i);
            // Only the first qualifying point is drawn solid white. Every other point is drawn as
            // a white ring around a black disc.
            if (currentIndex == -1 && (touchedIndex == i ||
                    Math.abs(x - curve.getX()) < 26)) {
                currentIndex = i;
                circlePaint.setColor(Color.WHITE);
                canvas.drawCircle(curve.getX(), curve.getY(), 26, circlePaint);
            } else {
                circlePaint.setColor(Color.WHITE);
                canvas.drawCircle(curve.getX(), curve.getY(), 26, circlePaint);
                circlePaint.setColor(Color.BLACK);
                canvas.drawCircle(curve.getX(), curve.getY(), 20, circlePaint);
            }
        }
        // Status 3 marks an end point under the line, 2 a middle point, and 1 no point.
        if (currentIndex == 0 || currentIndex == points.size() - 1) {
            listener.onClickStatus(3);
        } else if (currentIndex >= 0 && currentIndex <= points.size() - 1) {
            listener.onClickStatus(2);
        } else {
            listener.onClickStatus(1);
        }

        // Drawn last so the progress line lies above the circles.
        canvas.drawLine(x, bounds.top, x, bounds.bottom, progressPaint);
    }

    /**
     * 获取贝塞尔曲线
     */
    private void getCurve() {
        curvePath.reset();
        bezierPoints.clear();

        SpeedCurveInfo pre, next;
        ArrayList<PointF> controlPoints;

        // With no points the path stays empty. Every segment gets exactly one cubic.
        if (points.isEmpty()) {
            return;
        }
        pre = points.get(0);
        curvePath.moveTo(pre.getX(), pre.getY());
        // Each adjacent pair of points gets one cubic segment, because controlPoints always
        // returns exactly two points.
        for (int i = 0; i < points.size() - 1; i++) {
            pre = points.get(i);
            next = points.get(i + 1);
            controlPoints = controlPoints(pre.getX(), pre.getY(), next.getX(), next.getY());
            for (int j = 0; j < controlPoints.size(); j += 2) {
                PointF control1 = controlPoints.get(j);
                PointF control2 = controlPoints.get(j + 1);
                curvePath.cubicTo(control1.x, control1.y, control2.x, control2.y, next.getX(), next.getY());

                // Records the segment in the four-entry layout that addOrDelete indexes.
                bezierPoints.add(new PointF(pre.getX(), pre.getY()));
                bezierPoints.add(control1);
                bezierPoints.add(control2);
                bezierPoints.add(new PointF(next.getX(), next.getY()));
            }
        }
    }

    /**
     * 贝塞尔控制点
     */
    public final ArrayList<PointF> controlPoints(float x0, float y0, float x1, float y1) {
        ArrayList<PointF> points = new ArrayList<>();
        // Both control points are moved half the segment width inward and keep their own
        // endpoint's y, which gives the curve flat tangents at every key point. From (100,200) to
        // (300,100) the offset is 100, so the controls are (200,200) and (200,100).
        float pointOffset = (x1 - x0) * 0.5f;
        points.add(new PointF(x0 + pointOffset, y0));
        points.add(new PointF(x1 - pointOffset, y1));
        return points;
    }

    /**
     * 三阶贝塞尔曲线求 y
     *
     * @param progress 0-1
     */
    public final float bezierY(float progress, PointF p1, PointF p2, PointF p3, PointF p4) {
        // This is the cubic Bernstein form of y at parameter progress. The parameter is not an x
        // coordinate.
        return p1.y * (1 - progress) * (1 - progress) * (1 - progress)
                + 3 * p2.y * progress * (1 - progress) * (1 - progress)
                + 3 * p3.y * progress * progress * (1 - progress)
                + p4.y * progress * progress * progress;
    }

    /**
     * 添加 删除点
     */
    public void addOrDelete() {
        // Does nothing during a draw, while a point is held, or when an end point is current, so
        // the end points can never be removed.
        if (drawing || touchedIndex >= 0 || currentIndex == 0 || currentIndex == points.size() - 1) {
            return;
        }
        // A middle point under the progress line is removed.
        if (currentIndex >= 0 && currentIndex < points.size()) {
            // 除首尾外，删除
            points.remove(currentIndex);
        } else {
            // 添加点
            for (int i = 1; i < points.size(); i++) {
                // Finds the first point whose time ratio exceeds progress, and the new point is
                // inserted before it. If none exceeds it, nothing is inserted, but the listener is
                // still notified.
                if (points.get(i).getTimeRatio() > progress) {
                    // Maps progress into the segment: with ratios 0.2 and 0.6 and progress 0.3,
                    // the parameter is 0.25. y is then read from that segment's cached cubic, so
                    // the new point lands on the drawn curve.
                    float y = bezierY((progress - points.get(i - 1).getTimeRatio()) /
                                    (points.get(i).getTimeRatio() - points.get(i - 1).getTimeRatio()),
                            bezierPoints.get((i - 1) * 4),
                            bezierPoints.get((i - 1) * 4 + 1),
                            bezierPoints.get((i - 1) * 4 + 2),
                            bezierPoints.get((i - 1) * 4 + 3));
                    SpeedCurveInfo curve = new SpeedCurveInfo(progress, 1f);
                    curve.setRectF(bounds);
                    curve.setY(y);
                    points.add(i, curve);
                    break;
                }
            }
        }
        listener.onChange(points);
        listener.onUp();
        // The path is rebuilt after the list change so that bezierPoints matches the new segments.
        getCurve();
        invalidate();
    }

    /**
     * onClickStatus receives 1, 2 or 3 from drawPoints on every draw with two or more points.
     */
    public interface OnSpeedCurveListener {
        void onProgress(float progress);

        void onDown();

        void onUp();

        void onChange(ArrayList<SpeedCurveInfo> speedPointInfoList);

        void onClickStatus(int status);

        void onSpeed(float speed);
    }
}
