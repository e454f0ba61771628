/*
 * Room entity for one login or logout log row in t_login_event. Its defaults stamp the creation
 * second, and the ignored secondary constructor fills the event fields while leaving id to
 * autogeneration.
 */
package com.altavan.analytics.bean

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "t_login_event")
class LoginEvent() {

    @PrimaryKey(autoGenerate = true)
    var id = 0

    var uploadState = 0

    var type = 1

    var device = 1

    var upTime = (System.currentTimeMillis() / 1000).toInt()

    var success = 0

    var userName: String? = null

    var remarks: String? = null

    @Ignore
    constructor(type: Int, success: Int, userName: String? = null, remarks: String? = null) : this() {
        this.type = type
        this.success = success
        this.userName = userName
        this.remarks = remarks
    }
}
