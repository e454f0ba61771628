/*
 * Holds the message id, result value and parameter string shared by camera replies.
 */
package com.altavan.sportdv.bean.device.amba.rep

open class RepAmbaMsg(
    val msg_id: Int, val rval: Int,
    val param: String
)
