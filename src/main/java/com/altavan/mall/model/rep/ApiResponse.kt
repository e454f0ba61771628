/*
 * Wraps a server reply of code, message and typed data, and maps it onto BaseResponse's success,
 * code, data and message accessors.
 */
package com.altavan.mall.model.rep

import com.altavan.commlib.selectimage.AppModelHelper

data class ApiResponse<T>(
 val code: Int,
 val message: String,
 val data:T
) : BaseResponse<T>(){

    /**
     * Only code 200 counts as success, so the negative codes below fail too.
     */
    override fun isSuccess(): Boolean  {
        return code == 200
    }

    override val responseCode: Int
        get() = code

    override val responseData: T
        get() = data

    /**
     * Resolved through AppModelHelper's lookup using the code and the server message.
     */
    override val responseMsg: String
        get() = AppModelHelper.getInstance().lookup(code,message)

    companion object{
        const val VERIFY_EMAIL = -100

        const val  GEOCODE_FAIL = -101


    }
}
