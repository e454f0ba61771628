package com.altavan.mall.model.rep

/**
 * What every server answer of the mall API has: whether it succeeded, its code, data and message.
 */
abstract class BaseResponse<out T> {

    abstract fun isSuccess(): Boolean

    abstract val responseCode: Int

    abstract val responseData: T

    abstract val responseMsg: String
}
