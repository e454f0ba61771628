/*
 * Supplies the concrete Room database for the three analytics event tables. createOpenHelper wraps
 * a RoomOpenHelper.Delegate in a callback and hands it to the configured SQLite open helper
 * factory; the delegate's hooks create, drop and validate the tables. The invalidation tracker
 * watches the same three tables, and clearAllTables empties them in one transaction. Each DAO
 * getter builds its implementation on first use and caches it in a volatile field, so all callers
 * share one DAO per database instance.
 */
package com.altavan.analytics.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AnalyticsDatabase_Impl extends AnalyticsDatabase {
  /**
   * DAO fields stay null until their getter first runs. They are volatile, so a thread that reads
   * a non-null value outside the lock also sees a fully built DAO.
   */
  public volatile PageEventDAO _pageEventDAO;

  public volatile LoginEventDAO _loginEventDAO;

  public volatile WorkTimeDAO _workTimeDAO;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares the delegate version, 2, with the stored database version to choose
    // between creating, migrating or simply opening. It matches the version in the @Database
    // annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each table has an AUTOINCREMENT integer id, so ids are not reused after deletes. The
        // columns and types written here must match the TableInfo that onValidateSchema builds
        // below, or opening fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_page_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uploadState` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `stayTime` INTEGER NOT NULL, `pageType` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_login_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uploadState` INTEGER NOT NULL, `type` INTEGER NOT NULL, `device` INTEGER NOT NULL, `upTime` INTEGER NOT NULL, `success` INTEGER NOT NULL, `userName` TEXT, `remarks` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_work_time_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uploadState` INTEGER NOT NULL, `worksId` TEXT NOT NULL, `uid` TEXT NOT NULL, `upTime` INTEGER NOT NULL, `stay` INTEGER NOT NULL, `startTime` INTEGER NOT NULL)");
        // room_master_table keeps a single row, id 42, holding the identity hash. That string is
        // the first hash passed to RoomOpenHelper where this delegate closes, and INSERT OR
        // REPLACE keeps the table at one row when tables are created again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c1600b21e2299fa650081dfbd3f6a534')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped. room_master_table remains and is rewritten by
        // createAllTables, so a destructive migration means dropping and then creating.
        _db.execSQL("DROP TABLE IF EXISTS `t_page_event`");
        _db.execSQL("DROP TABLE IF EXISTS `t_login_event`");
        _db.execSQL("DROP TABLE IF EXISTS `t_work_time_event`");
        // mCallbacks is null when no callbacks were registered. Each registered callback is told
        // about the destructive migration after the tables are already gone.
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
        // The database is stored and the invalidation tracker set up before any user callback
        // runs. An onOpen callback can therefore query through this database already, and its
        // writes are tracked.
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
        // Room removes FTS sync triggers before migrating; none of the three tables here is an FTS
        // table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Every table is checked the same way: build the expected TableInfo, read the live one
        // from SQLite and return at the first mismatch. The order is page, login, then work time,
        // so the message names only the first table that fails.
        final HashMap<String, TableInfo.Column> _columnsTPageEvent = new HashMap<String, TableInfo.Column>(6);
        // The arguments are name, SQL type, NOT NULL flag, position in the primary key, default
        // value and origin. Here id has position 1 and every other column has 0.
        _columnsTPageEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPageEvent.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPageEvent.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPageEvent.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPageEvent.put("stayTime", new TableInfo.Column("stayTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPageEvent.put("pageType", new TableInfo.Column("pageType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTPageEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTPageEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTPageEvent = new TableInfo("t_page_event", _columnsTPageEvent, _foreignKeysTPageEvent, _indicesTPageEvent);
        // TableInfo.read loads the live table's columns, foreign keys and indices, and equals
        // compares all of them. An extra column, a changed type or a lost NOT NULL each fail
        // validation.
        final TableInfo _existingTPageEvent = TableInfo.read(_db, "t_page_event");
        if (! _infoTPageEvent.equals(_existingTPageEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "t_page_event(com.altavan.analytics.bean.PageEvent).\n"
                  + " Expected:\n" + _infoTPageEvent + "\n"
                  + " Found:\n" + _existingTPageEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsTLoginEvent = new HashMap<String, TableInfo.Column>(8);
        _columnsTLoginEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLoginEvent.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLoginEvent.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLoginEvent.put("device", new TableInfo.Column("device", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLoginEvent.put("upTime", new TableInfo.Column("upTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLoginEvent.put("success", new TableInfo.Column("success", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // userName and remarks are the only nullable columns in the schema, matching the TEXT
        // columns created without NOT NULL in t_login_event.
        _columnsTLoginEvent.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLoginEvent.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTLoginEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTLoginEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTLoginEvent = new TableInfo("t_login_event", _columnsTLoginEvent, _foreignKeysTLoginEvent, _indicesTLoginEvent);
        final TableInfo _existingTLoginEvent = TableInfo.read(_db, "t_login_event");
        if (! _infoTLoginEvent.equals(_existingTLoginEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "t_login_event(com.altavan.analytics.bean.LoginEvent).\n"
                  + " Expected:\n" + _infoTLoginEvent + "\n"
                  + " Found:\n" + _existingTLoginEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsTWorkTimeEvent = new HashMap<String, TableInfo.Column>(7);
        _columnsTWorkTimeEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTWorkTimeEvent.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTWorkTimeEvent.put("worksId", new TableInfo.Column("worksId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTWorkTimeEvent.put("uid", new TableInfo.Column("uid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTWorkTimeEvent.put("upTime", new TableInfo.Column("upTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTWorkTimeEvent.put("stay", new TableInfo.Column("stay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTWorkTimeEvent.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTWorkTimeEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTWorkTimeEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTWorkTimeEvent = new TableInfo("t_work_time_event", _columnsTWorkTimeEvent, _foreignKeysTWorkTimeEvent, _indicesTWorkTimeEvent);
        final TableInfo _existingTWorkTimeEvent = TableInfo.read(_db, "t_work_time_event");
        if (! _infoTWorkTimeEvent.equals(_existingTWorkTimeEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "t_work_time_event(com.altavan.analytics.bean.WorkTimeEvent).\n"
                  + " Expected:\n" + _infoTWorkTimeEvent + "\n"
                  + " Found:\n" + _existingTWorkTimeEvent);
        }
        // This is reached only when all three tables match; the null message means there is no
        // error.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c1600b21e2299fa650081dfbd3f6a534", "23d9b46415e10c06e854bb087c31f350");
    // Every create, upgrade and open of the named database file goes through the delegate above,
    // because its RoomOpenHelper is the only callback set here.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and the tracker watches
    // just the three named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "t_page_event","t_login_event","t_work_time_event");
  }

  @Override
  public void clearAllTables() {
    // Room throws here when this is called on the main thread, unless the builder allowed
    // main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three DELETEs share one transaction. If any of them throws, setTransactionSuccessful
      // is skipped and endTransaction rolls back all of them.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `t_page_event`");
      _db.execSQL("DELETE FROM `t_login_event`");
      _db.execSQL("DELETE FROM `t_work_time_event`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint copies the deletes from the write-ahead log into the main file
      // before VACUUM. The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller had an outer transaction open,
      // endTransaction above ended only the nested level, so VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // This maps each DAO interface to the converter classes its implementation needs.
    // LoginEventDAO_Impl and PageEventDAO_Impl both return empty lists.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PageEventDAO.class, PageEventDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(LoginEventDAO.class, LoginEventDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkTimeDAO.class, WorkTimeDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public PageEventDAO getPageEventDAO() {
    if (_pageEventDAO != null) {
      return _pageEventDAO;
    } else {
      // This is double-checked locking. The second null test inside the lock stops two threads
      // that both missed the fast path from each building a DAO.
      synchronized(this) {
        if(_pageEventDAO == null) {
          _pageEventDAO = new PageEventDAO_Impl(this);
        }
        return _pageEventDAO;
      }
    }
  }

  @Override
  public LoginEventDAO getLoginEventDAO() {
    // This uses the same lazy, double-checked creation as getPageEventDAO, for the login DAO.
    if (_loginEventDAO != null) {
      return _loginEventDAO;
    } else {
      synchronized(this) {
        if(_loginEventDAO == null) {
          _loginEventDAO = new LoginEventDAO_Impl(this);
        }
        return _loginEventDAO;
      }
    }
  }

  @Override
  public WorkTimeDAO getWorkTimeDAO() {
    // This uses the same lazy, double-checked creation as getPageEventDAO, for the work-time DAO.
    if (_workTimeDAO != null) {
      return _workTimeDAO;
    } else {
      synchronized(this) {
        if(_workTimeDAO == null) {
          _workTimeDAO = new WorkTimeDAO_Impl(this);
        }
        return _workTimeDAO;
      }
    }
  }
}
