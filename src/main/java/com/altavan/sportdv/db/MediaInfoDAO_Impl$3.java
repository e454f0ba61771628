/*
 * Inserts one MediaBean inside a database transaction when call runs, using the dao's insertion
 * adapter; bean and dao must be assigned first, and a failed insert is rolled back.
 */
package com.altavan.sportdv.db;

import com.altavan.sportdv.db.entity.MediaBean;

import java.util.concurrent.Callable;

class MediaInfoDAO_Impl$3 implements Callable<Void> {
  public MediaBean bean;
  public MediaInfoDAO_Impl dao;

  public Void call() {
    MediaInfoDAO_Impl.getDatabase(this.dao).beginTransaction();

    try {
      MediaInfoDAO_Impl.getInsertionAdapter(this.dao).insert(this.bean);
      MediaInfoDAO_Impl.getDatabase(this.dao).setTransactionSuccessful();
    } finally {
      MediaInfoDAO_Impl.getDatabase(this.dao).endTransaction();
    }

    return null;
  }
}
