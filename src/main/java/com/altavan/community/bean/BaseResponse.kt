/*
 * Carries a server reply: result code, message, payload and state.
 */
package com.altavan.community.bean

class BaseResponse<T>(
    /* 结果编码详情 */
    var message: String,
    /* 结果编码 */
    var code: Int,
    /* 数据 */
    var data: T,

    var state: Int
)
