/*
 * Parcelable account stats, with derived experience gaps and a sign-in label.
 */
package com.altavan.mall.model.rep

import android.os.Parcelable
import com.blankj.utilcode.util.StringUtils
import com.altavan.mall.R
import kotlinx.parcelize.Parcelize

@Parcelize
data class RepAccountInfo(
    var isSignIn: Int,
    val couponCount: Int,
    var unbrokenCount: Int,
    val level: Int,
    val levelPoint: Int,
    val nextPoint: Int,
    val currentPoint: Int,
    val cjb: Int,
    val akb: Int
) : Parcelable {
    /**
     * For example, levelPoint 100, nextPoint 300 and currentPoint 250 give allExp 200 and nexExp
     * 50.
     */
    fun allExp() = nextPoint - levelPoint
    fun nexExp() = nextPoint - currentPoint
    /**
     * Only the value 1 counts as signed in, and that text is filled in with unbrokenCount.
     */
    fun signText() = if (isSignIn == 1) {StringUtils.getString(R.string.mall_text_65).format(unbrokenCount)
    } else {
        StringUtils.getString(R.string.mall_text_62)
    }

    companion object{
        /**
         * All fields are zero, so signText shows the not-signed-in text.
         */
        fun defaultData()=RepAccountInfo(0,0,0,0,0,0,0,0,0)
    }
}
