/*
 * Lists error kinds, each pairing a numeric key with readable text read from string resources when
 * the enum is first loaded.
 */
package com.altavan.mall.model.exception

import com.blankj.utilcode.util.StringUtils

/**
 * The keys are not consecutive. SSL_ERROR reuses NETWORK_ERROR's text, so only the key tells those
 * two apart.
 */
enum class Error (val key: Int, val value: String){
    /**未知错误     */
    UNKNOWN(1000, StringUtils.getString(com.altavan.commlib.R.string.commlib_data_error)),

    /**解析错误     */
    PARSE_ERROR(1001, StringUtils.getString(com.altavan.commlib.R.string.data_parsing_error)),

    /**网络错误     */
    NETWORK_ERROR(1002, StringUtils.getString(com.altavan.commlib.R.string.conect_fail)),

    /**协议出错     */
    SSL_ERROR(1004, StringUtils.getString(com.altavan.commlib.R.string.conect_fail)),

    /**连接超时     */
    TIMEOUT_ERROR(1006, StringUtils.getString(com.altavan.commlib.R.string.network_socket_time_out))

}
