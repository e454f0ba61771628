/*
 * One coin record: integrals amount, remark, id and date-added text.
 */
package com.altavan.mall.model.rep

data class RepCoinDetail(
    val integrals: Int,
    val remark: String, //描述
    val id: Int,
    val dateAdded: String
)
