/*
 * Persists TaskItem rows in the SQLite table taskItem through Room, keyed by the integer hash
 * column. The constructor builds four statement objects up front: an insert, a delete by hash, a
 * full-row update, and a reusable DELETE filtered by status. The four write methods each wrap one
 * of these in a transaction, so a failure rolls the write back. Reads run SELECT * and rebuild
 * TaskItem objects column by column. Both paths share the two converters that turn taskType and
 * taskStatus into integers and back, and both store sendtoServer as 1 or 0.
 */
package zmob.com.magnetman.data.local.downloadtaskItem;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus;
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatusConverter;
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType;
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskTypeConverter;

@SuppressWarnings("unchecked")
public class TaskItemDao_Impl implements TaskItemDao {
  /**
   * Database that every statement and query runs against; it also opens, commits and closes the
   * transactions used by the write methods.
   */
  private final RoomDatabase __db;

  /**
   * Binds a TaskItem into the 18-placeholder INSERT; only addTask uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTaskItem;

  /**
   * Binds only the hash into a DELETE, so delete matches the row by primary key and ignores every
   * other field of the item passed in.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTaskItem;

  /**
   * Binds all 18 columns, then binds the hash a second time for the WHERE clause; only updateTask
   * uses it.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTaskItem;

  /**
   * One compiled DELETE reused across deleteAll calls; acquire hands out the statement and release
   * returns it, so each acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * The converters hold the only enum-to-integer mapping for taskType and taskStatus. Writes call
   * toInt and reads call toTaskType or toTaskStatus, so changing either mapping changes how rows
   * already on disk read back.
   */
  private final TaskTypeConverter __taskTypeConverter = new TaskTypeConverter();

  private final TaskStatusConverter __taskStatusConverter = new TaskStatusConverter();

