/*
 * Data-binding adapter that sets a TextView's text from Status.getGoodsStatusText, using the
 * orderStatus and goodsStatus attributes.
 */
package com.altavan.mall.binding

import android.widget.TextView

import androidx.databinding.BindingAdapter

import com.altavan.mall.model.rep.Status

object OrderViewBinding {

    @JvmStatic
    @BindingAdapter(value = ["orderStatus","goodsStatus"], requireAll = false)
    fun bindGoodsStatus(textView: TextView, orderStatus: Int, goodsStatus: Int) {
     textView.text= Status.getGoodsStatusText(orderStatus,goodsStatus)
    }
}
