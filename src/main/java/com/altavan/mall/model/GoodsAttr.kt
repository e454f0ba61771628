/*
 * Plain pair of a string key and its string value.
 */
package com.altavan.mall.model

data class GoodsAttr(
    val key: String,
    val value: String
)
