package com.altavan.mall.util.ext

import androidx.annotation.IdRes
import com.facebook.drawee.view.SimpleDraweeView
import com.mylhyl.circledialog.CircleViewHolder

/**
 * Description : CircleViewHolder扩展方法
 *
 */
/**
 * 加载图片
 */
fun CircleViewHolder.loadCircleImage(@IdRes viewId: Int, url: Any?): CircleViewHolder {
    if (url is String) {
        (a(viewId) as SimpleDraweeView).setImageURI(if (url.startsWith("/")) "file://${url}" else url)
    }
    // An Int is used as a drawable resource id; null or any other type changes nothing.
    if (url is Int) {
        (a(viewId) as SimpleDraweeView).setActualImageResource(url)
    }
    return this
}
