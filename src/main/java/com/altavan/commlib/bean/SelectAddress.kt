/*
 * Holds a chosen country, city and area as mutable, nullable code and name pairs, plus a phone
 * code, and can be parcelled.
 */
package com.altavan.commlib.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SelectAddress(
        var countryCode: String? = null,
        var country: String? = null,
        var phone_code: String? = null,
        var cityCode: String? = null,
        var city: String? = null,
        var areaCode: String? = null,
        var area: String? = null
):Parcelable {
    companion object{
        const val KEY_ADDRESS ="KEY_ADDRESS"
        const val CITY_REQUEST_CODE =105

        /**
         * Each call returns a fresh instance with only the country fields and phone code set,
         * leaving city and area null.
         */
        fun defaultUs()=SelectAddress().apply {
            countryCode="US"
            country="美国"
            phone_code = "1"
        }
    }
}
