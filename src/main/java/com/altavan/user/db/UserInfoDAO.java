package com.altavan.user.db;

import androidx.room.Dao;

import com.altavan.user.bean.UserInfo;

import io.reactivex.Observable;

/**
 * The logged-in user (table t_user_info, one row while logged in). UserInfoDAO_Impl is its Room
 * code.
 */
@Dao
public interface UserInfoDAO {

    /**
     * The user, or null when logged out.
     */
    UserInfo get();

    /**
     * The user's id, or null when logged out.
     */
    String getUserId();

    /**
     * The stored login token, or null when logged out.
     */
    String getToken();

    /**
     * Emits the user now and after each change of the table; nothing while logged out.
     */
    Observable<UserInfo> observeUserInfo();

    /**
     * Saving a user whose id already exists replaces that row.
     */
    void insert(UserInfo userInfo);

    void update(UserInfo userInfo);

    void deleteAll();
}
