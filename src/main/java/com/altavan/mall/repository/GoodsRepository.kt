/*
 * Wraps MallApi calls for a paged goods list filtered by code, and for a lookup by scanned code.
 */
package com.altavan.mall.repository

import com.altavan.mall.api.MallApi

class GoodsRepository(private val mallApi: MallApi) {

    /**
     * pageSize defaults to 16, and MallApi takes it before code.
     */
    suspend fun getGoodsList(pageNo: Int,code:String,pageSize: Int = 16) =
        mallApi.callProductList(pageNo,pageSize,code)

    suspend fun getGoodsByCode(code:String) =
        mallApi.scanQrcode(code)

}
