/*
 * Room database with a single table, webhistory, at schema version 1. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates the tables on first open, drops them, and checks the
 * schema after a migration. On each open, the delegate hands the database to the invalidation
 * tracker and then runs the registered callbacks. mWebHistoryDao creates one DAO lazily and shares
 * it across threads.
 */
package zmob.com.magnetman.data.local.webHistory;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class WebHistoryDataBase_Impl extends WebHistoryDataBase {
  /**
   * volatile lets the unlocked read in mWebHistoryDao see a fully constructed DAO that another
   * thread published.
   */
  private volatile WebHistoryDao _webHistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper checks the opened file against the version 1 passed to the delegate and the
    // hash passed after it. That hash must match the one written in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // uid is autoGenerate: a NULL uid on insert gets the next id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `webhistory` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `website_url` TEXT NOT NULL, `website_title` TEXT NOT NULL, `modifyDate` INTEGER NOT NULL)");
        // The master table holds the identity hash in one fixed row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites that row, so running this again still leaves a single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4bd598b09ce5dd02f826dccaa34d4194\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only webhistory is dropped; room_master_table stays in place.
        _db.execSQL("DROP TABLE IF EXISTS `webhistory`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were added, so the loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and change tracking on webhistory starts before any callback
        // runs, so callbacks get an already wired database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The expected schema is rebuilt column by column. The boolean is NOT NULL and the number
        // is the primary-key position: 1 for uid, 0 for the others.
        final HashMap<String, TableInfo.Column> _columnsWebhistory = new HashMap<String, TableInfo.Column>(4);
        _columnsWebhistory.put("uid", new TableInfo.Column("uid", "INTEGER", false, 1));
        _columnsWebhistory.put("website_url", new TableInfo.Column("website_url", "TEXT", true, 0));
        _columnsWebhistory.put("website_title", new TableInfo.Column("website_title", "TEXT", true, 0));
        _columnsWebhistory.put("modifyDate", new TableInfo.Column("modifyDate", "INTEGER", true, 0));
        // Empty foreign-key and index sets mean the existing table must have neither.
        final HashSet<TableInfo.ForeignKey> _foreignKeysWebhistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWebhistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWebhistory = new TableInfo("webhistory", _columnsWebhistory, _foreignKeysWebhistory, _indicesWebhistory);
        final TableInfo _existingWebhistory = TableInfo.read(_db, "webhistory");
        // Any difference throws and names both schemas, for example a migration that left
        // website_url nullable.
        if (! _infoWebhistory.equals(_existingWebhistory)) {
          throw new IllegalStateException("Migration didn't properly handle webhistory(zmob.com.magnetman.data.local.webHistory.WebHistory).\n"
                  + " Expected:\n" + _infoWebhistory + "\n"
                  + " Found:\n" + _existingWebhistory);
        }
      }
    }, "4bd598b09ce5dd02f826dccaa34d4194");
    // The file name and context come from configuration, and the builder's factory picks the
    // concrete helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only webhistory is observed for changes.
    return new InvalidationTracker(this, "webhistory");
  }

  @Override
  public WebHistoryDao mWebHistoryDao() {
    // Double-checked locking: the first caller builds the DAO under the lock and later callers
    // return it without locking.
    if (_webHistoryDao != null) {
      return _webHistoryDao;
    } else {
      synchronized(this) {
        if(_webHistoryDao == null) {
          _webHistoryDao = new WebHistoryDao_Impl(this);
        }
        return _webHistoryDao;
      }
    }
  }
}
