/*
 * Carries an error code, a readable message and a log text, built either from a raw code and
 * message or from an Error entry plus a cause.
 */
package com.altavan.mall.model.exception

import com.blankj.utilcode.util.StringUtils
import com.altavan.commlib.R

class AppException : Exception{
    var errCode:Int = Error.UNKNOWN.key
        set(value) {
            field = value
        }

    /**
     * 便于阅读的错误提示
     */
    var errorMsg:String = ""
        set(value) {field = value}


    /**
     * 错误信息
     */
    var errorLog : String? = ""



    /**
     * A null error falls back to the shared data-error string, and a null errorLog falls back to
     * errorMsg, though an empty errorLog stays empty.
     */
    constructor(errCode :Int,error: String?,errorLog:String? = "") : super(error) {
        this.errCode= errCode
        errorMsg = error?: StringUtils.getString(R.string.commlib_data_error)
        this.errorLog = errorLog?:errorMsg

    }

    /**
     * super() gets no message, so the text lives only in errorMsg, and errorLog is null when there
     * is no cause.
     */
    constructor(error: Error,e:Throwable?) : super() {
        errCode = error.key
        errorMsg = error.value
        errorLog = e?.message
    }
}
