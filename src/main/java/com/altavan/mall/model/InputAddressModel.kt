/*
 * Holds the entries of an address form as mutable strings, with country name, country code "US"
 * and phone code "1" preset. The country name is read from a string resource when the object is
 * built. isNotNext reports whether a required field is still empty, and toString serialises the
 * whole object to JSON with Gson.
 */
package com.altavan.mall.model

import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.altavan.mall.R

class InputAddressModel {
    var addressId: Long? = null

    /**
     * 姓名
     */
    var inputName: String = ""

    /**
     * 手机号
     */
    var inputMobile: String = ""

    /**
     * 地址1
     */
    var inputAddress1: String = ""

    /**
     * 地址2
     */
    var inputAddress2: String = ""

    /**
     * 国家
     */
    val inputCountry: String = StringUtils.getString(R.string.mall_text_54)

    /**
     * 国家码
     */
    val countryCode: String = "US"

    /**
     * 州/市
     */
    var inputCity: String = ""


    /**
     * 邮政编码
     */
    var inputCode: String = ""


    /**
     * 手机国家码
     */
    var phoneCode: String = "1"

    var inputArea:String?=null
    companion object {
        fun createDefault(): InputAddressModel {
            return InputAddressModel()
        }
    }

    /**
     * 是否不可点击下一步
     */
    fun isNotNext(): Boolean {
        // True if any listed field is empty. inputArea, phoneCode and addressId are never checked,
        // and inputCountry only fails if its resource text is empty.
        return !(inputName.isNotEmpty() && inputMobile.isNotEmpty() && inputAddress1.isNotEmpty() && inputAddress2.isNotEmpty() && inputCountry.isNotEmpty() && inputCity.isNotEmpty() && inputCode.isNotEmpty())
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
