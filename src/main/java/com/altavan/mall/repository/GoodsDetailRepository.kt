/*
 * Looks up a goods item's attributes from MallApi by its goods id.
 */
package com.altavan.mall.repository

import com.altavan.mall.api.MallApi

class GoodsDetailRepository(private val mallApi: MallApi) {
    suspend fun getGoodsDetail(goodsId: Long)=mallApi.getGoodsAttrs(goodsId)
}
