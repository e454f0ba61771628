/*
 * An EditText that takes its text color from the library's tip color and, after normal drawing,
 * paints a fixed tip string with its own text paint.
 */
package com.altavan.mall.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.util.AttributeSet
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.altavan.commlib.R

class TipEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : EditText(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint()

    init {
        paint.textSize = 14f
        setTextColor(ContextCompat.getColor(context, R.color.tip_text_color))
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val tipText = "输入提示文本:"
        // The x position is the width of the current text, so the tip starts just after the typed
        // text, with its baseline at half the view height.
        canvas.drawText(tipText, Layout.getDesiredWidth(text, getPaint()), height / 2f, getPaint())
    }
}
