/*
 * Room DAO for t_work_time_event that reads every row at once and inserts, updates or deletes a
 * WorkTimeEvent matched by its primary key.
 */
package com.altavan.analytics.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.altavan.analytics.bean.WorkTimeEvent

@Dao
interface WorkTimeDAO {

    @Insert
    fun insert(event: WorkTimeEvent)

    @Query("select * from t_work_time_event")
    fun getAll(): List<WorkTimeEvent>

    @Update
    fun update(event: WorkTimeEvent)

    @Delete
    fun delete(event: WorkTimeEvent)
}
