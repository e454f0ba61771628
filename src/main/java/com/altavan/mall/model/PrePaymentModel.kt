/*
 * Holds pre-payment order data; getOrderAddress returns the first address in the list, or null
 * when the list is empty.
 */
package com.altavan.mall.model

import com.altavan.mall.model.rep.OrderAddress

data class PrePaymentModel(
    val ocOrderIntegralsProduct: OrderProduct,
    var orderAddressDtoList: List<OrderAddress>,
    val freightAmount: Float,
    val haveIntegrals: Long
) {
    fun getOrderAddress() = orderAddressDtoList.firstOrNull()
}
