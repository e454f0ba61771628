/*
 * Edits a free quadrilateral mask whose four vertices are stored in the key frame as fractions of
 * the mask rect. drawHandles converts them to view pixels, draws a circle at each vertex, places
 * the corner and rotate bitmaps, and records the handle rects that detectHandle later hit-tests.
 * onTouchEvent snapshots the key frame into startKeyFrame when a gesture starts and computes each
 * move from that snapshot. Two fingers or handle mode 4 go through applyTransform, modes 11 to 14
 * move one vertex, mode 1 changes the corner radius, and a plain drag shifts the center and all
 * vertices together.
 */
package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.alvaza.models.MaskObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 四边形形状
 */
public class QuadrilateralRender extends MaskRender {
    /**
     * Scratch copy of a vertex handle rect, used while placing the corner and rotate bitmaps.
     */
    public final RectF handleRect = new RectF();
    /**
     * Reused by applyTransform and reset on each call, so transforms never pile up across calls.
     */
    public final Matrix transformMatrix = new Matrix();

    /**
     * Side of each vertex handle in pixels; it is halved with integer division, giving a 15 px
     * radius.
     */
    public final int handleSize = 30;
    /**
     * One rect per vertex in point-list order, written by drawHandles and read by detectHandle.
     */
    public final ArrayList<RectF> handleRects = new ArrayList<>();


    public QuadrilateralRender(Context context) {
        // The four rects are created up front so index 0 to 3 is valid before the first draw fills
        // them.
        super(context);
        handleRects.add(new RectF());
        handleRects.add(new RectF());
        handleRects.add(new RectF());
        handleRects.add(new RectF());
    }


    @Override
    public void init(RectF showRect, RectF maskRect, int displayMode) {
        // Every new quadrilateral starts as a square from 0.3 to 0.7 on both axes, listed
        // clockwise from the top-left in screen coordinates where y grows downward, with angle 0.
        super.init(showRect, maskRect, displayMode);
        ArrayList<PointF> pointList = new ArrayList<>();
        pointList.add(new PointF(0.3f, 0.3f));
        pointList.add(new PointF(0.7f, 0.3f));
        pointList.add(new PointF(0.7f, 0.7f));
        pointList.add(new PointF(0.3f, 0.7f));
        keyFrame.setPointFList(pointList);
        keyFrame.setAngle(0.0f);
    }

    /**
     * 在四个顶点绘制圆形手柄
     *
     * @param canvas 画布
     */
    @Override
    public void drawHandles(Canvas canvas) {
        if (viewRect.isEmpty()) {
            return;
        }
        MaskObject.KeyFrame keyFrame = this.keyFrame;
        if (keyFrame == null) {
            return;
        }
        List<PointF> points = keyFrame.getPointFList();
        // At least four vertices are needed; any extra points are ignored.
        if (null == points || points.size() < 4) {
            return;
        }
        PointF pointF0 = points.get(0),
                pointF1 = points.get(1),
                pointF2 = points.get(2),
                pointF3 = points.get(3);
        // Each vertex goes from mask fraction to view pixels as (p * mask size + mask offset) *
        // view size; x 0.3 with mask left 0.1, mask width 0.8 and view width 1000 gives (0.24 +
        // 0.1) * 1000 = 340.
        float x0 = (pointF0.x * maskRect.width() + maskRect.left) * viewRect.width(),
                y0 = (pointF0.y * maskRect.height() + maskRect.top) * viewRect.height(),
                x1 = (pointF1.x * maskRect.width() + maskRect.left) * viewRect.width(),
                y1 = (pointF1.y * maskRect.height() + maskRect.top) * viewRect.height(),
                x2 = (pointF2.x * maskRect.width() + maskRect.left) * viewRect.width(),
                y2 = (pointF2.y * maskRect.height() + maskRect.top) * viewRect.height(),
                x3 = (pointF3.x * maskRect.width() + maskRect.left) * viewRect.width(),
                y3 = (pointF3.y * maskRect.height() + maskRect.top) * viewRect.height();
        // Handle rects are centered on the vertices. detectHandle reads these centers on the next
        // touch, so hit-testing uses the positions from the latest draw.
        handleRects.get(0).set(x0 - handleSize / 2, y0 - handleSize / 2, x0 + handleSize / 2, y0 + handleSize / 2);
        handleRects.get(1).set(x1 - handleSize / 2, y1 - handleSize / 2, x1 + handleSize / 2, y1 + handleSize / 2);
        handleRects.get(2).set(x2 - handleSize / 2, y2 - handleSize / 2, x2 + handleSize / 2, y2 + handleSize / 2);
        handleRects.get(3).set(x3 - handleSize / 2, y3 - handleSize / 2, x3 + handleSize / 2, y3 + handleSize / 2);

        RectF rect0 = handleRects.get(0),
                rect1 = handleRects.get(1),
                rect2 = handleRects.get(2),
                rect3 = handleRects.get(3);


        canvas.drawCircle(rect0.centerX(), rect0.centerY(), handleSize / 2, strokePaint);
        canvas.drawCircle(rect1.centerX(), rect1.centerY(), handleSize / 2, strokePaint);
        canvas.drawCircle(rect2.centerX(), rect2.centerY(), handleSize / 2, strokePaint);
        canvas.drawCircle(rect3.centerX(), rect3.centerY(), handleSize / 2, strokePaint);

        handleRect.set(rect0);
        // The corner bitmap's offset grows with the radius: |r| * 30 + 8, then two thirds of that;
        // r 0.5 gives (15 + 8) * 2 / 3, about 15.3 px.
        float cornerRadius = Math.abs(this.keyFrame.getCornerRadius()) * 30;
        cornerRadius = cornerRadius + 8;
        cornerRadius = cornerRadius / 3 * 2;
        // The corner bitmap sits up and to the left of vertex 0, with its bottom-right corner 16
        // px beyond that offset on both axes.
        cornerRect.set(handleRect.centerX() - cornerRadius - cornerBitmap.getWidth() - 16,
                handleRect.centerY() - cornerRadius - cornerBitmap.getHeight() - 16,
                handleRect.centerX() - cornerRadius - 16,
                handleRect.centerY() - cornerRadius - 16);
        canvas.drawBitmap(cornerBitmap, null, cornerRect, null);

        handleRect.set(rect2);
        // The rotate bitmap is centered under the midpoint of vertices 2 and 3. It starts half a
        // bitmap width below that point and extends one full width downward.
        float cx = (rect2.centerX() + rect3.centerX()) / 2,
                cy = (rect2.centerY() + rect3.centerY()) / 2;
        float w = rotateBitmap.getWidth() / 2f;
        rotateRect.set(cx - w, cy + w, cx + w, cy + w * 3);
        canvas.drawBitmap(rotateBitmap, null, rotateRect, null);
    }

