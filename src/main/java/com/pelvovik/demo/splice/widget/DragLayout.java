/*
 * A View drawn over a splice grid that outlines the checked cell, draws edge handles on it, and
 * turns touches into cell selection, cell swaps, border resizing, and panning or pinch-zooming of
 * the media inside a cell. Cell rects are stored normalized to 0..1 and scaled to view pixels
 * through toViewRect. ACTION_DOWN picks the cell and builds mediaRect, gridRect and matrix for it
 * through initForInfo and computeMatrix. ACTION_MOVE then dispatches on touchMode to applyDrag,
 * dragTranslate or pinchZoom, or tracks a drag out of the cell toward a drop target. ACTION_UP
 * reports results through the Callback, partly on a short delay via the main-thread handler.
 * hitTest reads the handle rects that drawFrame wrote, so a border drag needs a frame already
 * drawn for the checked cell.
 */
package com.pelvovik.demo.splice.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Range;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.demo.splice.Callback;
import com.pelvovik.demo.splice.bean.GridInfo;
import com.pelvovik.demo.splice.bean.SpliceGridMediaInfo;
import com.pelvovik.demo.splice.helper.ViewHelper;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理拼图轨道的拖拽、缩放视频
 */
public class DragLayout extends View {
    /**
     * Raw pixel threshold, not density-scaled; it is both the tap-versus-drag slop and the minimum
     * finger spacing pinchZoom accepts.
     */
    public final float touchSlop = 10;
    /**
     * Index into mediaList of the selected cell, or -1 for none; onDraw draws the frame only when
     * it is within the list bounds.
     */
    public int checkIndex = -1;
    /**
     * Untyped list whose elements are cast to SpliceGridMediaInfo wherever they are read; it must
     * be set through setData before any touch or draw that reads it.
     */
    public List mediaList;          // 组合分镜
    public SpliceGridMediaInfo currentInfo; //当前选中的
    public Callback callback;
    /**
     * Holds one of the TOUCH_* constants; ACTION_MOVE and ACTION_UP branch on it.
     */
    public int touchMode = TOUCH_NONE;
    /**
     * Snapshot of matrix taken at gesture start; pan and zoom rebuild from it and the total finger
     * offset instead of adding up per-event deltas.
     */
    public Matrix startMatrix = new Matrix();
    public PointF startMidPoint;
    public float startSpacing;
    /**
     * Cell under the down point, or -1; a drag only pans or swaps when this equals checkIndex.
     */
    public int touchedIndex = -1;//上一个点击的
    /**
     * Becomes true once the finger leaves the slop; ACTION_UP treats a gesture with moved false as
     * a tap.
     */
    public boolean moved = false; // 拖动
    public boolean pressed = false;
    public int viewWidth, viewHeight;
    /**
     * Down position in view pixels; applyDrag, dragTranslate and the drag-out offset all measure
     * from it.
     */
    public PointF downPoint = new PointF(); //按下的点
    /**
     * True while the finger is outside the dragged cell's own rect; together with dropIndex it
     * turns ACTION_UP into a swap.
     */
    public boolean dragOutside = false; //拖动出去区域

    /**
     * Cell under the finger during a drag-out; while it is set, onDraw shows only that cell's
     * outline.
     */
    public int dropIndex = -1;    //释放点的下标

    /**
     * Handle rects in view pixels, written by drawFrame and emptied when a handle is hidden;
     * hitTest skips empty ones.
     */
    public RectF leftHandleRect = new RectF();
    public RectF topHandleRect = new RectF();
    public RectF rightHandleRect = new RectF();
    public RectF bottomHandleRect = new RectF();

    /** 无操作 */
    private static final int TOUCH_NONE = 0;
    /** 拖动 */
    private static final int TOUCH_DRAG = 100;
    /** 放大 */
    private static final int TOUCH_ZOOM = 200;

