/*
 * Bundles a UserInfo and a RepAccountInfo so both travel as one value.
 */
package com.altavan.sportdv.bean

import com.altavan.sportdv.bean.rep.RepAccountInfo
import com.altavan.user.bean.UserInfo

data class UserInfoEx(
    val userInfo: UserInfo,
    val otherInfo: RepAccountInfo
)
