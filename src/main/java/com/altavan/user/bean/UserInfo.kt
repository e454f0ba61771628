package com.altavan.user.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The signed-in user, as the account server returns it; one row in t_user_info while signed in.
 * sex: 1 male, 2 female, else unknown. isVerify: 1 when the email is verified.
 */
@Entity(tableName = "t_user_info")
data class UserInfo(
    @PrimaryKey
    var userId: String = "",
    var token: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var sex: Int = 0,
    var birthday: String? = null,
    var avatar: String? = null,
    var email: String? = null,
    var location: String? = null,
    var locationCode: String? = null,
    var isVerify: Int = 0
)