  /**
   * Builds every adapter against the same database up front; none of them touches the database
   * until a method runs it.
   */
  public TaskItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskItem = new EntityInsertionAdapter<TaskItem>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the placeholder indexes used in bind. OR ABORT makes inserting a
        // hash that already exists fail with a constraint error instead of replacing the row.
        return "INSERT OR ABORT INTO `taskItem`(`hash`,`taskID`,`taskOriginUrl`,`taskType`,`taskStatus`,`taskErrorCode`,`taskName`,`taskLocalPath`,`taskDowenloadedSize`,`taskTotalSize`,`taskDownloadSpeed`,`taskAddDate`,`taskLastModifityDate`,`taskCompeleteDate`,`downloadProgress`,`videoThumb`,`btdelectedIndexArray`,`sendtoServer`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskItem value) {
        // Indexes start at 1 and follow the column list above, so hash goes to 1 and sendtoServer
        // to 18. Adding a column means changing both the query text and these indexes.
        stmt.bindLong(1, value.getHash());
        // Nullable object fields are bound as SQL NULL explicitly. The table allows NULL for
        // taskID, but it declares taskOriginUrl, taskName and taskLocalPath NOT NULL, so a null in
        // any of those three makes the statement fail.
        if (value.getTaskID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getTaskID());
        }
        if (value.getTaskOriginUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTaskOriginUrl());
        }
        // Enums are stored as the integers the shared converters produce.
        stmt.bindLong(4, __taskTypeConverter.toInt(value.getTaskType()));
        stmt.bindLong(5, __taskStatusConverter.toInt(value.getTaskStatus()));
        stmt.bindLong(6, value.getTaskErrorCode());
        if (value.getTaskName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTaskName());
        }
        if (value.getTaskLocalPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTaskLocalPath());
        }
        stmt.bindLong(9, value.getTaskDowenloadedSize());
        stmt.bindLong(10, value.getTaskTotalSize());
        stmt.bindLong(11, value.getTaskDownloadSpeed());
        stmt.bindLong(12, value.getTaskAddDate());
        stmt.bindLong(13, value.getTaskLastModifityDate());
        stmt.bindLong(14, value.getTaskCompeleteDate());
        stmt.bindLong(15, value.getDownloadProgress());
        if (value.getVideoThumb() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getVideoThumb());
        }
        if (value.getBtdelectedIndexArray() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getBtdelectedIndexArray());
        }
        final int _tmp;
        // SQLite has no boolean column, so true is stored as 1 and false as 0; getAll and
        // getTaskByHash read any nonzero value back as true.
        _tmp = value.getSendtoServer() ? 1 : 0;
        stmt.bindLong(18, _tmp);
      }
    };
    this.__deletionAdapterOfTaskItem = new EntityDeletionOrUpdateAdapter<TaskItem>(__db) {
      @Override
      public String createQuery() {
        // Only the hash is used; an item whose hash matches no row deletes nothing and raises no
        // error.
        return "DELETE FROM `taskItem` WHERE `hash` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskItem value) {
        stmt.bindLong(1, value.getHash());
      }
    };
    this.__updateAdapterOfTaskItem = new EntityDeletionOrUpdateAdapter<TaskItem>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column, hash included, on the row whose hash equals the item's own hash.
        // Placeholders 1 to 18 mirror the insert bindings and 19 feeds the WHERE clause. If no row
        // has that hash, nothing changes.
        return "UPDATE OR ABORT `taskItem` SET `hash` = ?,`taskID` = ?,`taskOriginUrl` = ?,`taskType` = ?,`taskStatus` = ?,`taskErrorCode` = ?,`taskName` = ?,`taskLocalPath` = ?,`taskDowenloadedSize` = ?,`taskTotalSize` = ?,`taskDownloadSpeed` = ?,`taskAddDate` = ?,`taskLastModifityDate` = ?,`taskCompeleteDate` = ?,`downloadProgress` = ?,`videoThumb` = ?,`btdelectedIndexArray` = ?,`sendtoServer` = ? WHERE `hash` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskItem value) {
        stmt.bindLong(1, value.getHash());
        if (value.getTaskID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getTaskID());
        }
        if (value.getTaskOriginUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTaskOriginUrl());
        }
        stmt.bindLong(4, __taskTypeConverter.toInt(value.getTaskType()));
        stmt.bindLong(5, __taskStatusConverter.toInt(value.getTaskStatus()));
        stmt.bindLong(6, value.getTaskErrorCode());
        if (value.getTaskName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTaskName());
        }
        if (value.getTaskLocalPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTaskLocalPath());
        }
        stmt.bindLong(9, value.getTaskDowenloadedSize());
        stmt.bindLong(10, value.getTaskTotalSize());
        stmt.bindLong(11, value.getTaskDownloadSpeed());
        stmt.bindLong(12, value.getTaskAddDate());
        stmt.bindLong(13, value.getTaskLastModifityDate());
        stmt.bindLong(14, value.getTaskCompeleteDate());
        stmt.bindLong(15, value.getDownloadProgress());
        if (value.getVideoThumb() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getVideoThumb());
        }
        if (value.getBtdelectedIndexArray() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getBtdelectedIndexArray());
        }
        final int _tmp;
        _tmp = value.getSendtoServer() ? 1 : 0;
        stmt.bindLong(18, _tmp);
        // The WHERE placeholder gets the same hash bound at index 1, so setting hash never moves
        // the row to a different key.
        stmt.bindLong(19, value.getHash());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only rows whose taskStatus equals the bound integer; rows in any other status
        // stay.
        final String _query = "DELETE FROM taskItem WHERE taskStatus = ?";
        return _query;
      }
    };
  }

  @Override
  public void addTask(TaskItem taskItem) {
    // The insert runs inside a transaction. If it throws, setTransactionSuccessful is skipped and
    // endTransaction in finally rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskItem.insert(taskItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(TaskItem task) {
    __db.beginTransaction();
    try {
      // handle binds the hash and executes the DELETE; commit and rollback follow the same pattern
      // as addTask.
      __deletionAdapterOfTaskItem.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTask(TaskItem task) {
    __db.beginTransaction();
    try {
      // Same transaction pattern as addTask; an item whose hash is absent from the table leaves
      // the table unchanged.
      __updateAdapterOfTaskItem.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(TaskStatus taskStatus) {
    // The statement is acquired before the transaction begins and released in finally after it
    // ends, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The status goes through the same converter used on insert, so a row matches only if it was
      // written with that exact enum value.
      _stmt.bindLong(_argIndex, __taskStatusConverter.toInt(taskStatus));
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction lets the next deleteAll reuse the compiled statement.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<TaskItem> getAll() {
    // Runs outside any explicit transaction and has no placeholders, hence the argument count of 0
    // passed to acquire.
    final String _sql = "SELECT * FROM taskItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // IllegalArgumentException instead of reading the wrong field.
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final int _cursorIndexOfTaskID = _cursor.getColumnIndexOrThrow("taskID");
      final int _cursorIndexOfTaskOriginUrl = _cursor.getColumnIndexOrThrow("taskOriginUrl");
      final int _cursorIndexOfTaskType = _cursor.getColumnIndexOrThrow("taskType");
      final int _cursorIndexOfTaskStatus = _cursor.getColumnIndexOrThrow("taskStatus");
      final int _cursorIndexOfTaskErrorCode = _cursor.getColumnIndexOrThrow("taskErrorCode");
      final int _cursorIndexOfTaskName = _cursor.getColumnIndexOrThrow("taskName");
      final int _cursorIndexOfTaskLocalPath = _cursor.getColumnIndexOrThrow("taskLocalPath");
      final int _cursorIndexOfTaskDowenloadedSize = _cursor.getColumnIndexOrThrow("taskDowenloadedSize");
      final int _cursorIndexOfTaskTotalSize = _cursor.getColumnIndexOrThrow("taskTotalSize");
      final int _cursorIndexOfTaskDownloadSpeed = _cursor.getColumnIndexOrThrow("taskDownloadSpeed");
      final int _cursorIndexOfTaskAddDate = _cursor.getColumnIndexOrThrow("taskAddDate");
      final int _cursorIndexOfTaskLastModifityDate = _cursor.getColumnIndexOrThrow("taskLastModifityDate");
      final int _cursorIndexOfTaskCompeleteDate = _cursor.getColumnIndexOrThrow("taskCompeleteDate");
      final int _cursorIndexOfDownloadProgress = _cursor.getColumnIndexOrThrow("downloadProgress");
      final int _cursorIndexOfVideoThumb = _cursor.getColumnIndexOrThrow("videoThumb");
      final int _cursorIndexOfBtdelectedIndexArray = _cursor.getColumnIndexOrThrow("btdelectedIndexArray");
      final int _cursorIndexOfSendtoServer = _cursor.getColumnIndexOrThrow("sendtoServer");
      // The list is sized from the row count; an empty table yields an empty list, never null.
      final List<TaskItem> _result = new ArrayList<TaskItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskItem _item;
        final int _tmpHash;
        _tmpHash = _cursor.getInt(_cursorIndexOfHash);
        final Long _tmpTaskID;
        // taskID maps to a nullable Long, so NULL is checked first; getLong on a NULL column would
        // give 0 instead.
        if (_cursor.isNull(_cursorIndexOfTaskID)) {
          _tmpTaskID = null;
        } else {
          _tmpTaskID = _cursor.getLong(_cursorIndexOfTaskID);
        }
        final String _tmpTaskOriginUrl;
        // Columns declared NOT NULL are read directly, with no isNull check.
        _tmpTaskOriginUrl = _cursor.getString(_cursorIndexOfTaskOriginUrl);
        final TaskType _tmpTaskType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTaskType);
        // The stored integer is turned back into the enum by the same converter that produced it
        // on write.
        _tmpTaskType = __taskTypeConverter.toTaskType(_tmp);
        final TaskStatus _tmpTaskStatus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTaskStatus);
        _tmpTaskStatus = __taskStatusConverter.toTaskStatus(_tmp_1);
        final int _tmpTaskErrorCode;
        _tmpTaskErrorCode = _cursor.getInt(_cursorIndexOfTaskErrorCode);
        final String _tmpTaskName;
        _tmpTaskName = _cursor.getString(_cursorIndexOfTaskName);
        final String _tmpTaskLocalPath;
        _tmpTaskLocalPath = _cursor.getString(_cursorIndexOfTaskLocalPath);
        final long _tmpTaskDowenloadedSize;
        _tmpTaskDowenloadedSize = _cursor.getLong(_cursorIndexOfTaskDowenloadedSize);
        final long _tmpTaskTotalSize;
        _tmpTaskTotalSize = _cursor.getLong(_cursorIndexOfTaskTotalSize);
        final long _tmpTaskDownloadSpeed;
        _tmpTaskDownloadSpeed = _cursor.getLong(_cursorIndexOfTaskDownloadSpeed);
        final long _tmpTaskAddDate;
        _tmpTaskAddDate = _cursor.getLong(_cursorIndexOfTaskAddDate);
        final long _tmpTaskLastModifityDate;
        _tmpTaskLastModifityDate = _cursor.getLong(_cursorIndexOfTaskLastModifityDate);
        final long _tmpTaskCompeleteDate;
        _tmpTaskCompeleteDate = _cursor.getLong(_cursorIndexOfTaskCompeleteDate);
        final int _tmpDownloadProgress;
        _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
        final String _tmpVideoThumb;
        if (_cursor.isNull(_cursorIndexOfVideoThumb)) {
          _tmpVideoThumb = null;
        } else {
          _tmpVideoThumb = _cursor.getString(_cursorIndexOfVideoThumb);
        }
        final String _tmpBtdelectedIndexArray;
        if (_cursor.isNull(_cursorIndexOfBtdelectedIndexArray)) {
          _tmpBtdelectedIndexArray = null;
        } else {
          _tmpBtdelectedIndexArray = _cursor.getString(_cursorIndexOfBtdelectedIndexArray);
        }
        final boolean _tmpSendtoServer;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSendtoServer);
        // Any nonzero stored value becomes true, matching the 1 or 0 that the adapters write.
        _tmpSendtoServer = _tmp_2 != 0;
        // Arguments must follow the order of TaskItem's 18-parameter constructor. Several
        // neighbouring fields share the type long, so swapping two of them would still compile but
        // would load the wrong values.
        _item = new TaskItem(_tmpHash,_tmpTaskID,_tmpTaskOriginUrl,_tmpTaskType,_tmpTaskStatus,_tmpTaskErrorCode,_tmpTaskName,_tmpTaskLocalPath,_tmpTaskDowenloadedSize,_tmpTaskTotalSize,_tmpTaskDownloadSpeed,_tmpTaskAddDate,_tmpTaskLastModifityDate,_tmpTaskCompeleteDate,_tmpDownloadProgress,_tmpVideoThumb,_tmpBtdelectedIndexArray,_tmpSendtoServer);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally, so both happen even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TaskItem getTaskByHash(int hash) {
    // hash is the primary key, so this matches at most one row.
    final String _sql = "SELECT * FROM taskItem WHERE hash = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int hash is widened to long and bound to the single placeholder.
    _statement.bindLong(_argIndex, hash);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final int _cursorIndexOfTaskID = _cursor.getColumnIndexOrThrow("taskID");
      final int _cursorIndexOfTaskOriginUrl = _cursor.getColumnIndexOrThrow("taskOriginUrl");
      final int _cursorIndexOfTaskType = _cursor.getColumnIndexOrThrow("taskType");
      final int _cursorIndexOfTaskStatus = _cursor.getColumnIndexOrThrow("taskStatus");
      final int _cursorIndexOfTaskErrorCode = _cursor.getColumnIndexOrThrow("taskErrorCode");
      final int _cursorIndexOfTaskName = _cursor.getColumnIndexOrThrow("taskName");
      final int _cursorIndexOfTaskLocalPath = _cursor.getColumnIndexOrThrow("taskLocalPath");
      final int _cursorIndexOfTaskDowenloadedSize = _cursor.getColumnIndexOrThrow("taskDowenloadedSize");
      final int _cursorIndexOfTaskTotalSize = _cursor.getColumnIndexOrThrow("taskTotalSize");
      final int _cursorIndexOfTaskDownloadSpeed = _cursor.getColumnIndexOrThrow("taskDownloadSpeed");
      final int _cursorIndexOfTaskAddDate = _cursor.getColumnIndexOrThrow("taskAddDate");
      final int _cursorIndexOfTaskLastModifityDate = _cursor.getColumnIndexOrThrow("taskLastModifityDate");
      final int _cursorIndexOfTaskCompeleteDate = _cursor.getColumnIndexOrThrow("taskCompeleteDate");
      final int _cursorIndexOfDownloadProgress = _cursor.getColumnIndexOrThrow("downloadProgress");
      final int _cursorIndexOfVideoThumb = _cursor.getColumnIndexOrThrow("videoThumb");
      final int _cursorIndexOfBtdelectedIndexArray = _cursor.getColumnIndexOrThrow("btdelectedIndexArray");
      final int _cursorIndexOfSendtoServer = _cursor.getColumnIndexOrThrow("sendtoServer");
      final TaskItem _result;
      // moveToFirst returns false when nothing matched, and that is the only case that returns
      // null.
      if(_cursor.moveToFirst()) {
        final int _tmpHash;
        _tmpHash = _cursor.getInt(_cursorIndexOfHash);
        final Long _tmpTaskID;
        if (_cursor.isNull(_cursorIndexOfTaskID)) {
          _tmpTaskID = null;
        } else {
          _tmpTaskID = _cursor.getLong(_cursorIndexOfTaskID);
        }
        final String _tmpTaskOriginUrl;
        _tmpTaskOriginUrl = _cursor.getString(_cursorIndexOfTaskOriginUrl);
        final TaskType _tmpTaskType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTaskType);
        _tmpTaskType = __taskTypeConverter.toTaskType(_tmp);
        final TaskStatus _tmpTaskStatus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTaskStatus);
        _tmpTaskStatus = __taskStatusConverter.toTaskStatus(_tmp_1);
        final int _tmpTaskErrorCode;
        _tmpTaskErrorCode = _cursor.getInt(_cursorIndexOfTaskErrorCode);
        final String _tmpTaskName;
        _tmpTaskName = _cursor.getString(_cursorIndexOfTaskName);
        final String _tmpTaskLocalPath;
        _tmpTaskLocalPath = _cursor.getString(_cursorIndexOfTaskLocalPath);
        final long _tmpTaskDowenloadedSize;
        _tmpTaskDowenloadedSize = _cursor.getLong(_cursorIndexOfTaskDowenloadedSize);
        final long _tmpTaskTotalSize;
        _tmpTaskTotalSize = _cursor.getLong(_cursorIndexOfTaskTotalSize);
        final long _tmpTaskDownloadSpeed;
        _tmpTaskDownloadSpeed = _cursor.getLong(_cursorIndexOfTaskDownloadSpeed);
        final long _tmpTaskAddDate;
        _tmpTaskAddDate = _cursor.getLong(_cursorIndexOfTaskAddDate);
        final long _tmpTaskLastModifityDate;
        _tmpTaskLastModifityDate = _cursor.getLong(_cursorIndexOfTaskLastModifityDate);
        final long _tmpTaskCompeleteDate;
        _tmpTaskCompeleteDate = _cursor.getLong(_cursorIndexOfTaskCompeleteDate);
        final int _tmpDownloadProgress;
        _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
        final String _tmpVideoThumb;
        if (_cursor.isNull(_cursorIndexOfVideoThumb)) {
          _tmpVideoThumb = null;
        } else {
          _tmpVideoThumb = _cursor.getString(_cursorIndexOfVideoThumb);
        }
        final String _tmpBtdelectedIndexArray;
        if (_cursor.isNull(_cursorIndexOfBtdelectedIndexArray)) {
          _tmpBtdelectedIndexArray = null;
        } else {
          _tmpBtdelectedIndexArray = _cursor.getString(_cursorIndexOfBtdelectedIndexArray);
        }
        final boolean _tmpSendtoServer;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSendtoServer);
        _tmpSendtoServer = _tmp_2 != 0;
        _result = new TaskItem(_tmpHash,_tmpTaskID,_tmpTaskOriginUrl,_tmpTaskType,_tmpTaskStatus,_tmpTaskErrorCode,_tmpTaskName,_tmpTaskLocalPath,_tmpTaskDowenloadedSize,_tmpTaskTotalSize,_tmpTaskDownloadSpeed,_tmpTaskAddDate,_tmpTaskLastModifityDate,_tmpTaskCompeleteDate,_tmpDownloadProgress,_tmpVideoThumb,_tmpBtdelectedIndexArray,_tmpSendtoServer);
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
