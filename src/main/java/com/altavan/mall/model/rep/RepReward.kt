/*
 * Describes one check-in reward as a Parcelable record, where giftType should hold one of the
 * companion constants and most descriptive fields default to null.
 */
package com.altavan.mall.model.rep

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor properties.
 */
@Parcelize
data class RepReward(
    val id: Long,
    val minPic: String? = null,
    val maxPic: String? = null,
    val everydayCount: Int,//连续签到天数
    val receiveDate: String? = null,//领取日期
    val indexInvalidTime: String? = null,//积分有效时间
    val isExprees: Int,//是否使用快递 0 不使用快递 1使用快递
    val name: String? = null,
    val productPic: String? = null,
    val productId: Long? = null,
    val giftType: Int,//礼包类型 1猫粮 2优惠卷 3实物商品
    val akGold: Long? = null,//猫粮数量
    val ocSignGiftConfigId: Long,
    val isExchange: Int, //是否兑成了猫粮 0：没 1：是
    val orderId: Long?,
) : Parcelable {
    /**
     * Values for giftType, in the order of the field's comment: cat food, coupon, physical goods.
     */
    companion object {
        const val GIFT_TYPE_AK = 1
        const val GIFT_TYPE_COUPON = 2
        const val GIFT_TYPE_GOODS = 3
    }

}