    @Override
    public void drawShape(Canvas canvas) {
    }

    @Override
    public boolean isScalable() {
        return true;
    }

    @Override
    public boolean isRotatable() {
        return true;
    }

    /**
     * 检测四个顶点处的手柄
     */
    @Override
    public void detectHandle() {
        // The vertex checks run only when handleMode is still 0 after the base class detection.
        super.detectHandle();
        if (handleMode == 0) {
            //顶点0~3的手柄对应模式11~14
            if (Math.abs(handleRects.get(0).centerX() - touchPoint[0]) < 40 &&
                    Math.abs(handleRects.get(0).centerY() - touchPoint[1]) < 40) {
                handleMode = 11;
                return;
            }
            if (Math.abs(handleRects.get(1).centerX() - touchPoint[0]) < 40 &&
                    Math.abs(handleRects.get(1).centerY() - touchPoint[1]) < 40) {
                handleMode = 12;
                return;
            }
            if (Math.abs(handleRects.get(2).centerX() - touchPoint[0]) < 40 &&
                    Math.abs(handleRects.get(2).centerY() - touchPoint[1]) < 40) {
                handleMode = 13;
                return;
            }
            if (Math.abs(handleRects.get(3).centerX() - touchPoint[0]) < 40 &&
                    Math.abs(handleRects.get(3).centerY() - touchPoint[1]) < 40) {
                handleMode = 14;
            }
        }
    }

