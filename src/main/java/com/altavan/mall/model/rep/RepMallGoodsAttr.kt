/*
 * Holds one SKU response record of pricing, stock counts and sale data, with an attribute list
 * that can be set after construction.
 */
package com.altavan.mall.model.rep

import com.altavan.mall.model.GoodsAttr

data class RepMallGoodsAttr(
    val id: Long,
    val productId: Long,
    val skuCode: String,
    val price: Float,
    val stock: Int,
    val lowStock: Int,
    val lockStock: Int,
    val pic: String,
    val giftPoint: Int,
    val sale: Int,
    val promotionPrice: Float,
    val spData: String,
    var attrList: List<GoodsAttr>?
)
