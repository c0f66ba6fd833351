/*
 * Builds and opens the SQLite database behind TaskItemDataBase at schema version 1, and hands out
 * its DAO. createOpenHelper pairs a RoomOpenHelper delegate with an open helper from the
 * configured factory. The delegate creates the taskItem table on first run, drops it when Room
 * recreates the schema, and checks the table's shape after a migration. The invalidation tracker
 * watches taskItem, and mTaskItemDao lazily creates one TaskItemDao_Impl that all callers share.
 */
package zmob.com.magnetman.data.local.downloadtaskItem;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class TaskItemDataBase_Impl extends TaskItemDataBase {
  /**
   * volatile so that a DAO published inside the synchronized block is seen fully built by threads
   * taking the unsynchronized fast path in mTaskItemDao.
   */
  private volatile TaskItemDao _taskItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate receives version 1 and, further down, the identity hash. That hash must equal
    // the one written into room_master_table, because Room compares the two on open to detect a
    // schema that does not match this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must agree with the expected columns in
        // validateMigration, or a migrated database fails that check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `taskItem` (`hash` INTEGER NOT NULL, `taskID` INTEGER, `taskOriginUrl` TEXT NOT NULL, `taskType` INTEGER NOT NULL, `taskStatus` INTEGER NOT NULL, `taskErrorCode` INTEGER NOT NULL, `taskName` TEXT NOT NULL, `taskLocalPath` TEXT NOT NULL, `taskDowenloadedSize` INTEGER NOT NULL, `taskTotalSize` INTEGER NOT NULL, `taskDownloadSpeed` INTEGER NOT NULL, `taskAddDate` INTEGER NOT NULL, `taskLastModifityDate` INTEGER NOT NULL, `taskCompeleteDate` INTEGER NOT NULL, `downloadProgress` INTEGER NOT NULL, `videoThumb` TEXT, `btdelectedIndexArray` TEXT, `sendtoServer` INTEGER NOT NULL, PRIMARY KEY(`hash`))");
        // Room's bookkeeping table holds the schema identity hash that is checked on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"457d9c1daf77cdf9ae474d1290ba5f7b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped here.
        _db.execSQL("DROP TABLE IF EXISTS `taskItem`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before the
        // registered callbacks run, so both work on the database just opened.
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
        // Expected shape of taskItem. Each entry gives the column type, whether it is NOT NULL,
        // and its primary-key position, where hash is position 1 and 0 means not part of the key.
        final HashMap<String, TableInfo.Column> _columnsTaskItem = new HashMap<String, TableInfo.Column>(18);
        _columnsTaskItem.put("hash", new TableInfo.Column("hash", "INTEGER", true, 1));
        _columnsTaskItem.put("taskID", new TableInfo.Column("taskID", "INTEGER", false, 0));
        _columnsTaskItem.put("taskOriginUrl", new TableInfo.Column("taskOriginUrl", "TEXT", true, 0));
        _columnsTaskItem.put("taskType", new TableInfo.Column("taskType", "INTEGER", true, 0));
        _columnsTaskItem.put("taskStatus", new TableInfo.Column("taskStatus", "INTEGER", true, 0));
        _columnsTaskItem.put("taskErrorCode", new TableInfo.Column("taskErrorCode", "INTEGER", true, 0));
        _columnsTaskItem.put("taskName", new TableInfo.Column("taskName", "TEXT", true, 0));
        _columnsTaskItem.put("taskLocalPath", new TableInfo.Column("taskLocalPath", "TEXT", true, 0));
        _columnsTaskItem.put("taskDowenloadedSize", new TableInfo.Column("taskDowenloadedSize", "INTEGER", true, 0));
        _columnsTaskItem.put("taskTotalSize", new TableInfo.Column("taskTotalSize", "INTEGER", true, 0));
        _columnsTaskItem.put("taskDownloadSpeed", new TableInfo.Column("taskDownloadSpeed", "INTEGER", true, 0));
        _columnsTaskItem.put("taskAddDate", new TableInfo.Column("taskAddDate", "INTEGER", true, 0));
        _columnsTaskItem.put("taskLastModifityDate", new TableInfo.Column("taskLastModifityDate", "INTEGER", true, 0));
        _columnsTaskItem.put("taskCompeleteDate", new TableInfo.Column("taskCompeleteDate", "INTEGER", true, 0));
        _columnsTaskItem.put("downloadProgress", new TableInfo.Column("downloadProgress", "INTEGER", true, 0));
        _columnsTaskItem.put("videoThumb", new TableInfo.Column("videoThumb", "TEXT", false, 0));
        _columnsTaskItem.put("btdelectedIndexArray", new TableInfo.Column("btdelectedIndexArray", "TEXT", false, 0));
        _columnsTaskItem.put("sendtoServer", new TableInfo.Column("sendtoServer", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskItem = new TableInfo("taskItem", _columnsTaskItem, _foreignKeysTaskItem, _indicesTaskItem);
        // The live table is read back and compared with the expected TableInfo; any difference in
        // columns, foreign keys or indices throws IllegalStateException, and the message shows
        // both versions.
        final TableInfo _existingTaskItem = TableInfo.read(_db, "taskItem");
        if (! _infoTaskItem.equals(_existingTaskItem)) {
          throw new IllegalStateException("Migration didn't properly handle taskItem(zmob.com.magnetman.data.local.downloadtaskItem.TaskItem).\n"
                  + " Expected:\n" + _infoTaskItem + "\n"
                  + " Found:\n" + _existingTaskItem);
        }
      }
    }, "457d9c1daf77cdf9ae474d1290ba5f7b");
    // The database file name comes from the configuration; the callback built above drives
    // creation, opening and migration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only taskItem is observed for changes.
    return new InvalidationTracker(this, "taskItem");
  }

  @Override
  public TaskItemDao mTaskItemDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock. Inside the lock
    // the null check repeats, so two threads racing here still create a single instance.
    if (_taskItemDao != null) {
      return _taskItemDao;
    } else {
      synchronized(this) {
        if(_taskItemDao == null) {
          _taskItemDao = new TaskItemDao_Impl(this);
        }
        return _taskItemDao;
      }
    }
  }
}
