/*
 * Builds the SQLite open helper for the search-tips database and hands out its one DAO.
 * RoomOpenHelper drives the delegate: createAllTables on a new file, validateMigration to compare
 * the live searchTips schema with the expected one, and onOpen to record the database and start
 * invalidation tracking. The identity string given to RoomOpenHelper is the same one written into
 * room_master_table, and the helper compares the two when it opens an existing file.
 */
package zmob.com.magnetman.data.local.autoCompelete;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class SearchTipsDataBase_Impl extends SearchTipsDataBase {
  private volatile SearchTipsDao _searchTipsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version this delegate describes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // title is the primary key; createDate holds the Date as epoch milliseconds (DateConverter).
        _db.execSQL("CREATE TABLE IF NOT EXISTS `searchTips` (`title` TEXT NOT NULL, `createDate` INTEGER NOT NULL, PRIMARY KEY(`title`))");
        // room_master_table holds the identity string in a single row. INSERT OR REPLACE keeps it
        // at one row if createAllTables runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5041252b878d90a95f9eca7d03cab4e6\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only searchTips is dropped, and room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `searchTips`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker initialised before user callbacks run, so
        // callbacks see an open, tracked database.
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
        final HashMap<String, TableInfo.Column> _columnsSearchTips = new HashMap<String, TableInfo.Column>(2);
        // The TableInfo.Column arguments are name, type, not-null flag and primary-key position:
        // title is NOT NULL and first in the key, and the 0 for createDate means it is not part of
        // the key.
        _columnsSearchTips.put("title", new TableInfo.Column("title", "TEXT", true, 1));
        _columnsSearchTips.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchTips = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchTips = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchTips = new TableInfo("searchTips", _columnsSearchTips, _foreignKeysSearchTips, _indicesSearchTips);
        final TableInfo _existingSearchTips = TableInfo.read(_db, "searchTips");
        // Any difference in columns, types, null flags, key positions, foreign keys or indices
        // throws, and the message carries both descriptions.
        if (! _infoSearchTips.equals(_existingSearchTips)) {
          throw new IllegalStateException("Migration didn't properly handle searchTips(zmob.com.magnetman.data.local.autoCompelete.SearchTips).\n"
                  + " Expected:\n" + _infoSearchTips + "\n"
                  + " Found:\n" + _existingSearchTips);
        }
      }
    }, "5041252b878d90a95f9eca7d03cab4e6");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only searchTips is watched for changes.
    return new InvalidationTracker(this, "searchTips");
  }

  @Override
  public SearchTipsDao mSearchTipsDao() {
    // The field is volatile and checked twice, once without the lock and again inside it, so
    // concurrent first calls still create only one DAO.
    if (_searchTipsDao != null) {
      return _searchTipsDao;
    } else {
      synchronized(this) {
        if(_searchTipsDao == null) {
          _searchTipsDao = new SearchTipsDao_Impl(this);
        }
        return _searchTipsDao;
      }
    }
  }
}
