/*
 * Holds one line item of an order. It is parcelable so it can pass between Android components, and
 * it builds a readable attribute string from its raw productAttr.
 */
package com.altavan.mall.model.rep

import android.os.Parcelable
import com.altavan.mall.util.ext.parseGoodsAttrs
import kotlinx.parcelize.Parcelize

@Parcelize
data class OrderItem(
    val id: Long,
    val orderId: Long,
    val productId: Long,
    val productName: String,
    val productIntegrals: Long,
    val productPrice: Float,
    val quantity: Int,
    val productType: Int,
    val couponId: String,
    val createTime: String,
    val productSn: String,
    val orderSn: String,
    val productPic:String,
    val productBrand: String,
    val productAttr: String,
    val skuCode: String
):Parcelable{
    /**
     * Joins the parsed pairs as key:value with semicolons, so color/red and size/L give
     * "color:red;size:L". A null parse gives an empty string.
     */
    val attr get() = run {
        val builder =StringBuilder()
        productAttr.parseGoodsAttrs()?.forEach {
            if (builder.isNotEmpty()){
                builder.append(";")
            }
            builder.append(it.key).append(":").append(it.value)
        }
        return@run builder.toString()
    }
}
