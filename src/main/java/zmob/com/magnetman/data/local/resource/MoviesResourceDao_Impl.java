/*
 * Stores integer url hashes in the moviesresource table and checks for them. add inserts one hash
 * inside a transaction, and getItem returns the row for a hash or null, so a non-null result means
 * the hash was stored before.
 */
package zmob.com.magnetman.data.local.resource;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

@SuppressWarnings("unchecked")
public class MoviesResourceDao_Impl implements MoviesResourceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMoviesResource;

  public MoviesResourceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMoviesResource = new EntityInsertionAdapter<MoviesResource>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: adding a hash that is already stored throws.
        return "INSERT OR ABORT INTO `moviesresource`(`urlhash`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MoviesResource value) {
        // The hash is a primitive, so it is bound without a null check.
        stmt.bindLong(1, value.getUrlhash());
      }
    };
  }

  @Override
  public void add(MoviesResource moviesResource) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMoviesResource.insert(moviesResource);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MoviesResource getItem(int hash) {
    final String _sql = "SELECT * FROM moviesresource WHERE urlhash= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int is widened to long for binding, and the stored value is read back with getInt.
    _statement.bindLong(_argIndex, hash);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUrlhash = _cursor.getColumnIndexOrThrow("urlhash");
      final MoviesResource _result;
      // urlhash is the primary key, so at most one row matches. No row gives null.
      if(_cursor.moveToFirst()) {
        final int _tmpUrlhash;
        _tmpUrlhash = _cursor.getInt(_cursorIndexOfUrlhash);
        _result = new MoviesResource(_tmpUrlhash);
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
