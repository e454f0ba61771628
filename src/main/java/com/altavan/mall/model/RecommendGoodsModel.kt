/*
 * Holds two optional goods lists; isEmpty and isLoadMoreEnd both check only likeListData, so
 * recommendListData never affects either.
 */
package com.altavan.mall.model

import com.altavan.mall.model.rep.RepMallGoods

data class RecommendGoodsModel(
    val recommendListData: List<RepMallGoods>?,
    val likeListData: List<RepMallGoods>?
){
    fun isEmpty() = likeListData.isNullOrEmpty()
    fun isLoadMoreEnd() = likeListData.isNullOrEmpty()
}
