/*
 * Combines an order, its item and its delivery address, and works out from the order's status
 * codes whether logistics and receipt are shown.
 */
package com.altavan.mall.model.rep

data class OrderInfo(
        val orderItem: OrderItem,
        var order: Order,
        val receiveAddress: OrderAddress,
        val signDays: String?) {

    fun showLogistics() = with(order) {
        // && binds tighter than ||, so orderStatus 3 shows logistics whatever shoppingStatus is.
        orderStatus == 1 && (shoppingStatus == 1 || shoppingStatus == 2) || orderStatus == 3
    }

    fun showReceipt() = order.orderStatus == 1 && order.shoppingStatus == 1

    fun getProductIntegral() = if (order.isPromote == 0) orderItem.productIntegrals else 0L//非促销品显示

}
