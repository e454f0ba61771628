package com.altavan.community.bean

/**
 * 粉丝
 */
data class FansBean(
    val headImg: String,
    val id: String,
    val name: String,
    var status: String,
    val userId: String,
    var followAvailable:Boolean=false
)
