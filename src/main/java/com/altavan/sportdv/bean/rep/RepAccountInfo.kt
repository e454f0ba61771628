/*
 * Account summary reply holding sign-in flag, coupon count, level and two counters.
 */
package com.altavan.sportdv.bean.rep

data class RepAccountInfo(
    val isSignIn: Int,
    val couponCount: Int,
    val level: Int,
    val cjb: Int,
    val akb: Int
)
