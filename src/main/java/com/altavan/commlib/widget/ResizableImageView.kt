/*
 * An image view that takes the full width it is offered and derives its height from the drawable's
 * aspect ratio, so the image scales without distortion.
 */
package com.altavan.commlib.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.ceil

class ResizableImageView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		val drawable: Drawable? = drawable

		if (drawable != null) {
			val width: Int = MeasureSpec.getSize(widthMeasureSpec)
			// Example: a width of 1080 with a 400x300 drawable gives ceil(1080*300/400) = 810. The
			// height spec is ignored whenever a drawable is set.
			val height: Int =
				ceil((width.toFloat() * drawable.intrinsicHeight).toDouble() / drawable.intrinsicWidth).toInt()
			setMeasuredDimension(width, height)
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		}
	}
}
