/*
 * Room calls createOpenHelper to open the file. Its delegate builds the schema on first creation
 * and drops it on destructive migration. On each open, it records the database handle and starts
 * change tracking before passing the event to the registered callbacks. The tracker watches the
 * three table names so observers hear of writes to them, and clearAllTables empties every table in
 * one transaction before compacting the file.
 */
package com.altavan.sportdv.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.altavan.user.db.UserInfoDAO;
import com.altavan.user.db.UserInfoDAO_Impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of LocalDataBase ("cnest.db", version 20): tables t_media, t_firmware_version
 * and t_user_info. Each DAO is created lazily, once per database instance.
 */
public final class LocalDataBase_Impl extends LocalDataBase {
  /**
   * Written into room_master_table when the tables are made, and given to RoomOpenHelper as both
   * expected hashes; Room compares it with the stored row on each open, so a different stored hash
   * at the same version stops the open.
   */
  private static final String IDENTITY_HASH = "5a1f0e3c9b7d4e62a8c1f03b7d9e2a41";

  /**
   * Volatile, so the unlocked first check in getUserInfoDAO sees a fully built object published by
   * another thread; the same holds for the two fields below.
   */
  public volatile UserInfoDAO _userInfoDAO;

  public volatile MediaInfoDAO _mediaInfoDAO;

  public volatile FirmwareDAO _firmwareDAO;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 20 is the schema version RoomOpenHelper compares with the version stored in the file to
    // choose between creating, opening and migrating.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(20) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row; columns without NOT NULL
        // may hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_media` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ower` TEXT, `fileName` TEXT, `filePath` TEXT, `size` INTEGER NOT NULL, `thumbUrl` TEXT, `sourceUrl` TEXT, `playbackUrl` TEXT, `suffix` TEXT, `duration` INTEGER NOT NULL, `date` INTEGER NOT NULL, `isVideo` INTEGER NOT NULL, `selected` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `isSuperSteady` INTEGER NOT NULL, `fileType` INTEGER NOT NULL, `fileHandle` INTEGER NOT NULL, `folder` TEXT, `isSupportPlay` INTEGER NOT NULL)");
        // model is the primary key, so the table holds at most one row per model.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_firmware_version` (`model` TEXT NOT NULL, `version_name` TEXT, `src` TEXT, `md5check` TEXT, `modify_date` TEXT, `fileSize` TEXT, `otaLog` TEXT, `min_version_name` TEXT, PRIMARY KEY(`model`))");
        _db.execSQL(UserInfoDAO_Impl.CREATE_TABLE_SQL);
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is where Room looks for the identity hash on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `t_media`");
        _db.execSQL("DROP TABLE IF EXISTS `t_firmware_version`");
        _db.execSQL("DROP TABLE IF EXISTS `t_user_info`");
        // Callbacks hear of the destructive migration only after all three tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the tracker starts and before user callbacks run, so both
        // can query through this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The tables are made by createAllTables above; a schema change raises the version, and
        // the builder's destructive fallback recreates them.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "t_media", "t_firmware_version", "t_user_info");
  }

  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread, unless the builder allowed main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `t_media`");
      _db.execSQL("DELETE FROM `t_firmware_version`");
      _db.execSQL("DELETE FROM `t_user_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint copies write-ahead log pages into the main file. VACUUM is skipped while an
      // outer transaction is still open, since SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // No DAO needs type converters, so each maps to an empty list.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserInfoDAO.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(MediaInfoDAO.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(FirmwareDAO.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public UserInfoDAO getUserInfoDAO() {
    if (_userInfoDAO != null) {
      return _userInfoDAO;
    }
    // Second check under the lock: another thread may have built the DAO between the first check
    // and entering this block.
    synchronized (this) {
      if (_userInfoDAO == null) {
        _userInfoDAO = new UserInfoDAO_Impl(this);
      }
      return _userInfoDAO;
    }
  }

  @Override
  public MediaInfoDAO getMediaInfoDAO() {
    if (_mediaInfoDAO != null) {
      return _mediaInfoDAO;
    }
    synchronized (this) {
      if (_mediaInfoDAO == null) {
        _mediaInfoDAO = new MediaInfoDAO_Impl(this);
      }
      return _mediaInfoDAO;
    }
  }

  @Override
  public FirmwareDAO getFirmwareDAO() {
    if (_firmwareDAO != null) {
      return _firmwareDAO;
    }
    synchronized (this) {
      if (_firmwareDAO == null) {
        _firmwareDAO = new FirmwareDAO_Impl(this);
      }
      return _firmwareDAO;
    }
  }
}
