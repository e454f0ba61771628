/*
 * Wraps a scanned code so that request() looks it up through GoodsViewModel's repository.
 */
package com.altavan.mall.viewmodel

import com.altavan.mall.model.rep.BaseResponse

class ScannQrcodeRequest(private val viewModel: GoodsViewModel, private val qrcode: String) {

    suspend fun request(): BaseResponse<String> {
        return viewModel.repository.getGoodsByCode(qrcode)
    }
}
