/*
 * Deletes one MediaBean, matched by its id through the dao's deletion adapter, inside a
 * transaction when call runs; bean and dao must be set beforehand, and a failed delete is rolled
 * back.
 */
package com.altavan.sportdv.db;

import com.altavan.sportdv.db.entity.MediaBean;

import java.util.concurrent.Callable;

class MediaInfoDAO_Impl$4 implements Callable<Void> {
  public MediaBean bean;
  public MediaInfoDAO_Impl dao;

  public Void call() {
    MediaInfoDAO_Impl.getDatabase(this.dao).beginTransaction();

    try {
      MediaInfoDAO_Impl.getDeletionAdapter(this.dao).handle(this.bean);
      MediaInfoDAO_Impl.getDatabase(this.dao).setTransactionSuccessful();
    } finally {
      MediaInfoDAO_Impl.getDatabase(this.dao).endTransaction();
    }

    return null;
  }
}
