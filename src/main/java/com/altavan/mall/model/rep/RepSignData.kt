/*
 * Holds a sign-in response: its type, points, optional poster, running point and day totals, child
 * entries and an optional gift.
 */
package com.altavan.mall.model.rep

import com.altavan.mall.model.SignChildBean

data class RepSignData(
        val type: Int,//类型
        val integrals: Int, //积分
        val posterImg: String ?,//海报
        val signedIntegrals: Int,//累计积分
        val signedInDay: Int,//累计签到天数
        val childList: ArrayList<SignChildBean>,//子列表
        val exitsSignGift: RepReward? = null, //签到奖品
)