    /** 拖动边界 */
    private static final int TOUCH_DRAG_BORDER = 300;
    /**
     * One of LEFT, TOP, RIGHT, BOTTOM or NONE, set on ACTION_DOWN; applyDrag uses it to choose
     * which edge moves.
     */
    public int hitArea = NONE;
    public int strokeWidth = 5;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Rectangle of the media. */
    public RectF mediaRect = new RectF();

    /** Rectangle frame. */
    public RectF gridRect = new RectF();

    /** Matrix of the display. */
    public Matrix matrix = new Matrix();

    /** Media rectangle after transformation. */
    public RectF mappedRect = new RectF();
    /**
     * Candidate matrix during a gesture; applyTempMatrix and commitMatrix copy it into matrix.
     */
    public Matrix tempMatrix = new Matrix();
    /**
     * Scratch space where pinchZoom tries a scale before deciding whether to accept it.
     */
    public Matrix scratchMatrix = new Matrix();

    public Paint selectPaint; //选中
    public Paint handlePaint;
    public int maskColor;
    public int lineColor;
    /**
     * View width divided by height, captured on each ACTION_DOWN and passed to the ViewHelper
     * refit calls.
     */
    public float aspectRatio;
    public int handleOffset;
    /**
     * Set when one of two fingers lifts; every later ACTION_MOVE is ignored until the next
     * ACTION_DOWN clears it.
     */
    public boolean cancelled = false;
    /**
     * Sets up a 2dp stroke, a red stroke paint for the drop-target outline, and a white handle
     * paint with a black shadow.
     */
    public DragLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = CoreUtils.dpToPixel(2f);
        handleOffset = strokeWidth / 2;
        maskColor = ContextCompat.getColor(context, R.color.transparent_black80);
        lineColor = ContextCompat.getColor(context, R.color.white);

