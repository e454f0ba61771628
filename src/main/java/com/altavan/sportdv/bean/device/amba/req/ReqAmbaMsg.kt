/*
 * Request sent to the camera: token, message id and optional param, type, mode.
 */
package com.altavan.sportdv.bean.device.amba.req

open class ReqAmbaMsg(
    val token: Int, val msg_id: Int,  //消息id
    val param: String? = null,
    val type: String? = null,
    val mode: String? = null
)
