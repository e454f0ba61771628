/*
 * Draws a vertical time ruler with one box per text node and a horizontal progress line, and turns
 * taps and long-press drags into node edits. Both the ruler and the items map seconds to y as
 * seconds × pixelsPerUnit + 60, so y = 60 is time 0. setRange sets the view's height and scale.
 * Each onDraw pass computes icon and box bounds in shared scratch rects and copies them into
 * per-node lists. The gesture callbacks hit-test against those lists. ObservableScrollView checks
 * isTouchOnLine and computeProgress and calls setTouchLined to drive the line; a long press on the
 * selected box drags that node's times until the next down event.
 */
package com.pelvovik.demo.text.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕对词列表
 */
public class SubtitleListView extends View {

    private Paint textPaint;
    private Drawable editIcon;
    private Drawable deleteIcon;
    private Paint linePaint;

    private GestureDetector gestureDetector;
    /**
     * editRects, deleteRects and itemRects hold one entry per node at the same index as nodes;
     * setWordInfoList keeps the sizes equal and onDraw fills the values.
     */
    private final ArrayList<Rect> editRects = new ArrayList<>();
    private final ArrayList<Rect> deleteRects = new ArrayList<>();
    private final ArrayList<RectF> itemRects = new ArrayList<>();
    private final ArrayList<TextNode> nodes = new ArrayList<>();
    /**
     * Pixels per unit of progress and per second of node time; setRange replaces the 10.0 default.
     */
    private float pixelsPerUnit = 10.0f;
    /**
     * -1 means no range set yet; onMeasure then falls back to the default measurement.
     */
    private float maxProgress = -1;

    private float textOffset;
    private int cornerRadius = 5;
    private final RectF itemRect = new RectF();
    private final Rect textBounds = new Rect();
    private final Rect editBounds = new Rect();
    private final Rect deleteBounds = new Rect();
    /**
     * Index into nodes of the highlighted item, or -1 for none; taps set it and the long press
     * only drags this item.
     */
    private int selectedIndex = -1;
    private int lineColor;
    private int touchLineColor;
    private int inactiveColor;
    private int activeColor;
    private int boxColor;
    private float progress = 0;
    /**
     * Hit band 30 px above and below the progress line, recomputed on each draw; it stays empty
     * until the line has been drawn.
     */
    private RectF lineBounds = new RectF();
    private boolean touchLined = false;

    public void setListener(OnSubtitleListener listener) {
        this.listener = listener;
    }

    private OnSubtitleListener listener;
    private boolean dragging = false;
    /**
     * Copy of the dragged node taken at long press; its begin and end stay at the pre-drag times
     * so each move is applied from the same start.
     */
    private TextNode dragNode;
    private float dragStartY = 0;
    private float dragOffset = 0;

    private int scaleTextColor;
    private int tickColor;
    private int rulerColor;

    //刻度画笔
    private Paint scalePaint;
    private float textOffsetY;

    public interface OnSubtitleListener {
        /**
         * 点击节点事件
         * @param wordInfo
         */
        void onNodeTapped(TextNode wordInfo);

        /**
         * 删除节点
         * @param wordInfo
         */
        void onNodeDeleted(TextNode wordInfo);

        void onTouchLineChanged(boolean lined);

        int toScrollPixels(float progress);
    }

    public SubtitleListView(Context context) {
        this(context, null);
    }

