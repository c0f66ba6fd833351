/*
 * Keeps search history in the searchrecord table as rows of optional integer uid, keyword and long
 * timestamp. addSearchRecord and updateSearchRecord each run one prepared statement in a
 * transaction, and delAllSearchRecord empties the table with a pooled shared statement. getAll
 * lists records newest first, and getSearchRecordByKeyword returns the first exact keyword match
 * or null. keyword is not unique in the schema, so adding the same keyword twice stores two rows.
 */
package zmob.com.magnetman.data.local.searchRecord;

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
public class SearchRecordDao_Impl implements SearchRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSearchRecord;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSearchRecord;

  private final SharedSQLiteStatement __preparedStmtOfDelAllSearchRecord;

  public SearchRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchRecord = new EntityInsertionAdapter<SearchRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `searchrecord`(`uid`,`keyword`,`modeitydate`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchRecord value) {
        // A null uid is bound as NULL, so SQLite assigns the next id.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUid());
        }
        // A null keyword binds NULL, which the NOT NULL keyword column rejects, so the insert
        // aborts.
        if (value.getKeyword() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKeyword());
        }
        // modeitydate is a primitive long and is bound directly.
        stmt.bindLong(3, value.getModeitydate());
      }
    };
    this.__updateAdapterOfSearchRecord = new EntityDeletionOrUpdateAdapter<SearchRecord>(__db) {
      @Override
      public String createQuery() {
        // uid is both rewritten and used as the key, so the row whose uid equals the record's uid
        // takes the new keyword and timestamp.
        return "UPDATE OR ABORT `searchrecord` SET `uid` = ?,`keyword` = ?,`modeitydate` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchRecord value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUid());
        }
        if (value.getKeyword() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKeyword());
        }
        stmt.bindLong(3, value.getModeitydate());
        // With a null uid the WHERE slot gets NULL, and uid = NULL matches no row, so the update
        // changes nothing.
        if (value.getUid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getUid());
        }
      }
    };
    this.__preparedStmtOfDelAllSearchRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM searchrecord";
        return _query;
      }
    };
  }

  @Override
  public void addSearchRecord(SearchRecord record) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSearchRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSearchRecord(SearchRecord record) {
    __db.beginTransaction();
    try {
      // handle runs the update, and matching zero rows is not treated as an error.
      __updateAdapterOfSearchRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delAllSearchRecord() {
    // The shared statement is taken from its pool before the transaction and returned in finally
    // after the transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelAllSearchRecord.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelAllSearchRecord.release(_stmt);
    }
  }

  @Override
  public List<SearchRecord> getAll() {
    // Rows come newest first by modeitydate. Rows with equal timestamps have no fixed order among
    // themselves.
    final String _sql = "SELECT * FROM searchrecord ORDER BY modeitydate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfKeyword = _cursor.getColumnIndexOrThrow("keyword");
      final int _cursorIndexOfModeitydate = _cursor.getColumnIndexOrThrow("modeitydate");
      // The list is sized to the row count, and an empty table gives an empty list.
      final List<SearchRecord> _result = new ArrayList<SearchRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchRecord _item;
        final Integer _tmpUid;
        // uid is read as a nullable Integer, so a NULL column becomes null rather than 0.
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        }
        final String _tmpKeyword;
        _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        final long _tmpModeitydate;
        _tmpModeitydate = _cursor.getLong(_cursorIndexOfModeitydate);
        _item = new SearchRecord(_tmpUid,_tmpKeyword,_tmpModeitydate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SearchRecord getSearchRecordByKeyword(String keyword) {
    // = uses SQLite's default binary comparison, so matching is exact and case-sensitive. A null
    // keyword compares with NULL, matches nothing, and gives null.
    final String _sql = "SELECT * FROM searchrecord WHERE keyword = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfKeyword = _cursor.getColumnIndexOrThrow("keyword");
      final int _cursorIndexOfModeitydate = _cursor.getColumnIndexOrThrow("modeitydate");
      final SearchRecord _result;
      // Only the first matching row is read, and any later duplicates are ignored.
      if(_cursor.moveToFirst()) {
        final Integer _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        }
        final String _tmpKeyword;
        _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        final long _tmpModeitydate;
        _tmpModeitydate = _cursor.getLong(_cursorIndexOfModeitydate);
        _result = new SearchRecord(_tmpUid,_tmpKeyword,_tmpModeitydate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
