/*
 * Room entity for one video viewing interval in t_work_time_event, with start and upload times
 * that time treats as milliseconds.
 */
package com.altavan.analytics.bean

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "t_work_time_event")
class WorkTimeEvent() {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    var worksId: String = ""

    //显示 or隐藏时长
    var stay: Long = 0

    var uid: String = ""

    var uploadState = 0

    var startTime: Long = 0

    var upTime: Long = 0

    /**
     * Seconds between startTime and upTime, truncated and computed on each read, so 4000 and 8500
     * give 4.
     */
    val time: Long
        get() {
            return (upTime - startTime) / 1000
        }

    @Ignore
    constructor(worksId: String, uid: String, startTime: Long) : this() {
        this.worksId = worksId
        this.uid = uid
        this.startTime = startTime
    }


}
