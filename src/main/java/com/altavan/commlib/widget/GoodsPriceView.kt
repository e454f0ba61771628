/*
 * A compound view that shows a goods price in up to three parts: a coin count with an icon, a
 * second coin count with an icon, and a dollar price. The layout is inflated once in init with
 * this view as parent. bindPrice then looks up the child views, hides zero counts, and sets text
 * and sizes. It can be called again to rebind new values.
 */
package com.altavan.commlib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import com.altavan.commlib.R
import com.altavan.commlib.utils.formatFloat
import me.jessyan.autosize.utils.AutoSizeUtils

class GoodsPriceView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

	init {
		LayoutInflater.from(context).inflate(R.layout.goods_price_view, this, true)
	}

	fun bindPrice(
		kCoin: Int,
		superCoin: Int,
		price: Float,
		iconSize: Int = AutoSizeUtils.mm2px(context, 15F),
		textSize: Float = 12F
	) {
		val kCoinImage = findViewById<AppCompatImageView>(R.id.k_coin_image)
		// A count of zero hides both the icon and the number, while negative counts are still
		// shown.
		kCoinImage.isVisible = kCoin != 0

		val kCoinView = findViewById<TextView>(R.id.k_coin).apply {
			isVisible = kCoin != 0
		}

		val integralImage = findViewById<AppCompatImageView>(R.id.integral_image)
		integralImage.isVisible = superCoin != 0

		val integralView = findViewById<TextView>(R.id.integral).apply {
			isVisible = superCoin != 0
		}

		kCoinView.text = kCoin.toString()
		integralView.text = superCoin.toString()
		val priceView = findViewById<TextView>(R.id.g_price)
		// A price of zero or less gives empty text, but the view stays visible. For example, 9.5
		// becomes "$9.50".
		priceView.text = if (price > 0) "$" + price.formatFloat() else ""

		// set size
		kCoinView.textSize = textSize
		integralView.textSize = textSize
		priceView.textSize = textSize

		// The params object is assigned back so that the view requests a new layout. The default
		// icon size is 15 in mm units, converted to pixels.
		var layout = kCoinImage.layoutParams
		layout.height = iconSize
		layout.width = iconSize
		kCoinImage.layoutParams = layout

		layout = integralImage.layoutParams
		layout.height = iconSize
		layout.width = iconSize
		integralImage.layoutParams = layout
	}

}