    public SubtitleListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    private void initResources(Context context) {
        Resources resources = getResources();
        lineColor = ContextCompat.getColor(context, R.color.vemultitrack_text_anim_sub_listview_line);
        touchLineColor = ContextCompat.getColor(context, R.color.vemultitrack_text_anim_sub_listview_line_p);
        cornerRadius = CoreUtils.dpToPixel(5f);
        inactiveColor = ContextCompat.getColor(context, R.color.transparent20_white);
        activeColor = ContextCompat.getColor(context, R.color.transparent_white);
        boxColor = ContextCompat.getColor(context, R.color.vemultitrack_text_anim_menu_bg);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.text_size_13));

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Distance from the vertical center of the glyph box down to the baseline. e.g. top -20
        // and bottom 5 give 12.5 - 5 = 7.5, so drawing at y + 7.5 centers text on y.
        textOffset = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(6);
        editIcon = ContextCompat.getDrawable(context,
                R.drawable.vemultitrack_text_anim_item_edit_p);
        deleteIcon = ContextCompat.getDrawable(context,
                R.drawable.close);

        gestureDetector = new GestureDetector(context, new MyGestureDetector());
        scaleTextColor = ContextCompat.getColor(context, com.dalrivio.camera.R.color.vecamera_fu_menu_text_color);
        tickColor = ContextCompat.getColor(context, R.color.vemultitrack_text_anim_menu_bg);
        rulerColor = ContextCompat.getColor(context, R.color.vemultitrack_cover_text_color);

        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);
        scalePaint.setTextAlign(Paint.Align.LEFT);
        scalePaint.setTextSize(CoreUtils.dip2px(context, 12f));
        scalePaint.setColor(scaleTextColor);
        fontMetrics = scalePaint.getFontMetrics();
        textOffsetY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
    }

    /**
     * 点击到顶部的删除或者修改约束条时，返回false
     * @param position
     * @return
     */
    public boolean isTouchOnLine(float position){
        // Tests the touch height against the first node's edit icon, at an x that falls inside
        // that icon's horizontal span, so a touch level with that icon is not taken as a line
        // touch.
        boolean contains = !editRects.isEmpty()
                && editRects.get(0).contains((int) lineBounds.right - 50, (int) position);
        if (contains){
            return false;
        }
        // Only height matters: the center x is always inside, so any position within 30 px of the
        // line matches.
        return !lineBounds.isEmpty() && lineBounds.contains(lineBounds.centerX(), position);
    }

    public float getProgress(){
        return progress;
    }

    public void setRange(float max, float px){
        this.maxProgress = max;
        this.pixelsPerUnit = px;
        // requestLayout is needed because the measured height depends on both values.
        requestLayout();
        invalidate();
    }

    public void setProgress(float newProgress) {
        this.progress = newProgress;
        invalidate();
    }

    public void setTouchLined(boolean touchLined) {
        // Only stores the flag; the caller must invalidate for the line color to change.
        this.touchLined = touchLined;
    }

    public void setWordInfoList(List<TextNode> wordInfos) {
        nodes.clear();
        editRects.clear();
        itemRects.clear();
        deleteRects.clear();
        if (null != wordInfos) {
            nodes.addAll(wordInfos);
        }
        // One fresh rect per node is added so index i of each rect list matches nodes.get(i); the
        // rects stay empty until drawn.
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            editRects.add(new Rect());
            deleteRects.add(new Rect());
            itemRects.add(new RectF());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRuler(canvas);
        for (int i = 0; i < nodes.size(); i++) {
            // Nodes with null or empty text are skipped; their rects keep old values, which are
            // empty for a fresh list.
            if (nodes.get(i).getText() == null || nodes.get(i).getText().equals("")){
                continue;
            }
            linePaint.setColor(i == selectedIndex ? activeColor : inactiveColor);
            drawItem(canvas, nodes.get(i));
            // drawItem leaves its result in the shared scratch bounds, so these copies must follow
            // it to give each node its own hit areas.
            editRects.get(i).set(editBounds);
            deleteRects.get(i).set(deleteBounds);
            itemRects.get(i).set(itemRect);
        }
        if (progress >= 0){
            // e.g. pixelsPerUnit 100 and progress 2.5 put the line at y 310, with a hit band from
            // 280 to 340.
            float lineHeight = pixelsPerUnit * progress + 60f;
            scalePaint.setColor(touchLined ? touchLineColor : lineColor);
            // The right edge comes from the last item drawn; with no item ever drawn it is 0, the
            // band has no width, and isTouchOnLine returns false.
            lineBounds.set(0, lineHeight - 30, itemRect.right, lineHeight + 30);
            canvas.drawLine(lineBounds.left, lineBounds.centerY(),
                    lineBounds.right, lineBounds.centerY(), scalePaint);
        }
    }

    private void drawRuler(Canvas canvas){
        scalePaint.setColor(rulerColor);
        canvas.drawLine(10, 60, 50, 60, scalePaint);

        scalePaint.setColor(scaleTextColor);
        canvas.drawText("0", 60, 60 + textOffsetY, scalePaint);

        int i = 1;
        // The do-while always draws tick 1. e.g. height 500 and 100 px per unit draw ticks 1
        // through 5.
        do {
            drawTick(canvas, i);
            i++;
        } while (pixelsPerUnit * i < getHeight());
    }

    private void drawTick(Canvas canvas, int num) {
        float intTop = pixelsPerUnit * num + 60;
        // A fifth of a unit; the four minor ticks fill the gap above this major tick. e.g. 100 px
        // per unit puts tick 1 at y 160 and minor ticks at 140, 120, 100 and 80.
        float intInterval = pixelsPerUnit / 5;
        scalePaint.setColor(rulerColor);
        canvas.drawLine(10, intTop, 60, intTop, scalePaint);

        scalePaint.setColor(scaleTextColor);
        canvas.drawText(String.valueOf(num), 65, intTop + textOffsetY, scalePaint);

        scalePaint.setColor(tickColor);
        canvas.drawLine(10, intTop - intInterval, 45, intTop - intInterval, scalePaint);
        canvas.drawLine(10, intTop - 2 * intInterval, 45, intTop - 2 * intInterval, scalePaint);
        canvas.drawLine(10, intTop - 3 * intInterval, 45, intTop - 3 * intInterval, scalePaint);
        canvas.drawLine(10, intTop - 4 * intInterval, 45, intTop - 4 * intInterval, scalePaint);
    }

    private void drawItem(Canvas canvas, TextNode wordInfo) {
        // The node's start goes through Utils.intMillisToSeconds, then onto the same scale as the
        // ruler.
        float top = Utils.intMillisToSeconds(wordInfo.getWordExt().getStart()) * pixelsPerUnit + 60;
        canvas.drawLine(90 , top, 200, top, linePaint);

        int refWidth = getWidth();
        // Delete icon is 60 px wide and ends 20 px from the right edge. e.g. width 1080 gives
        // delete 1000–1060, box 200–980 and edit icon 900–960.
        int referLeft = refWidth - 80;
        int referRight = refWidth - 20;
        int offsetH = 30;
        deleteBounds.set(referLeft, (int) (top - offsetH), referRight, (int) (top + offsetH));
        deleteIcon.setBounds(deleteBounds);
        deleteIcon.draw(canvas);

        int deleteWidth = deleteBounds.width();
        int maxW = getWidth() - deleteWidth;
        // Box runs from x 200 to 40 px short of the delete icon's left edge and reaches
        // diyItemHeight above and below the node's y.
        itemRect.set(200, top - diyItemHeight, maxW - 40, diyItemHeight + top);

        //绘制圆角背景色
        linePaint.setColor(boxColor);
        canvas.drawRoundRect(itemRect, cornerRadius, cornerRadius, linePaint);

        int editRight = maxW - 60;
        int editLeft = editRight - 60;
        editBounds.set(editLeft, (int) (top - offsetH), editRight, (int) (top + offsetH));
        editIcon.setBounds(editBounds);
        editIcon.draw(canvas);

        String text = wordInfo.getWordExt().getText();
        if (!TextUtils.isEmpty(text)) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Room left for text after a 60 px margin and the edit icon; e.g. a 780 px box leaves
            // 660 px.
            int maxTextWidth = (int) (itemRect.width() - 60.0f - editBounds.width());
            if (textBounds.width() > maxTextWidth) {
                // Ellipsizing needs a TextPaint, so one is built from the shared paint.
                TextPaint copyTextPaint = new TextPaint(textPaint);
                text = TextUtils.ellipsize(text, copyTextPaint, maxTextWidth, TextUtils.TruncateAt.END).toString();
            }
            textPaint.setColor(wordInfo.getWordExt().getCaptionItem().getTextColor());
            // With center alignment, half the measured width is added so the text starts
            // cornerRadius inside the box's left edge.
            canvas.drawText(text, itemRect.left + textPaint.measureText(text) / 2.0f + cornerRadius, top + textOffset, textPaint);
        }
    }

    /**
     * 每个节点的高度
     */
    private int diyItemHeight = 50;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxProgress < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // 60 px of ruler origin on top plus 60 px below the last unit; e.g. max 30 at 100 px per
        // unit measures 3120 px tall.
        int height = (int)(maxProgress * pixelsPerUnit) + 120; //最高高度+底部距离
        setMeasuredDimension(widthMeasureSpec, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Run first so onDown can clear an old drag and onLongPress can start one before the drag
        // check below.
        gestureDetector.onTouchEvent(event);
        if (dragging) {
            if (null != dragNode) {
                // Offset is measured from the long-press point, not the previous event, so it is
                // total; e.g. 150 px at 100 px per unit is 1.5 s.
                float offsetY = (event.getY() - dragStartY);
                float offsetTime = offsetY / pixelsPerUnit;//时间偏移,时间单位s
                TextNode info = nodes.get(selectedIndex);

                // The timeline is reset to the copy's original seconds, as milliseconds, before
                // each offset, so moves do not add up.
                info.getWordExt().setTimeline((int)(dragNode.getBegin()*1000), (int)(dragNode.getEnd()*1000));
                info.getWordExt().offset(offsetTime);
                info.setBegin(info.getWordExt().getStart()/1000f);
                info.setEnd(info.getWordExt().getEnd()/1000f);
                invalidate();
            }
        }
        // Always true, so the view gets every event of a gesture and the long press and drag can
        // work.
        return true;
    }

    public int scrollPixelsFor(float progressDelta) {
        // Needs a listener set first; there is no null check.
        return listener.toScrollPixels(progressDelta);
    }

    public float computeProgress(float relativeY){
        // Capped at maxProgress but not floored at 0; a negative result hides the line in onDraw.
        // e.g. progress 2, 50 px down, 100 px per unit gives 2.5.
        return Math.min(this.progress + relativeY / pixelsPerUnit, maxProgress);
    }

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        public boolean onDown(MotionEvent event) {
            dragging = false;
            dragNode = null;
            dragStartY = 0;
            if (null != listener){
                listener.onTouchLineChanged(false);
            }
            return true;
        }

        public boolean onSingleTapConfirmed(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Checks run edit icon first, then delete icon, then box, so overlapping areas go to
            // the earlier one; the size checks skip lists that do not match nodes.
            if (null != listener && editRects.size() == nodes.size()) {
                for (int i = 0; i < editRects.size(); i++) {
                    if (containsRect(editRects.get(i), x, y)) {
                        selectedIndex = i;
                        listener.onNodeTapped(nodes.get(i));
                        return true;
                    }
                }
            }
            if (null != listener && deleteRects.size() == nodes.size()) {
                for (int i = 0; i < deleteRects.size(); i++) {
                    if (containsRect(deleteRects.get(i), x, y)) {
                        // Selection is cleared only if the deleted node was the selected one; the
                        // node stays in nodes until a new list is set.
                        if (selectedIndex == i) {
                            selectedIndex = -1;
                        }
                        listener.onNodeDeleted(nodes.get(i));
                        return true;
                    }
                }
            }
            if (null != listener && itemRects.size() == nodes.size()) {
                for (int i = 0; i < itemRects.size(); i++) {
                    if (containsRectF(itemRects.get(i), x, y)) {
                        if (selectedIndex != i) {
                            selectedIndex = i;
                            invalidate();
                        }
                        return true;
                    }
                }
            }
            return false;
        }

        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
            float pointX = event.getX();
            float pointY = event.getY();

            // Only the selected item's box starts a drag, so an item must be tapped before it can
            // be long-pressed.
            if (!dragging && selectedIndex >= 0 &&
                    selectedIndex < itemRects.size() &&
                    containsRectF(itemRects.get(selectedIndex), pointX, pointY)) {
                dragNode = nodes.get(selectedIndex).copy();
                dragStartY = event.getY();
                dragging = true;
                listener.onTouchLineChanged(true);
            }
        }

        private boolean containsRect(Rect rect, float x, float y) {
            // Edges are half-open: left and top are inside, right and bottom are not.
            return x >= rect.left && x < rect.right && y >= rect.top && y < rect.bottom;
        }

        private boolean containsRectF(RectF rect, float x, float y) {
            return x >= rect.left && x < rect.right && y >= rect.top && y < rect.bottom;
        }

    }

}
