/*
 * Data-binding adapters for layout attributes: two visibility switches, two price formatters, a
 * back-press click handler and a Fresco image setter. Each price formatter picks its text by
 * checking which of the money and point amounts are positive. It then places a coin bitmap over
 * the first "~" in that text. Because requireAll is false, a numeric attribute left out of the
 * layout arrives as 0 and falls through to the later branches.
 */
package com.altavan.mall.binding

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.view.View
import android.widget.TextView

import androidx.activity.OnBackPressedDispatcherOwner
import androidx.databinding.BindingAdapter

import com.blankj.utilcode.util.ImageUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.altavan.commlib.utils.formatDouble
import com.altavan.commlib.utils.formatFloat
import com.altavan.icon.R
import com.altavan.mall.util.UtilsBigDecimal
import com.altavan.mall.util.span.VerticalAlignImageSpan

import me.jessyan.autosize.utils.AutoSizeUtils

object ViewBinding {
    @JvmStatic
    @BindingAdapter(value = ["display"], requireAll = false)
    fun setViewGone(view: View, shouldBeGone: Boolean) {
        // Note the sense: display = true hides the view (GONE), the opposite of isVisible.
        view.visibility = if (shouldBeGone) View.GONE else View.VISIBLE
    }

    @JvmStatic
    @BindingAdapter(value = ["goodsPrice", "goodsIntegral"], requireAll = false)
    fun setGoodsPrice(textView: TextView, goodsMoney: Float, goodsIntegral: Long) {
        // The coin bitmap is 16 AutoSize mm, converted to pixels, and is decoded again on every
        // bind.
        val skypx = AutoSizeUtils.mm2px(textView.context, 16f)
        val bitmap = ImageUtils.getBitmap(R.drawable.icon_ak_coin, skypx, skypx)
        // Example: money 12.5 and points 300 give "$" plus formatFloat of 12.5 plus " ( ~ 300)".
        // Points 300 alone give "~ 300". With neither amount positive, the text is "$0.00".
        val formattedText: SpannableString = when {
            goodsMoney > 0f && goodsIntegral > 0 -> {
                val text = "\$${goodsMoney.formatFloat()} ( ~ $goodsIntegral)"
                SpannableString(text)
            }

            goodsMoney > 0f -> {
                val text = "\$${goodsMoney.formatFloat()}"
                SpannableString(text)
            }

            goodsIntegral > 0 -> {
                val text = "~ $goodsIntegral"
                SpannableString(text)
            }

            else -> {
                val text = "\$0.00"
                SpannableString(text)
            }
        }
        // "~" marks where the coin icon goes
        val index = formattedText.indexOf("~")
        // indexOf returns -1 for the money-only and "$0.00" texts, so they get no icon. The span
        // covers only the "~" character: the icon replaces it and the points figure stays.
        if (index >= 0) {
            formattedText.setSpan(
                VerticalAlignImageSpan(textView.context, bitmap, DynamicDrawableSpan.ALIGN_CENTER),
                index,
                index + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        textView.text = formattedText
    }

    @JvmStatic
    @BindingAdapter(
        value = ["goodsPriceFreight", "goodsIntegralFreight", "orderFreightAmount"],
        requireAll = false
    )
    fun setGoodsPriceWithFreight(
        textView: TextView,
        goodsMoneyFreight: Float,
        goodsIntegralFreight: Long,
        orderFreightAmount: Float
    ) {
        val skypx = AutoSizeUtils.mm2px(textView.context, 18f)
        val bitmap = ImageUtils.getBitmap(R.drawable.icon_ak_coin, skypx, skypx)
        // The freight is added to the goods money through UtilsBigDecimal.add2, using the string
        // forms of the two floats. The sum, not the goods money alone, decides the branch below.
        val goodsMoney =
            UtilsBigDecimal.add2(goodsMoneyFreight.toString(), orderFreightAmount.toString())

        // Here the points come first. Example: 200 points, money 5 and freight 2 give "~ 200 + $"
        // followed by formatDouble of the sum 7.
        val formattedText: SpannableString = when {
            goodsMoney > 0 && goodsIntegralFreight > 0 -> {
                val text = "~ $goodsIntegralFreight + \$${goodsMoney.formatDouble()}"
                SpannableString(text)
            }

            goodsMoney > 0 -> {
                val text = "\$${goodsMoney.formatDouble()}"
                SpannableString(text)
            }

            goodsIntegralFreight > 0 -> {
                val text = "~ $goodsIntegralFreight"
                SpannableString(text)
            }

            else -> {
                val text = "\$0.00"
                SpannableString(text)
            }
        }

        val index = formattedText.indexOf("~")
        if (index >=0) {

            formattedText.setSpan(
                VerticalAlignImageSpan(
                    textView.context,
                    bitmap,
                    DynamicDrawableSpan.ALIGN_CENTER
                ),
                index ,
                index + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        textView.text = formattedText
    }

    @JvmStatic
    @BindingAdapter(value = ["onBackPress"], requireAll = false)
    fun setBackPressOnClick(view: View, onBackPress: Boolean) {
        val context = view.context
        // The listener is set only when the attribute is true and the view's own context is an
        // OnBackPressedDispatcherOwner. A view whose context wraps the activity gets no listener.
        // A false value does not remove a listener already set.
        if (onBackPress && context is OnBackPressedDispatcherOwner) {
            view.setOnClickListener { onBackPressClick(context, it) }
        }
    }

    /**
     * The cast holds because this is called only from the listener set after the is check. Going
     * through the dispatcher runs any enabled back callbacks before the default back action.
     */
    private fun onBackPressClick(context: Context, view: View?) {
        (context as OnBackPressedDispatcherOwner).onBackPressedDispatcher.onBackPressed()
    }

    /**
     * 控制显示 或 隐藏
     */
    @JvmStatic
    @BindingAdapter(value = ["isVisible"], requireAll = false)
    fun setVisible(view: View, isShow: Boolean) {
        // A false value gives GONE, not INVISIBLE, so the view also gives up its layout space.
        view.visibility = if (isShow) View.VISIBLE else View.GONE
    }


    @JvmStatic
    @BindingAdapter(value = ["fresco_uri"], requireAll = false)
    fun setImageUrl(view: SimpleDraweeView, url: String?) {
        // The string, which may be null, goes straight to SimpleDraweeView.setImageURI.
        view.setImageURI(url)
    }

}
