package com.altavan.community.ui.coupon

import com.altavan.community.bean.BaseListWrap
import com.altavan.community.bean.rep.RepCoupon

/**
 * Extracts the coupon list from a wrapped list response.
 */
internal object CouponListMapper : (BaseListWrap<RepCoupon>) -> List<RepCoupon> {
    /**
     * Returns it.list directly, with no filtering or reordering.
     */
    override fun invoke(it: BaseListWrap<RepCoupon>): List<RepCoupon> {
        return it.list
    }
}
