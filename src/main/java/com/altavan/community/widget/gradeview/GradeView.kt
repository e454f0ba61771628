/*
 * Draws a horizontal track of grade dots with a progress fill, scrolls it so three dots show at
 * once, and reports taps near the outer two. Each dot's centre x is startOffset + dotGap * (2i +
 * 1) + i * itemSpacing, and onDraw, onMeasure and setSelectId all share this spacing. The progress
 * and gradeList setters trigger a redraw. setSelectId updates selectedIndex and animates scrollX
 * by whole dot pitches, so that dot sits on the left and selectedIndex + 1 sits in the middle.
 * onTouchEvent uses the same window to map left and right taps to selectedIndex and selectedIndex
 * + 2.
 */
package com.altavan.community.widget.gradeview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.altavan.commlib.LogUtil

import me.jessyan.autosize.utils.AutoSizeUtils

class GradeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var mProgressAnimator: ValueAnimator? = null
    private var selectAnimator: ValueAnimator? = null

    var mClickListener: OnItemClickListener? = null
    /**
     * Compared against each Grade.exp, and the fill logic in onDraw relies on gradeList being in
     * ascending exp order.
     */
    var progress: Int = 0
        set(value) {
            field = value
            invalidate()
        }
    private var dotPaint = Paint()
    private var activeDotPaint = Paint()
    private var haloPaint = Paint()
    private var progressPaint = Paint()
    private var axisPaint = Paint()
    private var labelPaint = Paint()
    private var subLabelPaint = Paint()
    private var valuePaint = Paint()
    private var itemSpacing = AutoSizeUtils.mm2px(context, 120F)

    /**
     * Layout is requested as well as a redraw because the measured width grows with the number of
     * grades.
     */
    var gradeList: List<Grade> = listOf()
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }
    /**
     * Index of the leftmost dot in the visible three-dot window; the dot after it is drawn with
     * the large value text.
     */
    private var selectedIndex = 0

    private var dotRadius = AutoSizeUtils.mm2px(context, 6F)
    private var dotGap = AutoSizeUtils.mm2px(context, 8F)
    /**
     * Used both as the y of the axis and dot centres and as the halo radius, so the halo's top
     * touches y = 0.
     */
    private var baseY = AutoSizeUtils.mm2px(context, 12F)
    private var touchTolerance = AutoSizeUtils.mm2px(context, 33F)

    private var screenWidth = ScreenUtils.getAppScreenWidth()
    /**
     * Centres a window of three dots (6 dotGap plus 2 itemSpacing) on the screen; with screenWidth
     * 1080, dotGap 8 and itemSpacing 120, startOffset is 396 and the dot centres fall at 404, 540
     * and 676.
     */
    private var startOffset = (screenWidth - (dotGap * 3 * 2) - itemSpacing * 2) / 2

    init {
        progressPaint.run {
            color = Color.parseColor("#419FFA")
            strokeWidth = AutoSizeUtils.mm2px(context, 4F).toFloat()
        }
        dotPaint.run {
            style = Paint.Style.FILL
            color = Color.WHITE
            isAntiAlias = true
            this.strokeWidth = dotRadius.toFloat()
        }
        activeDotPaint.run {
            style = Paint.Style.FILL
            color = Color.parseColor("#419FFA")
            isAntiAlias = true
            this.strokeWidth = dotGap.toFloat() - dotRadius
        }
        haloPaint.run {
            style = Paint.Style.FILL
            color = Color.parseColor("#33419FFA")
            isAntiAlias = true
            this.strokeWidth = baseY.toFloat() - dotGap
        }
        axisPaint.run {
            color = Color.parseColor("#6A5F71")
            strokeWidth = AutoSizeUtils.mm2px(context, 4F).toFloat()
            isAntiAlias = true
        }
        labelPaint.run {
            color = Color.parseColor("#9B95A0")
            textSize = ConvertUtils.sp2px(14F).toFloat()
            isAntiAlias = true
        }
        subLabelPaint.run {
            color = Color.parseColor("#9B95A0")
            textSize = ConvertUtils.sp2px(11F).toFloat()
            isAntiAlias = true
        }
        valuePaint.run {
            color = Color.parseColor("#9B95A0")
            textSize = ConvertUtils.sp2px(24F).toFloat()
            isAntiAlias = true
        }
    }

    /**
     * Get the half width of text.
     */
    private fun getTextHalfWidth(text: String, paint: Paint) = paint.measureText(text) / 2

    /**
     * Get the text height above the baseline, less the gap between 'descent' and 'bottom'.
     * 'ascent' and 'top' are negative, so they are inverted.
     */
    private fun getTextAscentOffset(paint: Paint) =
        paint.fontMetricsInt.top.inv() - (paint.fontMetricsInt.top.inv() - paint.fontMetricsInt.ascent.inv()) -
                (paint.fontMetricsInt.bottom - paint.fontMetricsInt.descent)

    /**
     * Get the distance from 'top' down to the baseline, less 'descent'.
     * 'top' is negative, so it is inverted.
     */
    private fun getTextDescentOffset(paint: Paint) =
        paint.fontMetricsInt.top.inv() - paint.fontMetricsInt.descent

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops any running scroll animation so it no longer writes scrollX once the view is
        // off-window.
        mProgressAnimator?.cancel()
        selectAnimator?.cancel()
        mProgressAnimator = null
        selectAnimator = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        //draw straight line
        canvas.drawLine(
            startOffset + dotGap * 2.toFloat(),
            baseY.toFloat(),
            width.toFloat() - dotGap * 2 - startOffset,
            baseY.toFloat(),
            axisPaint
        )
        //draw progress line
        gradeList.forEachIndexed { i, grade ->
            val prevGrade = gradeList.getOrNull(i - 1)
            // Only the one segment holding progress is filled, and the line runs from the first
            // dot through it; progress at or below the first grade's exp draws no fill.
            if (prevGrade != null && progress > prevGrade.exp && progress <= grade.exp) {
                // The fraction of the gap covered, e.g. prev exp 100, grade exp 300, progress 200
                // gives 0.5.
                val progress = (progress - prevGrade.exp).toFloat() / (grade.exp - prevGrade.exp)
                // The end x at fraction 0 is the right edge of dot i-1's 2*dotGap slot, and at
                // fraction 1 it is the left edge of dot i, so the fill advances across the gap
                // between the two dots.
                canvas.drawLine(
                    startOffset + dotGap.toFloat(),
                    baseY.toFloat(),
                    (i - 1) * itemSpacing + i * dotGap * 2 + itemSpacing * progress + startOffset,
                    baseY.toFloat(),
                    progressPaint
                )
            }
        }

        //draw dots
        val yOffset = baseY * 2
        // For reached grades, the halo (radius baseY) and the blue disc (radius dotGap) are drawn
        // first so the white centre lands on top.
        gradeList.forEachIndexed { i, grade ->
            if (progress >= grade.exp) {
                canvas.drawCircle(
                    startOffset + dotGap * (i * 2 + 1) + i * itemSpacing.toFloat(),
                    baseY.toFloat(),
                    baseY.toFloat(),
                    haloPaint
                )
                //draw active dots
                canvas.drawCircle(
                    startOffset + dotGap * (i * 2 + 1) + i * itemSpacing.toFloat(),
                    baseY.toFloat(),
                    dotGap.toFloat(),
                    activeDotPaint
                )
            }
            // Every dot gets the white centre, reached or not.
            canvas.drawCircle(
                startOffset + dotGap * (i * 2 + 1) + i * itemSpacing.toFloat(),
                baseY.toFloat(),
                dotRadius.toFloat(),
                dotPaint
            )

            // True only for the middle dot of the window, which shows its grade text large in
            // place of the two-line label.
            if (selectedIndex == i - 1) {
                valuePaint.color =
                    if (progress >= grade.exp) Color.parseColor("#419FFA") else Color.parseColor("#9B95A0")
                val y = height - yOffset
                val fontMetrics = valuePaint.fontMetricsInt
                // Places the baseline so the text is vertically centred in the band from height -
                // 2*baseY to height.
                val textY = (height + y - fontMetrics.bottom - fontMetrics.top) / 2
                canvas.drawText(
                    grade.gradeText,
                    startOffset + dotGap * (i * 2 + 1) + i * itemSpacing.toFloat() - getTextHalfWidth(
                        grade.gradeText,
                        valuePaint
                    ),
                    textY.toFloat(),
                    valuePaint
                )
            } else {
                // Top of the label block under the dots; the exp line follows it, offset by the
                // label's ascent height plus a 5 mm gap.
                val labelY = yOffset + AutoSizeUtils.mm2px(context, 15.0f)
                labelPaint.color =
                    if (progress >= grade.exp) Color.parseColor("#419FFA") else Color.parseColor("#9B95A0")
                canvas.drawText(
                    grade.gradeText,
                    startOffset + dotGap * (2 * i + 1) + i * itemSpacing.toFloat() - getTextHalfWidth(
                        grade.gradeText, labelPaint
                    ),
                    labelY.toFloat() + getTextDescentOffset(labelPaint),
                    labelPaint
                )
                //calculator next text y
                val expTextY =
                    labelY + getTextAscentOffset(labelPaint) + AutoSizeUtils.mm2px(context, 5.0f)
                //draw exp text
                canvas.drawText(
                    grade.getExpText(context),
                    startOffset + dotGap * (2 * i + 1) + i * itemSpacing.toFloat() - getTextHalfWidth(
                        grade.getExpText(context),
                        subLabelPaint
                    ),
                    expTextY.toFloat() + getTextDescentOffset(subLabelPaint),
                    subLabelPaint
                )
            }
        }
    }

    /**
     * The measure specs are ignored; for three grades the width equals screenWidth (2*396 + 48 +
     * 240 = 1080 in the example above), and each extra grade adds one dot pitch.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            startOffset * 2 + gradeList.size * dotGap * 2 + (gradeList.size - 1) * itemSpacing,
            baseY * 2 + getTextAscentOffset(labelPaint) +
                    AutoSizeUtils.mm2px(
                        context,
                        15.0f
                    ) +
                    getTextAscentOffset(subLabelPaint) +
                    AutoSizeUtils.mm2px(
                        context,
                        5.0f
                    )
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // DOWN is claimed only near screenWidth - startOffset or startOffset, which are the
            // right and left dots of the window when the view's left edge is at the screen's left
            // edge; returning false elsewhere means the view receives no UP for that gesture.
            return if (event.x > screenWidth - startOffset - touchTolerance && event.x < screenWidth - startOffset + touchTolerance) {
                //Right tap
                true
            } else event.x > startOffset - touchTolerance && event.x < startOffset + touchTolerance
            //Left tap
        } else if (event.action == MotionEvent.ACTION_UP) {
            // Taps are reported only when there are more than three grades, i.e. when the window
            // can scroll.
            if (gradeList.size > 3) {
                LogUtil.logVerbose("x: $x   y: $y")
                if (event.x > screenWidth - startOffset - touchTolerance && event.x < screenWidth - startOffset + touchTolerance) {
                    // The right dot of the window is selectedIndex + 2, so this needs
                    // selectedIndex + 2 < gradeList.size or the indexing throws.
                    mClickListener?.onItemClick(selectedIndex + 2, gradeList[selectedIndex + 2])
                    return true
                } else if (event.x > startOffset - touchTolerance && event.x < startOffset + touchTolerance) {
                    if (selectedIndex >= 0)
                        mClickListener?.onItemClick(selectedIndex, gradeList[selectedIndex])
                    return true
                }
            }
        }
        // An UP outside both zones, or any other action, is not consumed.
        return false
    } //设置选中位置

    /**
     * with animation
     *
     * @param selectId
     */
    fun setSelectId(selectId: Int) {
        // selectedIndex changes at once, so the middle-dot text moves on the next frame while the
        // scroll is still animating; with an empty list only the index is stored.
        selectedIndex = selectId
        if (gradeList.isNotEmpty()) {
            // One dot pitch per index; e.g. selectId 2 with itemSpacing 120 and dotGap 8 scrolls
            // to 272.
            var width = selectId * itemSpacing + selectId * dotGap * 2
            // Cancels the previous animation so two animators never write scrollX at once.
            selectAnimator?.cancel()
            selectAnimator = ValueAnimator.ofInt(scrollX, width)
            selectAnimator?.addUpdateListener {
                // Setting scrollX makes the View redraw, so no explicit invalidate is needed here.
                scrollX = it.animatedValue as Int
            }
            selectAnimator?.duration = 500
            selectAnimator?.start()
        }
    }
}
