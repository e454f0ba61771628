/*
 * Describes one mall product's pictures, prices, stock and sales; being Parcelable, it can be
 * passed between Android components in a Bundle.
 */
package com.altavan.mall.model.rep

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel code from the constructor properties; the four nullable fields
 * may carry null.
 */
@Parcelize
data class RepMallGoods(
    val id: Long,
    val name: String,
    val pic: String,
    val productCategoryName: String,
    val brandName: String,
    val subTitle: String,
    val albumPicsList: List<String>,
    val detailMobileHtmlList: List<String>?,
    val detailHtml: String?,
    val giftPoint: Int,
    val productSn: String,
    val promotionPrice: Float,
    val price: Float,
    val originalPrice: Float,
    val stock: Int,
    val lowStock: Int,
    val promoterId: String?,
    val sale: Int,
    val commissionPrice: String?,
) : Parcelable
