/*
 * Extension helpers that set images and a goods price on views found by id in a list-item holder.
 * The image helpers return the holder so calls can be chained.
 */
package com.altavan.mall.util.ext

import android.widget.ImageView
import androidx.annotation.IdRes
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.altavan.commlib.widget.GoodsPriceView

/**
 * Description : BaseViewHolder扩展方法
 */

/**
 * 加载图片
 */
fun BaseViewHolder.loadImage(@IdRes viewId: Int, url: Any?): BaseViewHolder {
    if (url is String) {
        getView<SimpleDraweeView>(viewId).setImageURI(if (url.startsWith("/")) "file://${url}" else url)
    }
    // An Int is used as a drawable resource id; null or any other type changes nothing.
    if (url is Int) {
        getView<SimpleDraweeView>(viewId).setActualImageResource(url)
    }
    return this
}

/**
 * 加载图片地址,
 * Int类型的图片, 需要更改为uri
 */
fun BaseViewHolder.loadImageUrl(@IdRes viewId: Int, url: String?): BaseViewHolder {
    getView<ImageView>(viewId).apply {
        loadImage(url.orEmpty())
    }
    return this
}

/**
 * 商品价格显示
 *
 */
fun BaseViewHolder.setGoodsPrice(@IdRes viewId: Int, integral: Int, price: Float){
    val goodsPrice = getView<GoodsPriceView>(viewId)
    goodsPrice?.setPriceInfo( integral,0,price)
}
