/*
 * Runs the searchTips queries against the given RoomDatabase. Insert and delete use statements
 * built once in the constructor, and each runs inside a transaction. Reads acquire a pooled
 * RoomSQLiteQuery, map cursor rows into SearchTips, and close the cursor and release the query in
 * finally even when mapping throws. Dates pass through DateConverter in both directions, so the
 * stored createDate is whatever dateToTimestamp yields.
 */
package zmob.com.magnetman.data.local.autoCompelete;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public class SearchTipsDao_Impl implements SearchTipsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSearchTips;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * One converter serves both the insert binding and the row mapping in getWord.
   */
  private final DateConverter __dateConverter = new DateConverter();

  public SearchTipsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchTips = new EntityInsertionAdapter<SearchTips>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: a title already stored makes the insert throw.
        return "INSERT OR ABORT INTO `searchTips`(`title`,`createDate`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchTips value) {
        // A null title binds NULL, and the NOT NULL title column then rejects the row, so the
        // insert aborts.
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        final Long _tmp;
        // A null date converts to null and binds NULL, which the NOT NULL createDate column also
        // rejects.
        _tmp = __dateConverter.dateToTimestamp(value.getCreateDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM searchTips";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<SearchTips> users) {
    // All rows go in one transaction; one failing row rolls back the whole list.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSearchTips.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<SearchTips> getWord(String name) {
    // The bound name is wrapped in % on both sides, so "abc" matches "xabcy", and % or _ inside
    // name act as wildcards. Rows come oldest first. A null name makes the pattern NULL, which
    // matches nothing.
    final String _sql = "SELECT * FROM searchTips WHERE title LIKE '%' || ? || '%' ORDER BY createDate";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // The query runs outside any explicit transaction.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
      // No match gives an empty list, never null.
      final List<SearchTips> _result = new ArrayList<SearchTips>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchTips _item;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Date _tmpCreateDate;
        final Long _tmp;
        // A NULL column is passed to fromTimestamp as null rather than read as 0.
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _tmpCreateDate = __dateConverter.fromTimestamp(_tmp);
        _item = new SearchTips(_tmpTitle,_tmpCreateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getTipsCount() {
    // COUNT(title) skips NULL titles, and since title is NOT NULL it counts every row.
    final String _sql = "SELECT COUNT(title) FROM searchTips";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT returns one row even for an empty table, giving 0. The else branch covers a cursor
      // with no rows at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
