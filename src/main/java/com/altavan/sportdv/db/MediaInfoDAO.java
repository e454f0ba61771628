package com.altavan.sportdv.db;

import androidx.room.Dao;

import com.altavan.sportdv.db.entity.MediaBean;

/**
 * Camera media metadata kept on the phone (table t_media); MediaInfoDAO_Impl is its Room code.
 */
@Dao
public interface MediaInfoDAO {

    void saveMedia(MediaBean bean);

    /**
     * The first row with this file name and date, or null.
     */
    MediaBean queryMediaByKey(String key, long date);

    /**
     * The first row with this file name and size, or null.
     */
    MediaBean queryMedia(String fileName, long size);
}
