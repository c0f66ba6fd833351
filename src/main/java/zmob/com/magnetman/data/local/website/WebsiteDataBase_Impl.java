/*
 * Supplies the Room database for the `website` table. It builds the open helper that creates,
 * drops, opens and validates the schema, an invalidation tracker that watches the table, and a
 * lazily created DAO. On open, the delegate stores the database and starts invalidation tracking
 * before notifying registered callbacks. After a migration it checks the actual table against the
 * expected column set and refuses to continue on any difference.
 */
package zmob.com.magnetman.data.local.website;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class WebsiteDataBase_Impl extends WebsiteDataBase {
  // volatile so that a DAO published by one thread is seen fully built by other threads in the
  // double-checked lookup below.
  private volatile WebsiteDao _websiteDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate receives schema version 2 and an identity hash; the same hash string is written
    // into room_master_table when tables are created, so a stored hash can be compared with this
    // one when the database is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `website` (`uid` INTEGER, `website_url` TEXT NOT NULL, `website_image` TEXT, `website_title` TEXT NOT NULL, `website_type` INTEGER NOT NULL, `modifyDate` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        // Alongside the entity table, a bookkeeping table holding the identity hash is created in
        // the same call.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"25e287d7e490b4e4dd9e498e3d7b5787\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only `website` is dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `website`");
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
        mDatabase = _db;
        // Tracking starts on the freshly opened database before any registered callback's onOpen
        // runs.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsWebsite = new HashMap<String, TableInfo.Column>(6);
        // Each Column gives name, SQL type, whether it is NOT NULL, and its position in the
        // primary key; only uid has a nonzero position, 1, matching PRIMARY KEY(`uid`).
        _columnsWebsite.put("uid", new TableInfo.Column("uid", "INTEGER", false, 1));
        _columnsWebsite.put("website_url", new TableInfo.Column("website_url", "TEXT", true, 0));
        _columnsWebsite.put("website_image", new TableInfo.Column("website_image", "TEXT", false, 0));
        _columnsWebsite.put("website_title", new TableInfo.Column("website_title", "TEXT", true, 0));
        _columnsWebsite.put("website_type", new TableInfo.Column("website_type", "INTEGER", true, 0));
        _columnsWebsite.put("modifyDate", new TableInfo.Column("modifyDate", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWebsite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWebsite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWebsite = new TableInfo("website", _columnsWebsite, _foreignKeysWebsite, _indicesWebsite);
        final TableInfo _existingWebsite = TableInfo.read(_db, "website");
        // Any difference in columns, types, nullability, foreign keys or indices throws, with both
        // schemas in the message, so a database whose table differs from the entity is not used.
        if (! _infoWebsite.equals(_existingWebsite)) {
          throw new IllegalStateException("Migration didn't properly handle website(zmob.com.magnetman.data.local.website.Website).\n"
                  + " Expected:\n" + _infoWebsite + "\n"
                  + " Found:\n" + _existingWebsite);
        }
      }
    }, "25e287d7e490b4e4dd9e498e3d7b5787");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names the only table observed for change notifications.
    return new InvalidationTracker(this, "website");
  }

  @Override
  public WebsiteDao mWebsiteDao() {
    // Fast path without locking once the DAO exists; the second null check inside synchronized
    // keeps two racing threads from each building one.
    if (_websiteDao != null) {
      return _websiteDao;
    } else {
      synchronized(this) {
        if(_websiteDao == null) {
          _websiteDao = new WebsiteDao_Impl(this);
        }
        return _websiteDao;
      }
    }
  }
}
