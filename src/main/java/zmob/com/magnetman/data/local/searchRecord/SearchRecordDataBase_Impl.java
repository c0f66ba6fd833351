/*
 * Builds the SQLite open helper for the search-record database and lazily creates its one DAO.
 * RoomOpenHelper calls the delegate to create searchrecord and room_master_table on a new file, to
 * check the migrated searchrecord schema against the expected one, and on each open to keep the
 * database handle and start change tracking. The identity string passed to the helper is the same
 * one inserted into room_master_table.
 */
package zmob.com.magnetman.data.local.searchRecord;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class SearchRecordDataBase_Impl extends SearchRecordDataBase {
  private volatile SearchRecordDao _searchRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version number given to Delegate is 1.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // uid is autoGenerate: a NULL uid on insert gets the next id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `searchrecord` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `keyword` TEXT NOT NULL, `modeitydate` INTEGER NOT NULL)");
        // room_master_table holds one row with the identity string, and INSERT OR REPLACE keeps it
        // to that one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ee9fe1dfccaa350ccddc7f66600b7af4\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes searchrecord only, and room_master_table is kept.
        _db.execSQL("DROP TABLE IF EXISTS `searchrecord`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Registered callbacks run in list order, and nothing runs when none were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Handle and tracker are set up first, so onOpen callbacks can use the database and its
        // change tracking at once.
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
        final HashMap<String, TableInfo.Column> _columnsSearchrecord = new HashMap<String, TableInfo.Column>(3);
        // uid is expected as a nullable INTEGER at primary-key position 1, matching the
        // AUTOINCREMENT column, which carries no NOT NULL.
        _columnsSearchrecord.put("uid", new TableInfo.Column("uid", "INTEGER", false, 1));
        // keyword and modeitydate must be NOT NULL and take no part in the key.
        _columnsSearchrecord.put("keyword", new TableInfo.Column("keyword", "TEXT", true, 0));
        _columnsSearchrecord.put("modeitydate", new TableInfo.Column("modeitydate", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchrecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchrecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchrecord = new TableInfo("searchrecord", _columnsSearchrecord, _foreignKeysSearchrecord, _indicesSearchrecord);
        final TableInfo _existingSearchrecord = TableInfo.read(_db, "searchrecord");
        // If the live table differs from this description in any column, flag, key, foreign key or
        // index, opening fails with both layouts in the message.
        if (! _infoSearchrecord.equals(_existingSearchrecord)) {
          throw new IllegalStateException("Migration didn't properly handle searchrecord(zmob.com.magnetman.data.local.searchRecord.SearchRecord).\n"
                  + " Expected:\n" + _infoSearchrecord + "\n"
                  + " Found:\n" + _existingSearchrecord);
        }
      }
    }, "ee9fe1dfccaa350ccddc7f66600b7af4");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Change notifications cover the searchrecord table only.
    return new InvalidationTracker(this, "searchrecord");
  }

  @Override
  public SearchRecordDao mSearchRecordDao() {
    // The first read of the volatile field skips locking once the DAO exists, and the check under
    // the lock means racing first calls create only one instance.
    if (_searchRecordDao != null) {
      return _searchRecordDao;
    } else {
      synchronized(this) {
        if(_searchRecordDao == null) {
          _searchRecordDao = new SearchRecordDao_Impl(this);
        }
        return _searchRecordDao;
      }
    }
  }
}
