/*
 * Binds each OrderListInfo to one order row, reading product fields from item.item and order
 * fields from item.order. The title, the price area and the action buttons are chosen from
 * isPromote, payType, orderStatus and shoppingStatus. Button clicks are not handled here; they are
 * registered as child clicks for the adapter's owner to handle.
 */
package com.altavan.mall.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.mall.R
import com.altavan.mall.binding.ViewBinding
import com.altavan.mall.model.rep.OrderListInfo
import com.altavan.mall.model.rep.Status
import com.altavan.mall.util.ext.loadImage

class OrderListAdapter : BaseQuickAdapter<OrderListInfo, BaseViewHolder>(R.layout.item_order_list) {
    override fun convert(helper: BaseViewHolder, item: OrderListInfo) {
        helper.setText(R.id.goods_name, item.item.productName)
        // An isPromote of 0 picks one title; any other value picks the other.
        if (item.order.isPromote == 0){
            helper.setText(R.id.title, "AKASO GO")
        }else {
            helper.setText(R.id.title, "AKASO Retaller")
        }
        helper.loadImage(R.id.goods_image, item.item.productPic)
        helper.setText(R.id.spec_text, item.item.attr)
        val orderStatus = item.order.orderStatus
        val shoppingStatus = item.order.shoppingStatus
        val payType = item.order.payType
        // With payType 3 the sign_goods view is shown and the per-item money view is hidden; every
        // other payType does the reverse.
        if (payType == 3) {
            //签收
            helper.setGone(R.id.sign_goods, true)
            helper.setGone(R.id.goods_money, false)
        } else {
            helper.setGone(R.id.sign_goods, false)
            helper.setGone(R.id.goods_money, true)
            // Product integrals are added to the price only for non-promoted orders; promoted
            // orders pass 0.
            ViewBinding.setGoodsPrice(helper.getView(R.id.goods_money) as TextView, item.item.productPrice, if (item.order.isPromote == 0) item.item.productIntegrals else 0L)
        }

         // The order total combines payAmount with usedIntegrals, and freight is always passed as
         // 0.
         ViewBinding.setGoodsPriceWithFreight(helper.getView(R.id.order_price_all) as TextView, item.order.payAmount, item.order.usedIntegrals, 0f)
        helper.setText(R.id.order_state, Status.getGoodsStatusText(orderStatus, shoppingStatus))
        helper.setGone(R.id.spec_text, item.item.attr.isNotEmpty())
        helper.setText(R.id.tv_count, "×" + ((item.item.quantity)))
        // Logistics shows for orderStatus 1 with shoppingStatus 1 or 2, or for any orderStatus 3.
        helper.setGone(R.id.look_logistics, orderStatus == 1 && (shoppingStatus == 1 || shoppingStatus == 2) || orderStatus == 3)
        helper.setGone(R.id.sure_take_goods, orderStatus == 1 && shoppingStatus == 1)

        helper.addOnClickListener(R.id.look_logistics)
        helper.addOnClickListener(R.id.sure_take_goods)
    }
}
