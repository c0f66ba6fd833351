/*
 * Defines the Room database that holds the single playrecord table at schema version 1.
 * createOpenHelper wires in a RoomOpenHelper delegate that creates, drops and checks that table,
 * and passes create and open events on to registered callbacks. The invalidation tracker watches
 * the same table. mPlayRecordDao lazily builds one PlayRecordDao_Impl bound to this database and
 * returns it on every later call.
 */
package zmob.com.magnetman.data.local.playRecord;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class PlayRecordDataBase_Impl extends PlayRecordDataBase {
  /**
   * volatile so that the unlocked read in mPlayRecordDao sees a fully built instance that another
   * thread created under the lock.
   */
  private volatile PlayRecordDao _playRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The string passed after the delegate must be
    // identical to the one createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // taskHash is the only primary key column. LocalUrl, image and playFileIndex are the only
        // columns allowed to be NULL, matching the null checks in the DAO's binders.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `playrecord` (`taskHash` INTEGER NOT NULL, `title` TEXT NOT NULL, `taskType` INTEGER NOT NULL, `LocalUrl` TEXT, `image` TEXT, `lastPlayTime` INTEGER NOT NULL, `totalPlayTime` INTEGER NOT NULL, `playFileIndex` INTEGER, `modeitydate` INTEGER NOT NULL, PRIMARY KEY(`taskHash`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3b8245fbb0f46f070f55779da0061915\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `playrecord`");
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
        // mDatabase is set before the invalidation tracker is set up and before any callback runs,
        // so both already see the open database.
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
        // Builds the expected schema column by column: name, declared type, not-null flag, and
        // primary-key position (1 for taskHash, 0 for the rest). It is then compared with the
        // table actually read from disk, and any difference throws with both descriptions.
        final HashMap<String, TableInfo.Column> _columnsPlayrecord = new HashMap<String, TableInfo.Column>(9);
        _columnsPlayrecord.put("taskHash", new TableInfo.Column("taskHash", "INTEGER", true, 1));
        _columnsPlayrecord.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsPlayrecord.put("taskType", new TableInfo.Column("taskType", "INTEGER", true, 0));
        _columnsPlayrecord.put("LocalUrl", new TableInfo.Column("LocalUrl", "TEXT", false, 0));
        _columnsPlayrecord.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsPlayrecord.put("lastPlayTime", new TableInfo.Column("lastPlayTime", "INTEGER", true, 0));
        _columnsPlayrecord.put("totalPlayTime", new TableInfo.Column("totalPlayTime", "INTEGER", true, 0));
        _columnsPlayrecord.put("playFileIndex", new TableInfo.Column("playFileIndex", "INTEGER", false, 0));
        _columnsPlayrecord.put("modeitydate", new TableInfo.Column("modeitydate", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayrecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayrecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayrecord = new TableInfo("playrecord", _columnsPlayrecord, _foreignKeysPlayrecord, _indicesPlayrecord);
        final TableInfo _existingPlayrecord = TableInfo.read(_db, "playrecord");
        if (! _infoPlayrecord.equals(_existingPlayrecord)) {
          throw new IllegalStateException("Migration didn't properly handle playrecord(zmob.com.magnetman.data.local.playRecord.PlayRecord).\n"
                  + " Expected:\n" + _infoPlayrecord + "\n"
                  + " Found:\n" + _existingPlayrecord);
        }
      }
    }, "3b8245fbb0f46f070f55779da0061915");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Tracks only playrecord, the one table this database creates.
    return new InvalidationTracker(this, "playrecord");
  }

  @Override
  public PlayRecordDao mPlayRecordDao() {
    if (_playRecordDao != null) {
      return _playRecordDao;
    } else {
      // The second null check inside the lock stops two threads that both saw null from each
      // creating a DAO, so every caller gets the same instance.
      synchronized(this) {
        if(_playRecordDao == null) {
          _playRecordDao = new PlayRecordDao_Impl(this);
        }
        return _playRecordDao;
      }
    }
  }
}
