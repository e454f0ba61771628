/*
 * Declares access to stored firmware-version records: bulk insert, one-shot and observable lookup
 * by model, and deletion of every row.
 */
package com.altavan.sportdv.db;

import androidx.room.Dao;

import com.altavan.sportdv.db.entity.FirmwareVersionBean;

import io.reactivex.Observable;

import java.util.List;

@Dao
public interface FirmwareDAO {

    void insertAll(List<FirmwareVersionBean> bean);

    FirmwareVersionBean get(String model);

    Observable<FirmwareVersionBean> observeByModel(String model);

    void clearAll();
}
