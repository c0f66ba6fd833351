/*
 * Stores PlayRecord objects as rows of the playrecord table and reads them back, using the
 * RoomDatabase passed to the constructor. The constructor builds one insert adapter, a delete
 * adapter and an update adapter that both match on taskHash, and two reusable delete statements.
 * Each write method runs its adapter or statement inside its own transaction, which commits only
 * if no exception escapes. The two read methods bind arguments to a pooled query, walk the cursor
 * and rebuild PlayRecord objects. The shared TaskTypeConverter turns taskType into an int on write
 * and back into a TaskType on read.
 */
package zmob.com.magnetman.data.local.playRecord;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType;
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskTypeConverter;

@SuppressWarnings("unchecked")
public class PlayRecordDao_Impl implements PlayRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPlayRecord;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPlayRecord;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPlayRecord;

  /**
   * The insert and update binders and both readers share this one converter, so the int stored for
   * a TaskType and the TaskType read back go through the same instance.
   */
  private final TaskTypeConverter __taskTypeConverter = new TaskTypeConverter();

  /**
   * Reusable statement: acquire() hands out the compiled statement and release() must give it
   * back, which delPlayRecordByTaskHash does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelPlayRecordByTaskHash;

  private final SharedSQLiteStatement __preparedStmtOfDelAllPlayRecord;

  public PlayRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlayRecord = new EntityInsertionAdapter<PlayRecord>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes insert throw a constraint error when a row with the same taskHash
        // (the primary key) already exists, instead of replacing it; to change an existing row,
        // use updateRecord.
        return "INSERT OR ABORT INTO `playrecord`(`taskHash`,`title`,`taskType`,`LocalUrl`,`image`,`lastPlayTime`,`totalPlayTime`,`playFileIndex`,`modeitydate`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayRecord value) {
        stmt.bindLong(1, value.getTaskHash());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        // taskType is stored as the int from toInt; both read methods reverse it with toTaskType,
        // so the two conversions must stay inverse to each other.
        stmt.bindLong(3, __taskTypeConverter.toInt(value.getTaskType()));
        if (value.getLocalUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocalUrl());
        }
        if (value.getImage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImage());
        }
        stmt.bindLong(6, value.getLastPlayTime());
        stmt.bindLong(7, value.getTotalPlayTime());
        if (value.getPlayFileIndex() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getPlayFileIndex());
        }
        stmt.bindLong(9, value.getModeitydate());
      }
    };
    this.__deletionAdapterOfPlayRecord = new EntityDeletionOrUpdateAdapter<PlayRecord>(__db) {
      @Override
      public String createQuery() {
        // Matches on the primary key only, so deletePlayRecord removes the row whose taskHash
        // equals the given record's, whatever its other fields hold; with no such row nothing is
        // deleted.
        return "DELETE FROM `playrecord` WHERE `taskHash` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayRecord value) {
        stmt.bindLong(1, value.getTaskHash());
      }
    };
    this.__updateAdapterOfPlayRecord = new EntityDeletionOrUpdateAdapter<PlayRecord>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten from the record. The row is found by the record's own
        // taskHash, so a record with no matching row changes nothing.
        return "UPDATE OR ABORT `playrecord` SET `taskHash` = ?,`title` = ?,`taskType` = ?,`LocalUrl` = ?,`image` = ?,`lastPlayTime` = ?,`totalPlayTime` = ?,`playFileIndex` = ?,`modeitydate` = ? WHERE `taskHash` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlayRecord value) {
        stmt.bindLong(1, value.getTaskHash());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, __taskTypeConverter.toInt(value.getTaskType()));
        if (value.getLocalUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocalUrl());
        }
        if (value.getImage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImage());
        }
        stmt.bindLong(6, value.getLastPlayTime());
        stmt.bindLong(7, value.getTotalPlayTime());
        if (value.getPlayFileIndex() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getPlayFileIndex());
        }
        stmt.bindLong(9, value.getModeitydate());
        // Parameter 10 is the WHERE key and uses the same getter as parameter 1, so the primary
        // key is rewritten with its own value and never moves to another row.
        stmt.bindLong(10, value.getTaskHash());
      }
    };
    this.__preparedStmtOfDelPlayRecordByTaskHash = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM playrecord WHERE taskHash = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelAllPlayRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row in the table is deleted.
        String _query = "DELETE FROM playrecord ";
        return _query;
      }
    };
  }

  @Override
  public void addRecord(PlayRecord playRecord) {
    // setTransactionSuccessful is reached only if the insert returns normally; on an exception,
    // endTransaction in finally rolls the insert back and the exception still reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlayRecord.insert(playRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePlayRecord(PlayRecord playRecord) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPlayRecord.handle(playRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecord(PlayRecord playRecord) {
    __db.beginTransaction();
    try {
      __updateAdapterOfPlayRecord.handle(playRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delPlayRecordByTaskHash(int taskHash) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelPlayRecordByTaskHash.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The int taskHash is widened to long for bindLong; a hash with no row deletes nothing and
      // is not an error.
      _stmt.bindLong(_argIndex, taskHash);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelPlayRecordByTaskHash.release(_stmt);
    }
  }

  @Override
  public void delAllPlayRecord() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelAllPlayRecord.acquire();
    __db.beginTransaction();
    try {
      // Without bound arguments the same compiled statement can be run again after release without
      // rebinding.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelAllPlayRecord.release(_stmt);
    }
  }

  @Override
  public List<PlayRecord> getAll() {
    final String _sql = "SELECT * FROM playrecord";
    // Zero arguments are bound; the pooled query is released in finally together with the closed
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is looked up once by name before the loop; getColumnIndexOrThrow throws
      // if the table lacks one of these columns.
      final int _cursorIndexOfTaskHash = _cursor.getColumnIndexOrThrow("taskHash");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfTaskType = _cursor.getColumnIndexOrThrow("taskType");
      final int _cursorIndexOfLocalUrl = _cursor.getColumnIndexOrThrow("LocalUrl");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfLastPlayTime = _cursor.getColumnIndexOrThrow("lastPlayTime");
      final int _cursorIndexOfTotalPlayTime = _cursor.getColumnIndexOrThrow("totalPlayTime");
      final int _cursorIndexOfPlayFileIndex = _cursor.getColumnIndexOrThrow("playFileIndex");
      final int _cursorIndexOfModeitydate = _cursor.getColumnIndexOrThrow("modeitydate");
      // The list is presized to the cursor's row count; an empty table yields an empty list, never
      // null.
      final List<PlayRecord> _result = new ArrayList<PlayRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlayRecord _item;
        final int _tmpTaskHash;
        _tmpTaskHash = _cursor.getInt(_cursorIndexOfTaskHash);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final TaskType _tmpTaskType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTaskType);
        _tmpTaskType = __taskTypeConverter.toTaskType(_tmp);
        final String _tmpLocalUrl;
        _tmpLocalUrl = _cursor.getString(_cursorIndexOfLocalUrl);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final long _tmpLastPlayTime;
        _tmpLastPlayTime = _cursor.getLong(_cursorIndexOfLastPlayTime);
        final long _tmpTotalPlayTime;
        _tmpTotalPlayTime = _cursor.getLong(_cursorIndexOfTotalPlayTime);
        final Integer _tmpPlayFileIndex;
        // playFileIndex is the only integer column read as a nullable Integer; the isNull check
        // keeps a stored NULL from coming back as 0 through getInt.
        if (_cursor.isNull(_cursorIndexOfPlayFileIndex)) {
          _tmpPlayFileIndex = null;
        } else {
          _tmpPlayFileIndex = _cursor.getInt(_cursorIndexOfPlayFileIndex);
        }
        final long _tmpModeitydate;
        _tmpModeitydate = _cursor.getLong(_cursorIndexOfModeitydate);
        _item = new PlayRecord(_tmpTaskHash,_tmpTitle,_tmpTaskType,_tmpLocalUrl,_tmpImage,_tmpLastPlayTime,_tmpTotalPlayTime,_tmpPlayFileIndex,_tmpModeitydate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PlayRecord getPlayRecordByTaskItemHash(int taskHash, int playFileIndex) {
    // Both conditions must hold. A row whose playFileIndex is NULL never matches, because NULL = ?
    // is not true in SQL, even though the row exists for that taskHash.
    final String _sql = "SELECT * FROM playrecord WHERE taskHash = ? AND playFileIndex =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskHash);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playFileIndex);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTaskHash = _cursor.getColumnIndexOrThrow("taskHash");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfTaskType = _cursor.getColumnIndexOrThrow("taskType");
      final int _cursorIndexOfLocalUrl = _cursor.getColumnIndexOrThrow("LocalUrl");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfLastPlayTime = _cursor.getColumnIndexOrThrow("lastPlayTime");
      final int _cursorIndexOfTotalPlayTime = _cursor.getColumnIndexOrThrow("totalPlayTime");
      final int _cursorIndexOfPlayFileIndex = _cursor.getColumnIndexOrThrow("playFileIndex");
      final int _cursorIndexOfModeitydate = _cursor.getColumnIndexOrThrow("modeitydate");
      final PlayRecord _result;
      // Only the first row is read; taskHash is the primary key, so at most one row can match.
      // When nothing matches, the method returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        final int _tmpTaskHash;
        _tmpTaskHash = _cursor.getInt(_cursorIndexOfTaskHash);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final TaskType _tmpTaskType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTaskType);
        _tmpTaskType = __taskTypeConverter.toTaskType(_tmp);
        final String _tmpLocalUrl;
        _tmpLocalUrl = _cursor.getString(_cursorIndexOfLocalUrl);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final long _tmpLastPlayTime;
        _tmpLastPlayTime = _cursor.getLong(_cursorIndexOfLastPlayTime);
        final long _tmpTotalPlayTime;
        _tmpTotalPlayTime = _cursor.getLong(_cursorIndexOfTotalPlayTime);
        final Integer _tmpPlayFileIndex;
        if (_cursor.isNull(_cursorIndexOfPlayFileIndex)) {
          _tmpPlayFileIndex = null;
        } else {
          _tmpPlayFileIndex = _cursor.getInt(_cursorIndexOfPlayFileIndex);
        }
        final long _tmpModeitydate;
        _tmpModeitydate = _cursor.getLong(_cursorIndexOfModeitydate);
        _result = new PlayRecord(_tmpTaskHash,_tmpTitle,_tmpTaskType,_tmpLocalUrl,_tmpImage,_tmpLastPlayTime,_tmpTotalPlayTime,_tmpPlayFileIndex,_tmpModeitydate);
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
