/*
 * Builds the SQLite open helper for the movie-resource database and lazily creates its one DAO.
 * RoomOpenHelper calls the delegate to create tables on a new file, to compare moviesresource
 * against the expected schema after migration, and to record the opened database and start
 * invalidation tracking. The identity string given to the helper is the same one stored in
 * room_master_table when tables are created.
 */
package zmob.com.magnetman.data.local.resource;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class MoviesResourceDataBase_Impl extends MoviesResourceDataBase {
  private volatile MoviesResourceDao _moviesResourceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1 for this file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // urlhash is the primary key, so each hash is stored once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `moviesresource` (`urlhash` INTEGER NOT NULL, PRIMARY KEY(`urlhash`))");
        // room_master_table keeps the identity string in one fixed row, and INSERT OR REPLACE
        // overwrites it rather than adding a second row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"93b4acba1cf06d4c9e6c6d93c1d9d6fe\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the data table only, and leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `moviesresource`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The loop runs only when callbacks were registered, and it calls them in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and invalidation tracker are set up before user onOpen callbacks,
        // which can then query and observe straight away.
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
        final HashMap<String, TableInfo.Column> _columnsMoviesresource = new HashMap<String, TableInfo.Column>(1);
        // urlhash is expected as INTEGER, NOT NULL and at primary-key position 1, with no foreign
        // keys and no indices.
        _columnsMoviesresource.put("urlhash", new TableInfo.Column("urlhash", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMoviesresource = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMoviesresource = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMoviesresource = new TableInfo("moviesresource", _columnsMoviesresource, _foreignKeysMoviesresource, _indicesMoviesresource);
        final TableInfo _existingMoviesresource = TableInfo.read(_db, "moviesresource");
        // TableInfo.equals compares the whole description, so any schema difference after
        // migration stops the open with both layouts in the message.
        if (! _infoMoviesresource.equals(_existingMoviesresource)) {
          throw new IllegalStateException("Migration didn't properly handle moviesresource(zmob.com.magnetman.data.local.resource.MoviesResource).\n"
                  + " Expected:\n" + _infoMoviesresource + "\n"
                  + " Found:\n" + _existingMoviesresource);
        }
      }
    }, "93b4acba1cf06d4c9e6c6d93c1d9d6fe");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker covers only the moviesresource table.
    return new InvalidationTracker(this, "moviesresource");
  }

  @Override
  public MoviesResourceDao mMoviesResourceDao() {
    // Double-checked locking on a volatile field: concurrent first calls still build only one DAO,
    // and later calls return it without locking.
    if (_moviesResourceDao != null) {
      return _moviesResourceDao;
    } else {
      synchronized(this) {
        if(_moviesResourceDao == null) {
          _moviesResourceDao = new MoviesResourceDao_Impl(this);
        }
        return _moviesResourceDao;
      }
    }
  }
}
