/*
 * Draws a pill-shaped horizontal progress bar. A background track of two end circles joined by a
 * rounded bar is drawn first, then the same shapes in the progress color, clipped to the filled
 * fraction. Colors, end radius and bar height come from XML attributes or from defaults. onMeasure
 * records the size that onDraw uses, and setting progress triggers a redraw.
 */
package com.altavan.community.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.altavan.community.R
import me.jessyan.autosize.utils.AutoSizeUtils

class ExpProgressView : View {

    val paint by lazy {
        Paint()
    }

    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Defaults are given in mm through AutoSizeUtils and converted to pixels. XML attributes may
     * replace them in initAttributes.
     */
    var endPointRadius = AutoSizeUtils.mm2px(context, 3.75f).toFloat() // 左右端点半径
    var progressColor = Color.parseColor("#419FFA") // 进度条颜色
    var progressBgColor = Color.parseColor("#6A5F71") // 进度条背景颜色
    var progressHeight = AutoSizeUtils.mm2px(context, 2f).toFloat() // 进度条高度
    /**
     * Read as a percent of the full view width, so 50 fills half. The setter invalidates, so each
     * change redraws.
     */
    var progress = 20
        set(value) {
            field = value
            invalidate()
        }

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Field initializers run before this body, so XML values overwrite the defaults.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs, defStyleAttr)
    }



    private fun initAttributes(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        if (attrs != null) {

            // Attributes are read only when an AttributeSet is given; a null context combined with
            // non-null attrs throws here.
            val array: TypedArray = context!!.obtainStyledAttributes(
                attrs, R.styleable.ExpProgressView)
            progressColor = array.getColor(R.styleable.ExpProgressView_epv_progressColor,
                Color.parseColor("#419FFA"))
            progressBgColor = array.getColor(R.styleable.ExpProgressView_epv_backgroundColor,
                Color.parseColor("#6A5F71"))
            endPointRadius = array.getDimension(R.styleable.ExpProgressView_epv_endPointRadius,
                AutoSizeUtils.mm2px(context, 3.75f).toFloat())
            progressHeight = array.getDimension(R.styleable.ExpProgressView_epv_progressHeight,
                AutoSizeUtils.mm2px(context, 2f).toFloat())
            // The TypedArray must be recycled once read.
            array.recycle()

        }
    }

    override fun onDraw(canvas: Canvas) {
        // With radius 10 and width 200, the left circle spans 0 to 20, the bar 20 to 180 and the
        // right circle 180 to 200, all centered vertically. The bar's corner radius is half its
        // height.
        super.onDraw(canvas)
        // 绘制背景进度条
        paint.color = progressBgColor

        // 左端点
        canvas.drawCircle(endPointRadius, viewHeight / 2.0f, endPointRadius, paint)
        // 进度条主体
        canvas.drawRoundRect(
            RectF(
                endPointRadius * 2,
                viewHeight / 2.0f - progressHeight / 2,
                viewWidth - endPointRadius * 2,
                viewHeight / 2.0f + progressHeight / 2
            ) // 从左端点右侧开始
                ,progressHeight / 2,progressHeight / 2, paint
        )
        // 右端点
        canvas.drawCircle(viewWidth - endPointRadius, viewHeight / 2.0f, endPointRadius, paint)

        // 绘制前景进度条
        canvas.save()
        // save/restore keeps this clip from affecting later drawing. Progress 50 on a 200px view
        // clips at x=100, so the colored layer stops there and the track shows beyond it.
        canvas.clipRect(0f, 0f, (progress / 100f) * viewWidth, viewHeight.toFloat())

        // One paint is shared by both layers, so its color is set before each.
        paint.color = progressColor
        // 左端点
        canvas.drawCircle(endPointRadius, viewHeight / 2.0f, endPointRadius, paint)
        // 进度条主体
        canvas.drawRoundRect(
            RectF(
                endPointRadius * 2,
                viewHeight / 2.0f - progressHeight / 2,
                viewWidth - endPointRadius * 2,
                viewHeight / 2.0f + progressHeight / 2
            ) // 从左端点右侧开始
            ,progressHeight / 2,progressHeight / 2, paint
        )
        // 右端点
        canvas.drawCircle(viewWidth - endPointRadius, viewHeight / 2.0f, endPointRadius, paint)
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // onDraw uses these spec sizes; before the first measure both are 0, and nothing visible
        // is drawn.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        viewHeight = MeasureSpec.getSize(heightMeasureSpec)
    }
}
