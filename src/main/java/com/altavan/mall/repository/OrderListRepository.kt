/*
 * Marks an order-list holder of MallApi as a Repository, and it exposes no methods.
 */
package com.altavan.mall.repository

import com.altavan.mall.api.MallApi

class OrderListRepository(private val mallApi: MallApi) : Repository {

}
