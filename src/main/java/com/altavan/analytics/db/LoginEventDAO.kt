/*
 * Room DAO for t_login_event that reads every row at once and inserts, updates or deletes a
 * LoginEvent matched by its primary key.
 */
package com.altavan.analytics.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.altavan.analytics.bean.LoginEvent

@Dao
interface LoginEventDAO {

    @Query("select * from t_login_event")
    fun getAll(): List<LoginEvent>

    @Insert
    fun insert(event: LoginEvent)

    @Update
    fun update(event: LoginEvent)

    @Delete
    fun delete(event: LoginEvent)
}
