package com.altavan.community.bean.rep

// 优惠券
data class RepCoupon(
    val id: Int
)
