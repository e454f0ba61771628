/*
 * Parcelable payment result with amount, points, order number and a pay type; the companion
 * constants name two pay type values.
 */
package com.altavan.mall.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PayResult(
    val money: Float,
    val integral: Long,
    val orderNo: Long,
    val payType: Int
) : Parcelable {
    companion object {
        /**
         * 购买商品
         */
        const val GOODS_BUY = 1

        /**
         * 兑换礼品
         */
        const val GIFT_EXCHANGE = 2
    }
}
