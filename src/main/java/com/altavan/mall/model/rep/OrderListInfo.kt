/*
 * Pairs an order with one of its items; the order can be reassigned.
 */
package com.altavan.mall.model.rep

data class OrderListInfo(
    var order: Order,
    val item: OrderItem
)
