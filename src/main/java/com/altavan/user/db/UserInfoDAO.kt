package com.altavan.user.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.altavan.user.bean.UserInfo
import io.reactivex.Observable

/**
 * The signed-in user's row. get, getUserId and getToken read the first row (null when signed out);
 * observeUserInfo emits it now and after each change.
 */
@Dao
interface UserInfoDAO {

    @Query("select * from t_user_info limit 1")
    fun get(): UserInfo?

    @Query("select userId from t_user_info limit 1")
    fun getUserId(): String?

    @Query("select token from t_user_info limit 1")
    fun getToken(): String?

    @Query("select * from t_user_info limit 1")
    fun observeUserInfo(): Observable<UserInfo>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(userInfo: UserInfo)

    @Update
    fun update(userInfo: UserInfo)

    @Query("delete from t_user_info")
    fun deleteAll()
}
