/*
 * Implements the detail-record DAO against a RoomDatabase using fixed SQL. An insert binds every
 * column of one StudentDetailDbbHelper, a delete removes all rows that share a main_data_id, and a
 * read maps each matching row back into an object. Insert and delete each run in their own
 * transaction, which commits only if setTransactionSuccessful is reached, so an exception rolls
 * the change back. The insertion adapter and the delete statement are built once in the
 * constructor and reused. The query object is taken from a pool on each call.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.viewmodel;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StudentDetailDbDao_Impl implements StudentDetailDbDao {
  private final RoomDatabase __db;

  // Caches the compiled INSERT and binds one entity per insert call.
  private final EntityInsertionAdapter __insertionAdapterOfStudentDetailDbbHelper;

  // Reuses one compiled DELETE while it is free, so every acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteStudentDetailDb;

  public StudentDetailDbDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStudentDetailDbbHelper = new EntityInsertionAdapter<StudentDetailDbbHelper>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL instead of a key of 0, so a new object whose key is still 0
        // leaves the key to the database. OR ABORT makes a constraint failure, such as a duplicate
        // nonzero key, abort this statement and throw.
        return "INSERT OR ABORT INTO `StudentDetailDbbHelper`(`key`,`main_data_id`,`compress_rate`,`compress_rate_cpm`,`compress_depth`,`compress_correct_count`,`compress_total_count`,`breath_volume`,`breath_correct_count`,`breath_total_count`,`hand_off_time`,`compress_rate_array`,`compress_rate_cpm_array`,`compress_depth_array`,`compress_max_depth_array`,`compress_recoil_depth_array`,`breath_volume_array`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StudentDetailDbbHelper value) {
        // Positions 1 to 17 follow the column order in the INSERT text. Reordering one side
        // without the other stores values in the wrong columns.
        stmt.bindLong(1, value.key);
        stmt.bindLong(2, value.main_data_id);
        stmt.bindLong(3, value.compress_rate);
        stmt.bindLong(4, value.compress_rate_cpm);
        stmt.bindLong(5, value.compress_depth);
        stmt.bindLong(6, value.compress_correct_count);
        stmt.bindLong(7, value.compress_total_count);
        stmt.bindLong(8, value.breath_volume);
        stmt.bindLong(9, value.breath_correct_count);
        stmt.bindLong(10, value.breath_total_count);
        stmt.bindLong(11, value.hand_off_time);
        // bindString rejects null with IllegalArgumentException, so each of the six nullable
        // string columns binds SQL NULL explicitly.
        if (value.compress_rate_array == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.compress_rate_array);
        }
        if (value.compress_rate_cpm_array == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.compress_rate_cpm_array);
        }
        if (value.compress_depth_array == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.compress_depth_array);
        }
        if (value.compress_max_depth_array == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.compress_max_depth_array);
        }
        if (value.compress_recoil_depth_array == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.compress_recoil_depth_array);
        }
        if (value.breath_volume_array == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.breath_volume_array);
        }
      }
    };
    this.__preparedStmtOfDeleteStudentDetailDb = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StudentDetailDbbHelper WHERE main_data_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertStudentDetailDb(StudentDetailDbbHelper item) {
    // Wraps the single insert. If insert throws, setTransactionSuccessful is skipped and
    // endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfStudentDetailDbbHelper.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStudentDetailDb(int main_data_id) {
    // acquire hands out the cached statement, or a fresh one if the cached statement is in use.
    // The release in finally returns it even after an exception.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStudentDetailDb.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Binding index 1 replaces any value left on the reused statement by an earlier call.
      _stmt.bindLong(_argIndex, main_data_id);
      // Removes every row with this main_data_id. Zero matching rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStudentDetailDb.release(_stmt);
    }
  }

  @Override
  public List<StudentDetailDbbHelper> getAllStudentDetailDb(int main_data_id) {
    final String _sql = "SELECT * FROM StudentDetailDbbHelper WHERE main_data_id = ?";
    // Takes a pooled query object sized for one argument. The release in finally returns it to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, main_data_id);
    // No transaction wraps this read. It runs on the calling thread, and Room rejects main-thread
    // queries unless the database was built to allow them.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException when a column is absent, so a schema mismatch fails here and not
      // partway through the rows.
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfMainDataId = _cursor.getColumnIndexOrThrow("main_data_id");
      final int _cursorIndexOfCompressRate = _cursor.getColumnIndexOrThrow("compress_rate");
      final int _cursorIndexOfCompressRateCpm = _cursor.getColumnIndexOrThrow("compress_rate_cpm");
      final int _cursorIndexOfCompressDepth = _cursor.getColumnIndexOrThrow("compress_depth");
      final int _cursorIndexOfCompressCorrectCount = _cursor.getColumnIndexOrThrow("compress_correct_count");
      final int _cursorIndexOfCompressTotalCount = _cursor.getColumnIndexOrThrow("compress_total_count");
      final int _cursorIndexOfBreathVolume = _cursor.getColumnIndexOrThrow("breath_volume");
      final int _cursorIndexOfBreathCorrectCount = _cursor.getColumnIndexOrThrow("breath_correct_count");
      final int _cursorIndexOfBreathTotalCount = _cursor.getColumnIndexOrThrow("breath_total_count");
      final int _cursorIndexOfHandOffTime = _cursor.getColumnIndexOrThrow("hand_off_time");
      final int _cursorIndexOfCompressRateArray = _cursor.getColumnIndexOrThrow("compress_rate_array");
      final int _cursorIndexOfCompressRateCpmArray = _cursor.getColumnIndexOrThrow("compress_rate_cpm_array");
      final int _cursorIndexOfCompressDepthArray = _cursor.getColumnIndexOrThrow("compress_depth_array");
      final int _cursorIndexOfCompressMaxDepthArray = _cursor.getColumnIndexOrThrow("compress_max_depth_array");
      final int _cursorIndexOfCompressRecoilDepthArray = _cursor.getColumnIndexOrThrow("compress_recoil_depth_array");
      final int _cursorIndexOfBreathVolumeArray = _cursor.getColumnIndexOrThrow("breath_volume_array");
      // Presized to the row count. When no rows match, the result is an empty list, not null.
      final List<StudentDetailDbbHelper> _result = new ArrayList<StudentDetailDbbHelper>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StudentDetailDbbHelper _item;
        final int _tmpMain_data_id;
        _tmpMain_data_id = _cursor.getInt(_cursorIndexOfMainDataId);
        final int _tmpCompress_rate;
        _tmpCompress_rate = _cursor.getInt(_cursorIndexOfCompressRate);
        final int _tmpCompress_rate_cpm;
        _tmpCompress_rate_cpm = _cursor.getInt(_cursorIndexOfCompressRateCpm);
        final int _tmpCompress_depth;
        _tmpCompress_depth = _cursor.getInt(_cursorIndexOfCompressDepth);
        final int _tmpCompress_correct_count;
        _tmpCompress_correct_count = _cursor.getInt(_cursorIndexOfCompressCorrectCount);
        final int _tmpCompress_total_count;
        _tmpCompress_total_count = _cursor.getInt(_cursorIndexOfCompressTotalCount);
        final int _tmpBreath_volume;
        _tmpBreath_volume = _cursor.getInt(_cursorIndexOfBreathVolume);
        final int _tmpBreath_correct_count;
        _tmpBreath_correct_count = _cursor.getInt(_cursorIndexOfBreathCorrectCount);
        final int _tmpBreath_total_count;
        _tmpBreath_total_count = _cursor.getInt(_cursorIndexOfBreathTotalCount);
        final int _tmpHand_off_time;
        _tmpHand_off_time = _cursor.getInt(_cursorIndexOfHandOffTime);
        // The ten scalar columns go through the constructor. key and the six strings are not
        // constructor parameters, so they are assigned to the fields afterwards.
        _item = new StudentDetailDbbHelper(_tmpMain_data_id,_tmpCompress_rate,_tmpCompress_rate_cpm,_tmpCompress_depth,_tmpCompress_correct_count,_tmpCompress_total_count,_tmpBreath_volume,_tmpBreath_correct_count,_tmpBreath_total_count,_tmpHand_off_time);
        final int _tmpKey;
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        _item.key = _tmpKey;
        final String _tmpCompress_rate_array;
        _tmpCompress_rate_array = _cursor.getString(_cursorIndexOfCompressRateArray);
        _item.compress_rate_array = _tmpCompress_rate_array;
        final String _tmpCompress_rate_cpm_array;
        _tmpCompress_rate_cpm_array = _cursor.getString(_cursorIndexOfCompressRateCpmArray);
        _item.compress_rate_cpm_array = _tmpCompress_rate_cpm_array;
        final String _tmpCompress_depth_array;
        _tmpCompress_depth_array = _cursor.getString(_cursorIndexOfCompressDepthArray);
        _item.compress_depth_array = _tmpCompress_depth_array;
        final String _tmpCompress_max_depth_array;
        _tmpCompress_max_depth_array = _cursor.getString(_cursorIndexOfCompressMaxDepthArray);
        _item.compress_max_depth_array = _tmpCompress_max_depth_array;
        final String _tmpCompress_recoil_depth_array;
        _tmpCompress_recoil_depth_array = _cursor.getString(_cursorIndexOfCompressRecoilDepthArray);
        _item.compress_recoil_depth_array = _tmpCompress_recoil_depth_array;
        final String _tmpBreath_volume_array;
        _tmpBreath_volume_array = _cursor.getString(_cursorIndexOfBreathVolumeArray);
        _item.breath_volume_array = _tmpBreath_volume_array;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are both released in finally, even when a column lookup
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
