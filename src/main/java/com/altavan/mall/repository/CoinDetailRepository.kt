/*
 * Forwards paged point-detail requests to MallApi, passing a fixed 15 between page number and
 * filters.
 */
package com.altavan.mall.repository

import com.altavan.mall.api.MallApi

class CoinDetailRepository(private val mallApi: MallApi) {

    suspend fun getCoinDetailPage(pageNum:Int,type:Int,coinType:Int)=mallApi.getPointDetail(pageNum, 15, type,coinType)
}
