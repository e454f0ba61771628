/*
 * Inserts the single record held in bean through the DAO's insertion adapter, inside its own
 * transaction; bean and daoImpl must both be set before call() runs.
 */
package com.altavan.sportdv.db;

import com.altavan.sportdv.db.entity.FirmwareVersionBean;

import java.util.concurrent.Callable;

class FirmwareDAO_Impl$4 implements Callable<Void> {
    public FirmwareVersionBean bean;
    public FirmwareDAO_Impl daoImpl;

    @Override
    public Void call() {
        FirmwareDAO_Impl.getDatabase(daoImpl).beginTransaction();
        try {
            FirmwareDAO_Impl.getInsertionAdapter(daoImpl).insert(bean);
            FirmwareDAO_Impl.getDatabase(daoImpl).setTransactionSuccessful();
        } finally {
            // Ends the transaction even when insert throws, and in that case the insert is rolled
            // back.
            FirmwareDAO_Impl.getDatabase(daoImpl).endTransaction();
        }
        return null;
    }
}