        paint.setAntiAlias(true);

        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(strokeWidth);
        selectPaint.setAntiAlias(true);
        selectPaint.setColor(getResources().getColor(R.color.red));

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(lineColor);
        handlePaint.setShadowLayer(8, 0, 0, Color.BLACK);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is cached because every normalized-to-pixel conversion uses it; before the first
        // layout both values are 0.
        viewWidth = getWidth();
        viewHeight = getHeight();

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mediaList != null) {
            // dropIndex comes from findIndexAt, so it is a valid index; the early return hides the
            // selection frame while a swap target is shown.
            if (dropIndex >= 0) {
                SpliceGridMediaInfo dropItem = (SpliceGridMediaInfo) mediaList.get(dropIndex);
                drawInfoRect(dropItem, canvas, selectPaint);
                return;
            }
            if (checkIndex >= 0 && checkIndex < mediaList.size()) {
                SpliceGridMediaInfo checkItem = (SpliceGridMediaInfo) mediaList.get(checkIndex);
                drawFrame(checkItem, canvas);
            }
        }
    }

    /**
     * Outlines the checked cell and draws a bar on each side whose isL/isT/isR/isB flag is set and
     * whose drag partner is non-null. A bar is 2*strokeWidth thick, centered on the edge, and half
     * the edge long, capped at half the smaller view side. Example: strokeWidth 6, a cell 400px
     * tall in a 1080x1920 view gives minLong 540 and a left bar 200px tall, spanning 6px on each
     * side of the left edge.
     */
    public final void drawFrame(SpliceGridMediaInfo checkItem, Canvas canvas) {
        paint.reset();
        GridInfo gridInfo = checkItem.getGridInfo();
        RectF clipRectF = gridInfo.getCropRect();
        // The crop rect is what applyDrag writes during a border drag, so the frame follows the
        // live drag; otherwise the cell's own rect is used.
        if (null == clipRectF || clipRectF.isEmpty()) { //未剪切
            clipRectF = gridInfo.getRect();
        }
        RectF gridRectF = toViewRect(clipRectF, viewWidth, viewHeight);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(lineColor);
        canvas.drawRect(gridRectF, paint);

        int handleLong = strokeWidth * 2;

        float minLong = (float) Math.min(viewWidth, viewHeight) / 2;


        if (gridInfo.isL() && null != gridInfo.getDragL()) { //左
            float height = Math.min(gridRectF.height() / 2f, minLong);
            float left = gridRectF.left - handleLong / 2f;
            float top = gridRectF.centerY() - height / 2f;
            RectF leftHandlerRectF = new RectF(left, top, left + handleLong, top + height);
            canvas.drawRoundRect(leftHandlerRectF, strokeWidth, strokeWidth, handlePaint);
            // Saved for hitTest; the bar sticks out half its thickness past the edge, so it can be
            // hit from outside the cell.
            leftHandleRect.set(leftHandlerRectF);
        } else {
            leftHandleRect.setEmpty();
        }

        if (gridInfo.isT() && null != gridInfo.getDragT()) { //上
            float width = Math.min(gridRectF.width() / 2f, minLong);
            float left = gridRectF.centerX() - width / 2f;
            float top = gridRectF.top - handleLong / 2f;

            RectF topHandlerRectF = new RectF(left, top, left + width, top + handleLong);
            canvas.drawRoundRect(topHandlerRectF, strokeWidth, strokeWidth, handlePaint);
            topHandleRect.set(topHandlerRectF);
        } else {
            topHandleRect.setEmpty();
        }

        if (gridInfo.isR() && null != gridInfo.getDragR()) { // 右
            float height = Math.min(gridRectF.height() / 2f, minLong);
            float left = gridRectF.right - handleLong / 2f;
            float top = gridRectF.centerY() - height / 2f;
            RectF rightHandlerRectF = new RectF(left, top, left + handleLong, top + height);
            canvas.drawRoundRect(rightHandlerRectF, strokeWidth, strokeWidth, handlePaint);
            rightHandleRect.set(rightHandlerRectF);
        } else {
            rightHandleRect.setEmpty();
        }

        if (gridInfo.isB() && null != gridInfo.getDragB()) { // 下
            float width = Math.min(gridRectF.width() / 2f, minLong);
            float left = gridRectF.centerX() - width / 2f;
            float top = gridRectF.bottom - handleLong / 2f;
            RectF bottomHandlerRectF = new RectF(left, top, left + width, top + handleLong);
            canvas.drawRoundRect(bottomHandlerRectF, strokeWidth, strokeWidth, handlePaint);
            bottomHandleRect.set(bottomHandlerRectF);
        } else {
            bottomHandleRect.setEmpty();
        }
    }

    /**
     * Draws the cell's own rect, not its crop rect, with the paint passed in.
     */
    public final void drawInfoRect(SpliceGridMediaInfo item, Canvas canvas, Paint mPaint) {
        RectF r = toViewRect(item.getGridInfo().getRect(), viewWidth, viewHeight);
        canvas.drawRect(r, mPaint);
    }

    /**
     * 检查item
     */
    public void setCheck(int checkIndex) {
        this.checkIndex = checkIndex;
        // getInfoAt returns null for -1 or any other out-of-range index.
        currentInfo = getInfoAt(checkIndex);

        if (checkIndex == -1) {
            // Clearing the handles keeps hitTest from matching handles of a cell that is no longer
            // selected.
            leftHandleRect.setEmpty();
            topHandleRect.setEmpty();
            rightHandleRect.setEmpty();
            bottomHandleRect.setEmpty();
        }
        invalidate();

    }

    /**
     * 获取当前点击
     */
    public int getCheckIndex() {
        return checkIndex;
    }


    public void setData(List<SpliceGridMediaInfo> data) {
        // Stores the caller's list reference, so changes the caller makes to that list are seen
        // here.
        this.mediaList = data;
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Bound to the main looper and used only to post delayed Runnables; handleMessage adds nothing
     * to the default.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 获取下标对应的item
     */
    public final SpliceGridMediaInfo getInfoAt(int index) {
        if (index >= 0 && index < mediaList.size()) {
            return (SpliceGridMediaInfo) mediaList.get(index);
        }
        return null;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index so ACTION_POINTER_DOWN and ACTION_POINTER_UP match for
        // any finger.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                cancelled = false;
                aspectRatio = 1f * viewWidth / viewHeight;
                float x = event.getX();
                float y = event.getY();
                moved = false;
                touchedIndex = ViewHelper.findGridIndexAt(mediaList, viewWidth, viewHeight, x, y);
                touchMode = TOUCH_NONE;
                hitArea = NONE;
                pressed = false;
                // Touched a cell: prepare its matrix and start point. On the already-checked cell,
                // a handle hit starts a border drag with a vibration; any other touch on it is
                // passed to onItemRemoved.
                if (touchedIndex >= 0) {
                    currentInfo = getInfoAt(touchedIndex);
                    initForInfo(currentInfo);
                    beginDrag(x, y);
                    invalidate();
                    if (touchedIndex == checkIndex) {
                        hitArea = hitTest(x, y);
                        if (hitArea != NONE) {
                            touchMode = TOUCH_DRAG_BORDER;
                            Utils.vibrate(getContext());
                        } else {
                            callback.onItemRemoved(currentInfo);
                        }
                    }
                } else {
                    // Touch outside every cell but with a cell checked: handles overhang the cell
                    // edge and hitTest adds a tolerance, so a border drag can still start from
                    // here.
                    if (checkIndex >= 0) {
                        currentInfo = getInfoAt(checkIndex);
                        initForInfo(currentInfo);
                        beginDrag(x, y);
                        invalidate();
                        hitArea = hitTest(x, y);
                        if (hitArea != NONE) {
                            touchMode = TOUCH_DRAG_BORDER;
                            Utils.vibrate(getContext());
                        } else {
                            callback.onItemRemoved(currentInfo);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The second finger switches to zoom and records the spacing, midpoint and matrix
                // that pinchZoom scales from.
                touchMode = TOUCH_ZOOM;
                startSpacing = ViewHelper.getPointerDistance(event);
                startMidPoint = ViewHelper.getPointerMidpoint(event);
                startMatrix.set(matrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = TOUCH_DRAG;
                cancelled = true;
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // End of a border drag. After 50 ms the code copies each cell's crop rect into its
                // grid rect and each temp clip rect into its clip rect, making the drag permanent.
                // Then it calls onFinished and resets the drag state.
                if (TOUCH_DRAG_BORDER == touchMode) {
                    applyDrag(event.getX(), event.getY());
                    handler.postDelayed(() -> {
                        int size = mediaList.size();
                        for (int i = 0; i < size; i++) {
                            SpliceGridMediaInfo mediaInfo = (SpliceGridMediaInfo) mediaList.get(i);
                            GridInfo gridInfo = mediaInfo.getGridInfo();
                            RectF clipRectF = gridInfo.getCropRect();
                            if (clipRectF!=null && !clipRectF.isEmpty()){
                                gridInfo.getRect().set(clipRectF);
                            }

                            RectF rectF = mediaInfo.getTempClipRect();
                            if (rectF != null && !rectF.isEmpty()){
                                mediaInfo.setClipRect(new RectF(rectF));
                            }
                        }
                        callback.onFinished();
                        dragOutside = false;
                        dropIndex = -1;
                        touchMode = TOUCH_NONE;
                        postInvalidate();
                    }, 50);
                    break;
                }
                touchMode = TOUCH_NONE;
                if (!moved) { //没有移动,且在剪切区域,表示选中它
                    // A tap selects the cell under it; touchedIndex may be -1 when the tap missed
                    // every cell.
                    callback.checkItem(touchedIndex);
                } else if (null != currentInfo) {  //矩阵变换后
                    //更新剪切
                    if (dragOutside && dropIndex >= 0) { //交换
                        SpliceGridMediaInfo dropInfo = (SpliceGridMediaInfo) mediaList.get(dropIndex);
                        callback.onItemsSwapped(currentInfo, dropInfo);
                    } else {
                        List list = new ArrayList<>();
                        list.add(checkIndex);
                        // applyTempMatrix returns whether the media still covers the cell. If it
                        // does not, commitMatrix shifts the media back before onGroupChanged is
                        // called; both paths run after 100 ms.
                        if (applyTempMatrix(false)) { //在区域中
                            handler.postDelayed(() -> {
                                callback.onGroupChanged(currentInfo, list);
                            }, 100);
                        } else {
                            handler.postDelayed(() -> {
                                commitMatrix();
                                callback.onGroupChanged(currentInfo, list);
                            }, 100);
                        }
                    }
                }
                // The border-drag branch broke out earlier and resets these fields in its own
                // delayed Runnable instead.
                dragOutside = false;
                dropIndex = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a gesture that ACTION_DOWN prepared a cell for may move anything.
                if (null == currentInfo) {
                    return false;
                }
                if (cancelled) {
                    return false;
                }
                x = event.getX();
                y = event.getY();
                //拖动未移动一定距离,不视为拖动
                if (!moved && pressed) {
                    if (Math.abs(downPoint.x - event.getX()) < touchSlop && Math.abs(downPoint.y - event.getY()) < touchSlop) { //没有移动且选中的分镜
                        return true;
                    }
                }
                moved = true;

                if (TOUCH_DRAG_BORDER == touchMode) { //拖动边框处理
                    // applyDrag measures from downPoint against the unchanged grid rect, so each
                    // event sets the edge from the total offset rather than adding to the last
                    // one.
                    List changedList = applyDrag(x, y);
                    if (null != changedList && !changedList.isEmpty()) {
                        callback.onListChanged(changedList);
                        invalidate();
                        break;
                    }
                    invalidate();
                    break;
                }
                // Pan, zoom and swap apply only to the checked cell that the gesture started on.
                if (checkIndex != touchedIndex) //不是选中的、不处理
                    break;

                if (touchMode == TOUCH_NONE) {
                    touchMode = TOUCH_DRAG;
                }
                RectF info = new RectF(currentInfo.getGridInfo().getRect());
                dragOutside = !toViewRect(currentInfo.getGridInfo().getRect(), viewWidth, viewHeight).contains(x, y);
                info.toString();
                if (dragOutside) {
                    dropIndex = findIndexAt(x, y, currentInfo); //需要在上面
                    // Normalized offset of the cell: a 108px move right in a 1080px-wide view
                    // shifts it by 0.1; only the Callback sees this, and matrix stays unchanged.
                    info.offset((x - downPoint.x) / viewWidth, (y - downPoint.y) / viewHeight);
                    callback.onItemChanged(currentInfo, info, null, dragOutside);
                    invalidate();
                    break;
                }
                // The finger is inside the cell, so move or scale the media within it.
                if (touchMode == TOUCH_DRAG) {
                    dragTranslate(event.getX(), event.getY());
                    invalidate();
                    break;
                } else if (touchMode == TOUCH_ZOOM) {
                    invalidate();
                    return pinchZoom(event);
                }

                break;
        }
        return true;
    }

    /**
     * 查找区域
     */
    public final int findIndexAt(float x, float y, SpliceGridMediaInfo excludeInfo) {
        int size = mediaList.size();
        for (int i = 0; i < size; i++) {
            SpliceGridMediaInfo item = (SpliceGridMediaInfo) mediaList.get(i);
            if (item == excludeInfo) {
                continue;
            }
            RectF rectF = toViewRect(item.getGridInfo().getRect(), viewWidth, viewHeight);
            if (rectF.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 拖动边框
     */
    public final List applyDrag(float x, float y) {
        RectF rect = new RectF(currentInfo.getGridInfo().getRect());
        RectF oldRect = new RectF(rect);


        //100-拖动左边 101-拖动上边 102-拖动右边 103-拖动下边
        if (hitArea == LEFT) {
            rect.left += (x - downPoint.x) / viewWidth;
            Range<Float> checkRange = ViewHelper.computeDragRange(currentInfo.getGridInfo(), hitArea, mediaList, rect);
            float left = ViewHelper.clampToRange(checkRange, rect.left);
            rect.left = left;
        } else if (hitArea == TOP) {
            rect.top += (y - downPoint.y) / viewHeight;
            Range<Float> checkRange = ViewHelper.computeDragRange(currentInfo.getGridInfo(), hitArea, mediaList, rect);
            float top = ViewHelper.clampToRange(checkRange, rect.top);
            rect.top = top;
        } else if (hitArea == RIGHT) {
            rect.right += (x - downPoint.x) / viewWidth;
            Range<Float> checkRange = ViewHelper.computeDragRange(currentInfo.getGridInfo(), hitArea, mediaList, rect);
            float right = ViewHelper.clampToRange(checkRange, rect.right);
            rect.right = right;
        } else if (hitArea == BOTTOM) {
            rect.bottom += (y - downPoint.y) / viewHeight;
            Range<Float> checkRange = ViewHelper.computeDragRange(currentInfo.getGridInfo(), hitArea, mediaList, rect);
            float bottom = ViewHelper.clampToRange(checkRange, rect.bottom);
            rect.bottom = bottom;
        } else {
            invalidate();
            return null;
        }
        if (rect.isEmpty()) {
            return null;
        }
        // Starts with the checked cell; adjustLinkedGrids may add the indices of neighbours it
        // resizes.
        List list = new ArrayList();
        list.add(checkIndex);
        currentInfo.getGridInfo().setCropRect(rect); //保存设置的区域
        // The refitted media clip is kept as a temp clip until ACTION_UP commits it.
        RectF rectF = ViewHelper.computeFittedRect(oldRect, rect, currentInfo.getClipRect(), aspectRatio, currentInfo.getMediaObject().getWidth(), currentInfo.getMediaObject().getHeight(), currentInfo.getAngle());

        currentInfo.setTempClipRect(rectF);
        ViewHelper.adjustLinkedGrids(hitArea, currentInfo.getGridInfo(), mediaList, rect, list);
        ViewHelper.alignLinkedMedia(hitArea, currentInfo, mediaList, aspectRatio);
        return list;
    }

    /**
     * 双指缩放
     */
    public final boolean pinchZoom(MotionEvent event) {
        float distance = ViewHelper.getPointerDistance(event);
        if (distance > touchSlop) {
            float scale = distance / startSpacing; // 缩放因子
            scratchMatrix.set(startMatrix);
            scratchMatrix.postScale(scale, scale, startMidPoint.x, startMidPoint.y);
            RectF bounds = new RectF();
            scratchMatrix.mapRect(bounds, mediaRect);
            float scaleX = bounds.width() / mediaRect.width();
            float scaleY = bounds.height() / mediaRect.height();
            Objects.toString(mediaRect);
            Objects.toString(gridRect);
            bounds.toString();

            callback.onItemChanged(currentInfo, null, null, false);
            if (bounds.width() < gridRect.width() || bounds.height() < gridRect.height()) { //缩放小于区域
                return true;
            }
            if (Math.min(scaleX, scaleY) > 10) { //最大缩放
                return true;
            }
            tempMatrix.set(scratchMatrix);
            applyTempMatrix(false);
        }
        return true;
    }

    /**
     * 拖动
     */
    public final void dragTranslate(float x, float y) {
        float dx = x - downPoint.x;
        float dy = y - downPoint.y;

        tempMatrix.set(startMatrix);
        callback.onItemChanged(currentInfo, null, null, false);

        if (dx != 0 || dy != 0) {
            tempMatrix.postTranslate(dx, dy);
            applyTempMatrix(true);
        }
    }


    public final RectF toViewRect(RectF rectF, int viewWidth, int viewHeight) {
        return ViewHelper.scaleRect(rectF, viewWidth, viewHeight);
    }

    /**
     * 获取当前选中的
     */
    @Deprecated
    public SpliceGridMediaInfo getCurrent() {
        return currentInfo;
    }

    /**
     * 获取剪切区域
     */
    public RectF getClip() {
        return MatrixHelper.getClip(mediaRect, gridRect, matrix);
    }

    /**
     * 裁剪区域
     */
    public RectF getCropRect(int width, int high, int degree) {
        return MatrixHelper.getCropRect(width, high, degree, mediaRect, gridRect, matrix);
    }

    /**
     * 把归一化的rect转成全屏的框
     */
    public RectF toClipRect(RectF normalizedRect) {
        return MatrixHelper.toClipRect(normalizedRect, mediaRect, gridRect, matrix);
    }

    /**
     * Snapshots the current matrix and the down point that later move handlers measure from.
     */
    public final void beginDrag(float downX, float downY) {
        pressed = true;
        startMatrix.set(matrix);
        tempMatrix.set(matrix);
        downPoint.set(downX, downY);
    }

    /**
     * Sets mediaRect to the media's pixel size and gridRect to the cell's view size at the origin,
     * so the matrix maps media into cell-local pixels. computeMatrix reads currentInfo, so
     * currentInfo must already be this info.
     */
    public void initForInfo(SpliceGridMediaInfo info) {
        MediaObject media = info.getMediaObject();
        mediaRect.set(0, 0, media.getWidth(), media.getHeight());
        GridInfo gridInfo = info.getGridInfo();
        RectF rect = ViewHelper.scaleRect(gridInfo.getRect(), viewWidth, viewHeight);
        gridRect = new RectF(0, 0, rect.width(), rect.height());
        computeMatrix();
    }

    /**
     * Center-crop fit: scale = max(gw/sw, gh/sh) so the media fully covers the cell. Example:
     * 1920x1080 media in a 540x540 cell gives scale 0.5, a 960x540 result, and an x shift of
     * (540-960)/2 = -210. With a clip set, the media is shifted so the clip's center lands on the
     * cell's center. Rotation and flips then turn about the cell center.
     */
    public void computeMatrix() {
        MediaObject mediaObject = currentInfo.getMediaObject();
        RectF clip = mediaObject.getClipRectF();

        boolean swbh = currentInfo.isSideways();

        float sw = 0, sh = 0;
        if (clip == null || clip.isEmpty()) {
            sw = mediaRect.width();
            sh = mediaRect.height();
            // Sideways media with no clip swaps width and height for the fit.
            if (swbh) {
                sw = mediaRect.height();
                sh = mediaRect.width();
            }
        }else {
            sw = clip.width();
            sh = clip.height();
        }

        Matrix m = new Matrix();
        float gw = gridRect.width(); //相对View的
        float gh = gridRect.height();
        float scale = Math.max(gw / sw, gh / sh); //按大的缩放
        m.setScale(scale, scale);
        // 居中
        float translate = (gw - scale * mediaRect.width()) / 2.0F;
        float translate2 = (gh - scale * mediaRect.height()) / 2.0F;
        m.postTranslate(translate, translate2);

        if (clip != null && !clip.isEmpty()) {
            float tx, ty;
            if (swbh) {
                // For sideways media the clip axes are swapped when the offset is taken.
                tx = (clip.centerY() - mediaRect.centerX()) * scale;
                ty = (clip.centerX() - mediaRect.centerY()) * scale;
            } else {
                tx = (clip.centerX() - mediaRect.centerX()) * scale;
                ty = (clip.centerY() - mediaRect.centerY()) * scale;
            }

            m.postTranslate(-tx, -ty);
        }

        // mappedRect is recorded before rotation and flips are added; clampTranslate later
        // compares against it.
        m.mapRect(mappedRect, mediaRect); // 匹配显示区域

        float px = gridRect.centerX();
        float py = gridRect.centerY();
        m.postRotate(currentInfo.getAngle(), px, py);
        if (currentInfo.isFlipVertical()) { //上下翻转，X轴不变，Y轴颠倒
            m.postScale(1, -1, gridRect.width() / 2f, gridRect.height() / 2f);
        }
        if (currentInfo.isFlipHorizontal()) { //左右翻转,Y轴不变,X轴颠倒
            m.postScale(-1, 1, gridRect.width() / 2f, gridRect.height() / 2f);
        }
        matrix.set(m); //用于缩放
        tempMatrix.set(matrix);

    }

    /**
     * 提交更改
     */
    public final void commitMatrix() {
        clampTranslate(tempMatrix);
        matrix.set(tempMatrix);
    }

    /**
     * 调用之前改变边
     */
    public final boolean clampTranslate(Matrix m) { //补正位移
        // rcMapped 原来缩放后的Rect,m是之后的缩放
        float dx = 0;
        dx = gridRect.right - mappedRect.right;
        if (dx > 0) {
            //rcMapped > 完全显示
        } else {
            dx = gridRect.left - mappedRect.left;
            if (dx > 0) { // view的左边减去scale之后的左边，加上
                dx = 0;
            }
        }

        float dy = gridRect.bottom - mappedRect.bottom;
        if (dy > 0) {
            //高度 <= 显示区域
        } else {
            dy = gridRect.top - mappedRect.top;
            if (dy > 0) {
                dy = 0;
            }
        }
        Objects.toString(mediaRect);
        Objects.toString(gridRect);
        Objects.toString(mappedRect);

        int mw = (int) mappedRect.width();
        int mh = (int) mappedRect.height();
        if (dx == 0 && dy == 0) {
            return false;
        }
        m.postTranslate(dx, dy); //位移
        m.mapRect(mappedRect, mediaRect); //刷新mappedRect
        Objects.toString(mappedRect);
        return true;
    }

    /** Handle what parts are hit. */
    private static final int LEFT = 100;
    private static final int TOP = 101;
    private static final int RIGHT = 102;
    private static final int BOTTOM = 103;

    private static final int NONE = 99;

    /** hit test the rectangle */
    public final int hitTest(float x, float y) {

        Objects.toString(leftHandleRect);
        Objects.toString(topHandleRect);
        Objects.toString(rightHandleRect);
        Objects.toString(bottomHandleRect);
        double hitToleranceRatio = 0.05; // 5%范围内有效
        int min = Math.min(viewWidth, viewHeight);
        float hitTolerance = (float) (min * hitToleranceRatio);

        if (!leftHandleRect.isEmpty()) {
            boolean contains = ViewHelper.containsWithTolerance(leftHandleRect, x, y, hitTolerance);
            if (contains) {
                return LEFT;
            }
        }

        if (!topHandleRect.isEmpty()) {
            boolean contains = ViewHelper.containsWithTolerance(topHandleRect, x, y, hitTolerance);
            if (contains) {//绘制矩形，判断点是否在矩形内
                return TOP;
            }
        }

        if (!rightHandleRect.isEmpty()) {
            boolean contains = ViewHelper.containsWithTolerance(rightHandleRect, x, y, hitTolerance);
            if (contains) {
                return RIGHT;
            }
        }

        if (!bottomHandleRect.isEmpty()) {
            boolean contains = ViewHelper.containsWithTolerance(bottomHandleRect, x, y, hitTolerance);
            if (contains) {
                return BOTTOM;
            }
        }

        return NONE;
    }

    // 应用当前tempMatrix
    public final boolean applyTempMatrix(boolean updateUI) {
        tempMatrix.mapRect(mappedRect, mediaRect);
        boolean isInArea = mappedRect.contains(gridRect); //是否在缩放区域中
        Objects.toString(mediaRect);
        Objects.toString(gridRect);
        Objects.toString(mappedRect);
        Objects.toString(matrix);
        matrix.set(tempMatrix);
        if (updateUI)
            invalidate();
        return isInArea;
    }
}
