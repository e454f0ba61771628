/*
 * Deletes the row matching bean's model through the DAO's deletion adapter, inside its own
 * transaction; bean and daoImpl must both be set before call() runs.
 */
package com.altavan.sportdv.db;

import com.altavan.sportdv.db.entity.FirmwareVersionBean;

import java.util.concurrent.Callable;

class FirmwareDAO_Impl$5 implements Callable<Void> {
    public FirmwareVersionBean bean;
    public FirmwareDAO_Impl daoImpl;

    @Override
    public Void call() {
        FirmwareDAO_Impl.getDatabase(daoImpl).beginTransaction();
        try {
            FirmwareDAO_Impl.getDeletionAdapter(daoImpl).handle(bean);
            // Without this mark, endTransaction rolls the delete back.
            FirmwareDAO_Impl.getDatabase(daoImpl).setTransactionSuccessful();
        } finally {
            FirmwareDAO_Impl.getDatabase(daoImpl).endTransaction();
        }
        return null;
    }
}
