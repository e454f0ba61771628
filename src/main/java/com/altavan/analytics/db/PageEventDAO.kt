/*
 * Room DAO for t_page_event that reads every row at once and inserts, updates or deletes a
 * PageEvent matched by its primary key.
 */
package com.altavan.analytics.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.altavan.analytics.bean.PageEvent

@Dao
interface PageEventDAO {

    @Query("select * from t_page_event")
    fun getAll(): List<PageEvent>

    @Insert
    fun insert(event: PageEvent)

    @Update
    fun update(event: PageEvent)

    @Delete
    fun delete(event: PageEvent)
}
