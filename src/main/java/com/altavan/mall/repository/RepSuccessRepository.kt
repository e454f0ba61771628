/*
 * Builds the recommendation content for the success screen. For English it fetches the recommended
 * and liked product lists in parallel. For any other language it returns an empty success result
 * without touching the network.
 */
package com.altavan.mall.repository

import com.altavan.commlib.utils.LanguageUtils
import com.altavan.mall.api.MallApi
import com.altavan.mall.model.RecommendGoodsModel
import com.altavan.mall.model.exception.AppException
import com.altavan.mall.model.rep.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class RepSuccessRepository(private val mallApi: MallApi) : Repository {
    suspend fun getRecommendList(pageNo: Int): ApiResponse<RecommendGoodsModel> {
        with(LanguageUtils.getCurrentLanguage()) {
            // Any language code other than "en" returns code 200 with two empty lists, so callers
            // handle both cases the same way.
            if (LanguageUtils.getLanguageCode(this) != "en") {
                return ApiResponse(
                    code = 200, message = "",
                    RecommendGoodsModel(arrayListOf(), arrayListOf())
                )
            }
        }
        return withContext(Dispatchers.IO) {
            // Both requests start before either is awaited, so they run at the same time, each
            // passing 1 and 100.
            val productApiAsync = async(Dispatchers.IO) {
                mallApi.recommendProductList(1, 100)
            }

            val likeApiAsync = async(Dispatchers.IO) {
                mallApi.likeProductList(1, 100)
            }

            val productApi = productApiAsync.await()
            val likeApi = likeApiAsync.await()


            // A failed response throws AppException with its own code and message. The product
            // list is checked first, so if both fail its error wins.
            if (!productApi.isSuccess()) throw AppException(productApi.code, productApi.message)
            if (!likeApi.isSuccess()) throw AppException(likeApi.code, likeApi.message)

            // A successful result combines only the list fields of the two responses.
            ApiResponse(
                code = 200, message = "",
                data = RecommendGoodsModel(productApi.data.list, likeApi.data.list)
            )
        }
    }


}
