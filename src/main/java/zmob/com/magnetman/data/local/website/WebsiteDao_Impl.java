/*
 * Implements the website DAO on a Room database, mapping Website objects to rows of the `website`
 * table and back. The constructor builds one adapter or shared statement per write operation. Each
 * write method runs its statement inside its own transaction and marks it successful only after
 * the statement returns, so a thrown exception leaves the change rolled back. Reads bind their
 * argument into a pooled query, resolve column indexes by name once, and rebuild Website objects
 * through the same WebsiteTypeConverter that the writes use.
 */
package zmob.com.magnetman.data.local.website;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class WebsiteDao_Impl implements WebsiteDao {
  // Database that all adapters, shared statements and queries in this class run against, and whose
  // transactions the write methods open and close.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfWebsite;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfWebsite;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfWebsite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteWebSiteBy;

  private final SharedSQLiteStatement __preparedStmtOfDelAllFavorite;

  // One converter instance shared by every bind and read, turning a WebsiteType into the integer
  // stored in `website_type` and back.
  private final WebsiteTypeConverter __websiteTypeConverter = new WebsiteTypeConverter();

  public WebsiteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWebsite = new EntityInsertionAdapter<Website>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes an insert whose uid already exists fail with an exception instead of
        // replacing the existing row.
        return "INSERT OR ABORT INTO `website`(`uid`,`website_url`,`website_image`,`website_title`,`website_type`,`modifyDate`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Website value) {
        // A null uid is bound as SQL NULL; because `uid` is declared INTEGER with PRIMARY
        // KEY(`uid`), SQLite then assigns a fresh row id.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUid());
        }
        // The table declares `website_url` and `website_title` NOT NULL, so binding null for
        // either makes the insert fail with a constraint error; only `website_image` accepts null.
        if (value.getWebsite_url() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWebsite_url());
        }
        if (value.getWebsite_image() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWebsite_image());
        }
        if (value.getWebsite_title() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getWebsite_title());
        }
        // Positions 5 and 6 are bound without null checks: the type goes through the converter and
        // the date is bound as a long.
        stmt.bindLong(5, __websiteTypeConverter.toInt(value.getWebsite_type()));
        stmt.bindLong(6, value.getModifyDate());
      }
    };
    this.__deletionAdapterOfWebsite = new EntityDeletionOrUpdateAdapter<Website>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by uid only; the other fields of the passed Website play no part.
        return "DELETE FROM `website` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Website value) {
        // With a null uid the WHERE clause compares against NULL, which matches no row, so nothing
        // is deleted.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUid());
        }
      }
    };
    this.__updateAdapterOfWebsite = new EntityDeletionOrUpdateAdapter<Website>(__db) {
      @Override
      public String createQuery() {
        // The SET list writes uid back with the same value that parameter 7 uses in the WHERE
        // clause, so the key never changes; a uid with no row updates nothing and raises no error.
        return "UPDATE OR ABORT `website` SET `uid` = ?,`website_url` = ?,`website_image` = ?,`website_title` = ?,`website_type` = ?,`modifyDate` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Website value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUid());
        }
        if (value.getWebsite_url() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWebsite_url());
        }
        if (value.getWebsite_image() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWebsite_image());
        }
        if (value.getWebsite_title() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getWebsite_title());
        }
        stmt.bindLong(5, __websiteTypeConverter.toInt(value.getWebsite_type()));
        stmt.bindLong(6, value.getModifyDate());
        // Parameter 7 is the WHERE uid; binding NULL here matches no row, so an entity without a
        // uid is never updated.
        if (value.getUid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getUid());
        }
      }
    };
    // Shared statements are compiled once and reused: acquire hands out the cached statement when
    // it is free, and release returns it for the next caller.
    this.__preparedStmtOfDeleteWebSiteBy = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM website WHERE website_url = ? AND website_type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelAllFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Compares against the literal 1 rather than a converter result, so only rows whose stored
        // type code is exactly 1 are removed.
        final String _query = "DELETE FROM website WHERE website_type = 1";
        return _query;
      }
    };
  }

  @Override
  public void addWebsite(Website website) {
    // Begin, mark successful, end in finally: if the insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWebsite.insert(website);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Website website) {
    __db.beginTransaction();
    try {
      // handle binds the entity's uid and runs the DELETE; a uid that matches no row completes
      // without error.
      __deletionAdapterOfWebsite.handle(website);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateWebsite(Website website) {
    __db.beginTransaction();
    try {
      // Same transaction pattern as addWebsite, so a constraint failure during the update leaves
      // the stored row as it was.
      __updateAdapterOfWebsite.handle(website);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWebSiteBy(String url, WebsiteType websiteType) {
    // The statement is acquired before the transaction starts and released only after it ends, in
    // the finally block, so it goes back for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWebSiteBy.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null url binds NULL, and `website_url = NULL` is never true in SQL, so the call then
      // deletes nothing.
      if (url == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, url);
      }
      _argIndex = 2;
      // Both conditions must hold for a row to go; for example, a url stored under two different
      // types loses only the row with the given type.
      _stmt.bindLong(_argIndex, __websiteTypeConverter.toInt(websiteType));
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteWebSiteBy.release(_stmt);
    }
  }

  @Override
  public void delAllFavorite() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelAllFavorite.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelAllFavorite.release(_stmt);
    }
  }

  @Override
  public List<Website> getAll(WebsiteType type) {
    // Runs outside any transaction; the query is borrowed from a pool with room for one argument
    // and handed back by release in the finally block.
    final String _sql = "SELECT * FROM website WHERE website_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, __websiteTypeConverter.toInt(type));
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow fails at once if the table lacks a column; indexes are resolved
      // once, so every row is then read by position.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfWebsiteUrl = _cursor.getColumnIndexOrThrow("website_url");
      final int _cursorIndexOfWebsiteImage = _cursor.getColumnIndexOrThrow("website_image");
      final int _cursorIndexOfWebsiteTitle = _cursor.getColumnIndexOrThrow("website_title");
      final int _cursorIndexOfWebsiteType = _cursor.getColumnIndexOrThrow("website_type");
      final int _cursorIndexOfModifyDate = _cursor.getColumnIndexOrThrow("modifyDate");
      // Capacity is the row count, and an empty result yields an empty list, never null.
      final List<Website> _result = new ArrayList<Website>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Website _item;
        final Integer _tmpUid;
        // isNull is checked first so a missing uid becomes null rather than whatever getInt
        // returns for a NULL column.
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        }
        final String _tmpWebsite_url;
        _tmpWebsite_url = _cursor.getString(_cursorIndexOfWebsiteUrl);
        final String _tmpWebsite_image;
        _tmpWebsite_image = _cursor.getString(_cursorIndexOfWebsiteImage);
        final String _tmpWebsite_title;
        _tmpWebsite_title = _cursor.getString(_cursorIndexOfWebsiteTitle);
        final WebsiteType _tmpWebsite_type;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfWebsiteType);
        // The stored integer is mapped back through the same converter used when binding, so reads
        // and writes agree on the type codes.
        _tmpWebsite_type = __websiteTypeConverter.toWebsiteType(_tmp_1);
        final long _tmpModifyDate;
        _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
        _item = new Website(_tmpUid,_tmpWebsite_url,_tmpWebsite_image,_tmpWebsite_title,_tmpWebsite_type,_tmpModifyDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor is closed and the query released even if reading a row throws, so the pooled query
      // is always returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Website getWebSiteByUrl(String url) {
    // `website_url` has no unique constraint, so several rows can match; only the first row the
    // cursor yields becomes the result.
    final String _sql = "SELECT * FROM website WHERE website_url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null url binds NULL, which equals nothing in SQL, so the method then returns null.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfWebsiteUrl = _cursor.getColumnIndexOrThrow("website_url");
      final int _cursorIndexOfWebsiteImage = _cursor.getColumnIndexOrThrow("website_image");
      final int _cursorIndexOfWebsiteTitle = _cursor.getColumnIndexOrThrow("website_title");
      final int _cursorIndexOfWebsiteType = _cursor.getColumnIndexOrThrow("website_type");
      final int _cursorIndexOfModifyDate = _cursor.getColumnIndexOrThrow("modifyDate");
      final Website _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        }
        final String _tmpWebsite_url;
        _tmpWebsite_url = _cursor.getString(_cursorIndexOfWebsiteUrl);
        final String _tmpWebsite_image;
        _tmpWebsite_image = _cursor.getString(_cursorIndexOfWebsiteImage);
        final String _tmpWebsite_title;
        _tmpWebsite_title = _cursor.getString(_cursorIndexOfWebsiteTitle);
        final WebsiteType _tmpWebsite_type;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWebsiteType);
        _tmpWebsite_type = __websiteTypeConverter.toWebsiteType(_tmp);
        final long _tmpModifyDate;
        _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
        _result = new Website(_tmpUid,_tmpWebsite_url,_tmpWebsite_image,_tmpWebsite_title,_tmpWebsite_type,_tmpModifyDate);
      } else {
        // No matching row gives null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
