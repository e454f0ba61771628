/*
 * Supplies one coupon list page for CouponHomeActivity's pager. newInstance stores the page
 * position under coupon_type, and initAdapter gives the inherited recyclerView a vertical linear
 * layout. Both refresh and the initial load go through loadData, which passes null to setData.
 */
package com.altavan.community.ui.coupon

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.community.R
import com.altavan.community.bean.rep.RepCoupon
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CouponFragment : Hilt_CouponFragment<RepCoupon>() {

    override fun initAdapter() {
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext())
    }

    override fun createAdapter(): BaseQuickAdapter<RepCoupon, BaseViewHolder> {
        return object : BaseQuickAdapter<RepCoupon, BaseViewHolder>(R.layout.item_coupon) {
            override fun convert(helper: BaseViewHolder, item: RepCoupon) {

            }
        }
    }

    companion object {
        /**
         * FragmentStateAdapter passes the page position, 0 or 1 for the two tabs, and it becomes
         * the coupon_type argument.
         */
        fun newInstance(position: Int): CouponFragment {
            Bundle().let {
                it.putInt("coupon_type", position)
                return CouponFragment().apply {
                    arguments = it
                }
            }
        }
    }

    override val name: String
        get() {
            return ""
        }

    override fun onRefresh() {
        loadData()
    }

    override fun loadData() {
        setData(null)
    }
}