    /**
     * 绕中心点缩放和旋转四个顶点
     *
     * @param angle 绕中心旋转的角度
     * @param scale 绕中心缩放的比例
     */
    public final void applyTransform(float angle, float scale) {
        //计算缩放旋转矩阵
        transformMatrix.reset();
        // The pivot is the snapshot's center. It is stored in -1 to 1 and mapped to 0 to 1 by (c +
        // 1) / 2 before mask and view scaling, so center (0, 0) with a full mask and a 1000 x 800
        // view gives the pivot (500, 400).
        PointF originCenter = startKeyFrame.getCenter();
        float centerX = (originCenter.x + 1) / 2 * this.maskRect.width() + this.maskRect.left,
                centerY = (originCenter.y + 1) / 2 * this.maskRect.height() + this.maskRect.top;
        centerX *= viewRect.width();
        centerY *= viewRect.height();
        // Rotation and scaling are applied to the snapshot's points, not the current ones. Each
        // move is therefore an absolute transform from the start of the gesture, and repeated
        // calls do not compound.
        transformMatrix.postRotate(angle, centerX, centerY);
        transformMatrix.postScale(scale, scale, centerX, centerY);
        //分别计算四个点变换后的新坐标
        List<PointF> originPointList = startKeyFrame.getPointFList();
        // Results are written into the current key frame's point objects, so both lists must hold
        // at least four points.
        List<PointF> newPointList = keyFrame.getPointFList();
        float[] dst = new float[2], src = new float[2];
        //点0
        PointF originPoint = originPointList.get(0);
        // Point 0 goes to view pixels, through the matrix, and back to mask fractions with the
        // inverse formula. With the pivot above, (0.7, 0.3) is (700, 240); scale 2 with no
        // rotation maps it to (900, 80), which is (0.9, 0.1).
        src[0] = (originPoint.x * this.maskRect.width() + this.maskRect.left) * viewRect.width();
        src[1] = (originPoint.y * this.maskRect.height() + this.maskRect.top) * viewRect.height();
        transformMatrix.mapPoints(dst, src);
        newPointList.get(0).set((dst[0] / viewRect.width() - this.maskRect.left) / this.maskRect.width(),
                (dst[1] / viewRect.height() - this.maskRect.top) / this.maskRect.height());
        //点1
        originPoint = originPointList.get(1);
        src[0] = (originPoint.x * this.maskRect.width() + this.maskRect.left) * viewRect.width();
        src[1] = (originPoint.y * this.maskRect.height() + this.maskRect.top) * viewRect.height();
        transformMatrix.mapPoints(dst, src);
        newPointList.get(1).set((dst[0] / viewRect.width() - this.maskRect.left) / this.maskRect.width(),
                (dst[1] / viewRect.height() - this.maskRect.top) / this.maskRect.height());
        //点2
        originPoint = originPointList.get(2);
        src[0] = (originPoint.x * this.maskRect.width() + this.maskRect.left) * viewRect.width();
        src[1] = (originPoint.y * this.maskRect.height() + this.maskRect.top) * viewRect.height();
        transformMatrix.mapPoints(dst, src);
        newPointList.get(2).set((dst[0] / viewRect.width() - this.maskRect.left) / this.maskRect.width(),
                (dst[1] / viewRect.height() - this.maskRect.top) / this.maskRect.height());
        //点3
        originPoint = originPointList.get(3);
        src[0] = (originPoint.x * this.maskRect.width() + this.maskRect.left) * viewRect.width();
        src[1] = (originPoint.y * this.maskRect.height() + this.maskRect.top) * viewRect.height();
        transformMatrix.mapPoints(dst, src);
        newPointList.get(3).set((dst[0] / viewRect.width() - this.maskRect.left) / this.maskRect.width(),
                (dst[1] / viewRect.height() - this.maskRect.top) / this.maskRect.height());

        //更新关键帧
        keyFrame.setPointFList(newPointList);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, leaving the event unconsumed, when there is no key frame or fewer than
        // four vertices.
        if (null == keyFrame) {
            return false;
        }
        List<PointF> pointList = keyFrame.getPointFList();
        if (null == pointList || pointList.size() < 4) {
            return false;
        }
        // Events with more than two pointers match neither branch and still return true.
        if (event.getPointerCount() == 2) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // When the second finger goes down, the key frame and the starting finger
                    // spacing and angle are saved for later moves to be measured against.
                    startKeyFrame = this.keyFrame.copy();
                    isScaling = true;
                    startDistance = touchDistance(event);
                    startAngle = touchAngle(event);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // The remaining finger becomes the anchor for following single-finger moves.
                    int remainingIndex = event.getActionIndex() == 0 ? 1 : 0;
                    downX = event.getX(remainingIndex);
                    downY = event.getY(remainingIndex);
                    // The snapshot and startDistance are taken again from the remaining finger, as
                    // ACTION_DOWN does, so the following one-finger moves continue from the
                    // current state.
                    startKeyFrame = this.keyFrame.copy();
                    startDistance = distanceTo(downX, downY);
                    isScaling = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // With two pointers these actions only end scaling.
                    isScaling = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (isScaling) {
                        //双指放大缩小时同步放大缩小顶点的坐标
                        double currentDistance = touchDistance(event);
                        // The angle passed is the change in finger angle minus the snapshot's
                        // angle. The scale is current spacing over starting spacing, so spacing
                        // that grows from 200 to 300 gives 1.5.
                        applyTransform(-(startKeyFrame.getAngle() - (touchAngle(event) - startAngle)),
                                (float) (currentDistance / startDistance));
                    }
                    break;

            }
        } else if (event.getPointerCount() == 1) {
            // The action is not masked here; with a single pointer the pointer index is 0, so the
            // raw value matches the constants.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // detectHandle runs before the snapshot and sets handleMode, which chooses the
                    // branch that every following move takes.
                    detectHandle();
                    //处理拖动操作
                    startKeyFrame = this.keyFrame.copy();
                    //计算点击距离中心点的距离，后续滑动缩放时使用
                    startDistance = distanceTo(downX, downY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // handleMode picks the gesture: 4 rotates and scales, 1 changes the corner
                    // radius, 11 to 14 drag one vertex, and 0 drags the whole shape.
                    if (handleMode == 4) {
                        //缩放和旋转
                        applyTransform(angleTo(event.getX(), event.getY()),
                                (float) (distanceTo(event.getX(), event.getY()) / startDistance));
                    } else if (handleMode == 1) {
                        //调整圆角
                        float dr = (float) (startDistance - distanceTo(event.getX(), event.getY())) / 30;
                        // Each 30 px the finger moves toward the reference point lowers the radius
                        // by 1, and moving away raises it, clamped to 0 to 1. Start 0.2 with the
                        // distance going from 200 to 215 gives dr -0.5 and a radius of 0.7.
                        float angle = startKeyFrame.getCornerRadius() - dr;
                        if (angle > 1) {
                            angle = 1;
                        } else if (angle < 0) {
                            angle = 0;
                        }
                        keyFrame.setCornerRadius(angle);
                    } else if (handleMode != 0) {
                        //将坐标旋转回去
                        float[] dst = mapTouch(event.getX(), event.getY(), -rotation);
                        //点击位置换算坐标  0~1
                        float centerX = (dst[0] / viewRect.width() - maskRect.left) / maskRect.width(),
                                centerY = (dst[1] / viewRect.height() - maskRect.top) / maskRect.height();
                        //处理拖动顶点的操作
                        List<PointF> points = this.keyFrame.getPointFList();
                        // The touch is unrotated by mapTouch with -rotation and converted by the
                        // inverse of the drawing formula. It then becomes the dragged vertex
                        // directly, so the vertex follows the finger.
                        if (handleMode == 11) {
                            points.get(0).set(centerX, centerY);
                        } else if (handleMode == 12) {
                            points.get(1).set(centerX, centerY);
                        } else if (handleMode == 13) {
                            points.get(2).set(centerX, centerY);
                        } else if (handleMode == 14) {
                            points.get(3).set(centerX, centerY);
                        }
                        this.keyFrame.setPointFList(points);
                    } else {
                        //将坐标旋转回去
                        float[] dst = mapTouch(event.getX(), event.getY(), -rotation);
                        float[] src = mapTouch(downX, downY, -rotation);
                        // The drag offset is in mask fractions, measured from the down point; 100
                        // px in a 1000 px view with mask width 0.5 gives dx 0.2.
                        float dx = (dst[0] - src[0]) / viewRect.width() / maskRect.width();
                        float dy = (dst[1] - src[1]) / viewRect.height() / maskRect.height();
                        //确保中心点在-1~1的范围内
                        PointF newCenter = startKeyFrame.getCenter();
                        PointF currentCenter = new PointF();
                        // The center moves by twice the offset because its -1 to 1 range is twice
                        // as wide as the 0 to 1 range of the vertices, so dx 0.2 moves it by 0.4.
                        currentCenter.x = newCenter.x + 2 * dx;
                        currentCenter.y = newCenter.y + 2 * dy;
                        boolean isSkip = false;
                        if (currentCenter.x < -1) {
                            isSkip = true;
                            currentCenter.x = -1;
                        } else if (currentCenter.x > 1) {
                            isSkip = true;
                            currentCenter.x = 1;
                        }
                        if (currentCenter.y < -1) {
                            isSkip = true;
                            currentCenter.y = -1;
                        } else if (currentCenter.y > 1) {
                            isSkip = true;
                            currentCenter.y = 1;
                        }
                        // When the center hits an edge, this move is dropped and the anchor and
                        // snapshot are reset to the current touch. The shape stays put while the
                        // finger keeps pushing outward, and later moves count from here.
                        if (isSkip) {
                            downX = event.getX();
                            downY = event.getY();
                            startKeyFrame = this.keyFrame.copy();
                            return true;
                        }
                        //处理拖动整体形状的操作
                        this.keyFrame.setCenter(currentCenter);
                        //四个顶点同步移动
                        List<PointF> originPointList = startKeyFrame.getPointFList();
                        List<PointF> newPointList = this.keyFrame.getPointFList();
                        PointF originPoint = originPointList.get(0);
                        // Every vertex shifts by the same offset from its snapshot position, which
                        // keeps the shape unchanged.
                        newPointList.get(0).set(originPoint.x + dx, originPoint.y + dy);
                        originPoint = originPointList.get(1);
                        newPointList.get(1).set(originPoint.x + dx, originPoint.y + dy);
                        originPoint = originPointList.get(2);
                        newPointList.get(2).set(originPoint.x + dx, originPoint.y + dy);
                        originPoint = originPointList.get(3);
                        newPointList.get(3).set(originPoint.x + dx, originPoint.y + dy);
                        //更新关键帧
                        this.keyFrame.setPointFList(newPointList);
                    }
                    break;
            }
        }
        return true;
    }
}
