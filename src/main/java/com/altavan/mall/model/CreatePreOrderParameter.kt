/*
 * Parcelable bundle of a pre-order's product ID, optional SKU code, quantity, type and optional QR
 * code.
 */
package com.altavan.mall.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CreatePreOrderParameter(
    val productId: Long,
    val productSkuCode: String?,
    val quantity: Int,
    val productType: Int,
    val qrCode: String?,
): Parcelable
