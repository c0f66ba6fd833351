/*
 * Keeps browsing history in the webhistory table as rows of uid, page url, page title and a long
 * modifyDate. The constructor builds the insert adapter, delete-by-uid adapter and update-by-uid
 * adapter, and each runs in its own transaction. Two pooled shared statements clear all rows or
 * trim the table to the newest 100. getAll reads at most those same 100 rows newest first, and
 * getWebWebHistoryByUrl returns the first row with an exact url or null. A caller can look up a
 * url, then update or add, then call clearOverSizeItem to keep the table at the size getAll shows.
 */
package zmob.com.magnetman.data.local.webHistory;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class WebHistoryDao_Impl implements WebHistoryDao {
  private final RoomDatabase __db;

  /**
   * Inserts with OR ABORT, so a constraint failure throws and the transaction in addWebHistory
   * rolls back.
   */
  private final EntityInsertionAdapter __insertionAdapterOfWebHistory;

  /**
   * Matches rows by uid alone.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfWebHistory;

  /**
   * Rewrites every column of the row whose uid matches.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfWebHistory;

  /**
   * The statement that empties the table is acquired from and released back to its pool on each
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWebHistory;

  /**
   * The statement that trims the table to the 100 newest rows is pooled in the same way.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearOverSizeItem;

  public WebHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWebHistory = new EntityInsertionAdapter<WebHistory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `webhistory`(`uid`,`website_url`,`website_title`,`modifyDate`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WebHistory value) {
        // A null uid is bound as NULL, so SQLite assigns the next id.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUid());
        }
        // A null url or title is bound as NULL rather than as an empty string.
        if (value.getWebsite_url() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWebsite_url());
        }
        if (value.getWebsite_title() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWebsite_title());
        }
        // modifyDate is a primitive long and is bound directly.
        stmt.bindLong(4, value.getModifyDate());
      }
    };
    this.__deletionAdapterOfWebHistory = new EntityDeletionOrUpdateAdapter<WebHistory>(__db) {
      @Override
      public String createQuery() {
        // Only the item's uid is used, so its other fields can be stale. A null uid binds NULL,
        // matches no row, and deletes nothing.
        return "DELETE FROM `webhistory` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WebHistory value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUid());
        }
      }
    };
    this.__updateAdapterOfWebHistory = new EntityDeletionOrUpdateAdapter<WebHistory>(__db) {
      @Override
      public String createQuery() {
        // Slot 5 repeats slot 1 as the key, so the row with the item's uid takes all of its new
        // values.
        return "UPDATE OR ABORT `webhistory` SET `uid` = ?,`website_url` = ?,`website_title` = ?,`modifyDate` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WebHistory value) {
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
        if (value.getWebsite_title() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWebsite_title());
        }
        stmt.bindLong(4, value.getModifyDate());
        // A null uid here makes uid = NULL, which matches nothing, so the update has no effect.
        if (value.getUid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getUid());
        }
      }
    };
    this.__preparedStmtOfDeleteAllWebHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM webhistory";
        return _query;
      }
    };
    this.__preparedStmtOfClearOverSizeItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps the 100 rows with the largest modifyDate and deletes the rest: with 130 rows, the
        // 30 oldest go, and with 100 or fewer nothing is deleted. Rows tied at the boundary have
        // no fixed order, so which of them survive is not determined.
        final String _query = "DELETE FROM webhistory where uid NOT IN (SELECT uid from webhistory ORDER BY modifyDate DESC LIMIT 100)";
        return _query;
      }
    };
  }

  @Override
  public void addWebHistory(WebHistory item) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfWebHistory.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWebHistory(WebHistory item) {
    __db.beginTransaction();
    try {
      // handle's count of deleted rows is not returned, so deleting a missing row passes silently.
      __deletionAdapterOfWebHistory.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateWebHistory(WebHistory item) {
    __db.beginTransaction();
    try {
      __updateAdapterOfWebHistory.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllWebHistory() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWebHistory.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllWebHistory.release(_stmt);
    }
  }

  @Override
  public void clearOverSizeItem() {
    // The trim runs as one statement inside a transaction, and the statement is released in
    // finally even if it throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearOverSizeItem.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearOverSizeItem.release(_stmt);
    }
  }

  @Override
  public WebHistory getWebWebHistoryByUrl(String url) {
    // Matching is exact, not prefix or LIKE. A null url compares with NULL, finds no row, and
    // returns null.
    final String _sql = "SELECT * FROM webhistory WHERE website_url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfWebsiteUrl = _cursor.getColumnIndexOrThrow("website_url");
      final int _cursorIndexOfWebsiteTitle = _cursor.getColumnIndexOrThrow("website_title");
      final int _cursorIndexOfModifyDate = _cursor.getColumnIndexOrThrow("modifyDate");
      final WebHistory _result;
      // Only the first row the cursor yields is read, and other rows with the same url are
      // ignored.
      if(_cursor.moveToFirst()) {
        final Integer _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        }
        final String _tmpWebsite_url;
        _tmpWebsite_url = _cursor.getString(_cursorIndexOfWebsiteUrl);
        final String _tmpWebsite_title;
        _tmpWebsite_title = _cursor.getString(_cursorIndexOfWebsiteTitle);
        final long _tmpModifyDate;
        _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
        _result = new WebHistory(_tmpUid,_tmpWebsite_url,_tmpWebsite_title,_tmpModifyDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WebHistory> getAll() {
    // The limit equals the trim size in clearOverSizeItem, so rows beyond the newest 100 never
    // show up here, whether or not a trim has run.
    final String _sql = "SELECT * FROM webhistory ORDER BY modifyDate DESC LIMIT 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfWebsiteUrl = _cursor.getColumnIndexOrThrow("website_url");
      final int _cursorIndexOfWebsiteTitle = _cursor.getColumnIndexOrThrow("website_title");
      final int _cursorIndexOfModifyDate = _cursor.getColumnIndexOrThrow("modifyDate");
      // Sized from the row count, and an empty table gives an empty list, never null.
      final List<WebHistory> _result = new ArrayList<WebHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WebHistory _item;
        final Integer _tmpUid;
        // A NULL uid maps to null rather than 0.
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        }
        final String _tmpWebsite_url;
        _tmpWebsite_url = _cursor.getString(_cursorIndexOfWebsiteUrl);
        final String _tmpWebsite_title;
        _tmpWebsite_title = _cursor.getString(_cursorIndexOfWebsiteTitle);
        final long _tmpModifyDate;
        _tmpModifyDate = _cursor.getLong(_cursorIndexOfModifyDate);
        _item = new WebHistory(_tmpUid,_tmpWebsite_url,_tmpWebsite_title,_tmpModifyDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
