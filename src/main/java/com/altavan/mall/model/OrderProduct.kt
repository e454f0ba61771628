/*
 * Describes one product line of an order and derives two values from it: a readable attribute
 * string and the line total as a Float.
 */
package com.altavan.mall.model

import com.altavan.mall.util.UtilsBigDecimal
import com.altavan.mall.util.ext.parseGoodsAttrs

data class OrderProduct(
    val productId: Long,
    val productName: String,
    val productIntegrals: Int,
    val productPrice: Float,
    val quantity: Int,
    val productType: String,
    val productPic: String,
    val productBrand: String,
    val productAttr: String?,
    val skuCode: String
) {

    val attr: String
        get() {
            // parseGoodsAttrs may return null, and then attr is an empty string.
            val list = productAttr.parseGoodsAttrs()
            val stringBuilder = StringBuilder()
            list?.forEach { attr ->
                if (stringBuilder.isNotEmpty()) {
                    stringBuilder.append(";")
                }
                stringBuilder.append(attr.key).append(":").append(attr.value)
            }
            return stringBuilder.toString()
        }

    val orderMoneyText: Float
        get() {
            // Price and quantity are passed as strings to multiply2, and its result is converted
            // back to Float.
            return UtilsBigDecimal.multiply2(productPrice.toString(), quantity.toString()).toFloat()
        }
}
