/*
 * Holds one customer delivery address as a Parcelable value, so it can travel inside an Android
 * Bundle, and joins its fields into display strings.
 */
package com.altavan.mall.model.rep

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OrderAddress(
        val addressId: Long,
        val customerId: Long,
        val firstname: String,
        val lastname: String,
        val telephone: String,
        val city: String,
        val postcode: String,
        val createTime: String,
        val isDefault: Int,
        val country: String,
        val province: String,
        val street: String,
        val unit: String,
        val countryCode: String,
        val telCode: String) : Parcelable {
    /**
     * Puts lastname before firstname with no separator, e.g. "Li" and "Wei" give "LiWei".
     */
    fun name() = lastname + firstname
    fun getAddressDetail() = "$country $province $city $street $unit"
}
