/*
 * Maps any throwable from a request onto an AppException tagged with an Error category, so callers
 * deal with one exception type.
 */
package com.altavan.mall.model.exception

import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import javax.net.ssl.SSLException

/**
 * Turns whatever a request threw into an AppException with the matching Error.
 */
object ExceptionHandle {

    fun handleException(e: Throwable?): AppException {
        // An AppException passes through unchanged. A null e matches no branch and becomes
        // UNKNOWN. An HTTP status error counts as a network error, just like a failed connection.
        return when (e) {
            is AppException -> e
            is HttpException -> AppException(Error.NETWORK_ERROR, e)
            is JsonParseException, is JSONException, is ParseException -> AppException(Error.PARSE_ERROR, e)
            is ConnectException, is UnknownHostException -> AppException(Error.NETWORK_ERROR, e)
            is SSLException -> AppException(Error.SSL_ERROR, e)
            is SocketTimeoutException -> AppException(Error.TIMEOUT_ERROR, e)
            else -> AppException(Error.UNKNOWN, e)
        }
    }
}
