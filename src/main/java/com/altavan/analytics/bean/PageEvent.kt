package com.altavan.analytics.bean

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * Room row for one page stay. uploadState starts at 0.
 */
@Entity(tableName = "t_page_event")
class PageEvent() {

    @PrimaryKey(autoGenerate = true)
    var id = 0

    var uploadState = 0

    var startTime = 0
    var endTime = 0

    /**
     * 停留时长
     */
    var stayTime = 0

    var pageType = 0

    /**
     * stayTime is stored as given and is not derived from startTime and endTime.
     */
    @Ignore
    constructor(startTime: Int, endTime: Int, stayTime: Int, pageType: Int) : this() {
        this.startTime = startTime
        this.endTime = endTime
        this.stayTime = stayTime
        this.pageType = pageType
    }
}
