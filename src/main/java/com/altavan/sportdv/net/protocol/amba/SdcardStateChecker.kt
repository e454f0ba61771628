/*
 * Validates a JSON card-status reply: it returns normally only for CARD_STATUS_CHECK_PASS and
 * otherwise throws an ApiException carrying the status text.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.commlib.exception.ApiException
import org.json.JSONObject

internal object SdcardStateChecker : (String) -> Unit {
    override fun invoke(json: String) {
        val param = JSONObject(json).optString("param")
        // Codes: 2011 means no card, 2012 not enough space, and 2010 anything else, including a
        // missing param.
        when (param) {
            "CARD_STATUS_NO_CARD" ->
                throw ApiException(2011, param)
            "CARD_STATUS_NOT_ENOUGH_SPACE" ->
                throw ApiException(2012, param)
            "CARD_STATUS_CHECK_PASS" ->
                return
            else ->
                throw ApiException(2010, param)
        }
    }
}
