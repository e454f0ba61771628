/*
 * Checks a user-entered address and saves it as an order address. updateInputAddress first checks
 * the postcode format locally. It then asks a geocoding service whether that postcode fits the
 * given country, city and area. Only when the service returns an OK status does it send the save
 * request. Both failures throw AppException with code -101 and the same message. The other two
 * methods only read address data back from MallApi.
 */
package com.altavan.mall.repository

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.altavan.mall.R
import com.altavan.mall.api.MallApi
import com.altavan.mall.model.InputAddressModel
import com.altavan.mall.model.exception.AppException

class InputAddressRepository(private val mallApi: MallApi) {


    suspend fun updateInputAddress(model: InputAddressModel): Any? {
        //需要对code进行正则校验:5位数字，可跟空格或-加4位数字
        if (!RegexUtils.isMatch("\\d{5}([ \\-]\\d{4})?", model.inputCode)) {
            throw AppException(-101, StringUtils.getString(R.string.mall_text_165))
        }

        //然后地址正向编码，判断邮编是否正确。

        val address = "postal_code:${model.inputCode}"
        // The parts are joined with single spaces, and a null city or area is rendered as the text
        // "null" by the string template.
        val componentData = "${model.inputCountry} ${model.inputCity} ${model.inputArea}"
        val addessData = mallApi.geocodeAddress(geocodeUrl(), address, "YOUR_GEOCODING_API_KEY", componentData)
        // Any status other than exactly "OK" rejects the address, so a postcode the geocoder
        // cannot match stops the save.
        if (addessData.status != "OK") {
            throw AppException(-101, StringUtils.getString(R.string.mall_text_165))
        }
        // A null area becomes an empty string before it is sent as the city field.
        var ocOrderAddrRegion = model.inputArea ?: "";
        // Every address saved here is marked as default (isDefault = 1).
        return mallApi.saveOrderAddress(
            addressId = model.addressId,
            name = model.inputName,
            telephone = model.inputMobile,
            country = model.inputCountry,
            province = model.inputCity,
            city = ocOrderAddrRegion,
            street = model.inputAddress1,
            unit = model.inputAddress2,
            postcode = model.inputCode,
            isDefault = 1,
            telCode = model.phoneCode,
            countryCode = model.countryCode
        )
    }

    suspend fun getDefaultAddress() = mallApi.getScrollAdvice(0)

    suspend fun getRegionList() = mallApi.getOrderAddressList()


    companion object {

    }


    /**
     * The map service's geocoder: the system property maps.geocode.url where set (a stand-in on this
     * machine), else Google's.
     */
    private fun geocodeUrl(): String =
        System.getProperty("maps.geocode.url", "https://maps.googleapis.com/maps/api/geocode/json")
}
