/*
 * Forwards order requests to MallApi by order id, and list pages with a fixed 15 before the page
 * number.
 */
package com.altavan.mall.repository

import com.altavan.mall.api.MallApi

class OrderRepository(private val mallApi: MallApi) : Repository {

    suspend fun getOrderDetail(orderId: Long) = mallApi.confirmReceiveOrder(orderId)
    suspend fun cancelOrder(orderId: Long) = mallApi.getOrderDetail(orderId)
    suspend fun getOrderList(pageNum: Int) = mallApi.getOrderList(15, pageNum)

}
