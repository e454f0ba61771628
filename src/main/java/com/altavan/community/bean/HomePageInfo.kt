/*
 * Data holder for a user's home page: counts, profile text and ids. Follow state and location
 * fields are mutable, and four of them may be null.
 */
package com.altavan.community.bean

data class HomePageInfo(
    val dynamicCount: Int,
    val fansCount: Int,
    val followCount: Int,
    val headImg: String,
    val name: String,
    val province: String,
    val uid: String,
    var isFollow: String,
    var userCode: String?,
    var sex: String?,
    var location: String?,
    var locationCode: String?
)
