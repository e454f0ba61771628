/*
 * Lays out text labels left to right and starts a new line when the next label would pass the
 * padded width, with an 8dp gap between labels and between lines. setData rebuilds the children.
 * Clicks drive a single checked index that toggles selection and reports each change to the
 * listener. onMeasure and onLayout walk the children with the same wrap rule, so the two must stay
 * in step.
 */
package com.altavan.mall.weight

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * A row of labels that wraps onto more lines; one label can be checked at a time. Labels marked
 * unavailable can't be checked.
 */
class AnoLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(parent: AnoLabelView, label: CharSequence, position: Int, isChecked: Boolean)
    }

    private var listener: OnCheckedChangeListener? = null
    /**
     * These are positions to disable; the next setData reads them and then clears them. Marks must
     * therefore be made again before each new data set, while marking after setData disables the
     * existing child directly.
     */
    private val unavailable = mutableSetOf<Int>()
    /**
     * -1 means nothing is checked; otherwise this holds the index of the selected child.
     */
    private var checked = -1
    private val gap = (8 * resources.displayMetrics.density).toInt()

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        this.listener = listener
    }

    fun markUnavailable(position: Int) {
        unavailable.add(position)
        (getChildAt(position))?.isEnabled = false
    }

    fun setData(labels: List<CharSequence>) {
        removeAllViews()
        checked = -1
        labels.forEachIndexed { index, label ->
            val view = TextView(context)
            view.text = label
            view.setPadding(gap * 2, gap, gap * 2, gap)
            view.isEnabled = index !in unavailable
            view.setOnClickListener { onLabelClick(index) }
            addView(view)
        }
        unavailable.clear()
    }

    private fun onLabelClick(position: Int) {
        val label = (getChildAt(position) as TextView).text
        // Tapping the checked label again unchecks it. Tapping another label moves the check, and
        // only the newly checked label is reported, not the one it replaced.
        if (checked == position) {
            checked = -1
            getChildAt(position).isSelected = false
            listener?.onCheckedChanged(this, label, position, false)
            return
        }
        if (checked >= 0) getChildAt(checked).isSelected = false
        checked = position
        getChildAt(position).isSelected = true
        listener?.onCheckedChanged(this, label, position, true)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // The x > 0 test keeps a label wider than the row on a line of its own instead of
            // wrapping before it. For example, with max 300 and x at 200 (gap included), a
            // 120-wide child wraps because 320 > 300.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += lineHeight + gap
                lineHeight = 0
            }
            x += child.measuredWidth + gap
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
        // Width is always the full spec size. Height sums the finished lines with their gaps, then
        // adds the last line's height and the vertical padding.
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            resolveSize(y + lineHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += lineHeight + gap
                lineHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + gap
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
    }
}
