/*
 * Provides one order list page: it gives BaseListFragment a vertical LinearLayoutManager and an
 * OrderAdapter over item_order.
 */
package com.altavan.community.ui.order

import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.community.R
import com.altavan.community.base.BaseListFragment

class OrderFragment : BaseListFragment<String>() {
    override fun initAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
    }

    override fun createAdapter(): BaseQuickAdapter<String, BaseViewHolder> {
        return OrderAdapter(R.layout.item_order)
    }

    override val name: String
        get() {
            return "订单详情"
        }

    /**
     * Both the first load and every refresh hand null to setData, so they follow the same path.
     */
    override fun loadData() {
        setData(null);
    }

    override fun onRefresh() {
        loadData()
    }
}
