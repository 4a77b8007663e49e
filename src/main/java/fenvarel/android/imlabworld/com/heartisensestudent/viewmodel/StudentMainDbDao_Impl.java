/*
 * Room DAO implementation for the StudentMainDbHelper table over the RoomDatabase passed in. The
 * constructor prepares an insertion adapter and a reusable delete statement. insertStudentMainDb
 * and deleteStudentMainDb each run their statement inside a transaction on that database, while
 * the two read methods acquire a pooled RoomSQLiteQuery, walk the cursor, and close and release
 * both in finally. Read methods look up column positions by name once per query, not once per row.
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
public final class StudentMainDbDao_Impl implements StudentMainDbDao {
  // Database shared by every statement here; it supplies the transactions and the query
  // connection.
  private final RoomDatabase __db;

  // Builds and binds the INSERT for one entity; binding positions must follow the column list in
  // createQuery.
  private final EntityInsertionAdapter __insertionAdapterOfStudentMainDbHelper;

  // Delete statement compiled once and reused; each acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteStudentMainDb;

  public StudentMainDbDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStudentMainDbHelper = new EntityInsertionAdapter<StudentMainDbHelper>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns key 0 into NULL so SQLite assigns the key: a new entity with key 0
        // gets one above the largest key so far, for example 8 after 7, while key 5 is inserted as
        // 5 and, if that row exists, OR ABORT makes the insert throw.
        return "INSERT OR ABORT INTO `StudentMainDbHelper`(`key`,`year`,`month`,`day`,`hour`,`minute`,`cycle_count`,`using_minute`,`using_sec`,`device_name`,`manikin`,`manikin_name`,`manikin_age`,`main_score`,`compress_main_score`,`breath_main_score`,`hand_off_time_main_score`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StudentMainDbHelper value) {
        // Positions 1 to 17 match the 17 columns listed in createQuery; a new field needs a change
        // in both places.
        stmt.bindLong(1, value.key);
        stmt.bindLong(2, value.year);
        stmt.bindLong(3, value.month);
        stmt.bindLong(4, value.day);
        stmt.bindLong(5, value.hour);
        stmt.bindLong(6, value.minute);
        stmt.bindLong(7, value.cycle_count);
        stmt.bindLong(8, value.using_minute);
        stmt.bindLong(9, value.using_sec);
        // Null strings are stored as SQL NULL; other values are bound as text, and the same
        // pattern repeats for the manikin strings.
        if (value.device_name == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.device_name);
        }
        stmt.bindLong(11, value.manikin);
        if (value.manikin_name == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.manikin_name);
        }
        if (value.manikin_age == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.manikin_age);
        }
        stmt.bindLong(14, value.main_score);
        stmt.bindLong(15, value.compress_main_score);
        stmt.bindLong(16, value.breath_main_score);
        stmt.bindLong(17, value.hand_off_time_main_score);
      }
    };
    this.__preparedStmtOfDeleteStudentMainDb = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StudentMainDbHelper WHERE `key` = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertStudentMainDb(StudentMainDbHelper students) {
    // The transaction makes the insert atomic and lets the invalidation tracker report the change
    // once it commits.
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted row, which is its key.
      long _result = __insertionAdapterOfStudentMainDbHelper.insertAndReturnId(students);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStudentMainDb(int key) {
    // Taken from the shared statement pool before the transaction and given back in finally even
    // when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStudentMainDb.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, key);
      // A key with no matching row deletes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStudentMainDb.release(_stmt);
    }
  }

  @Override
  public List<StudentMainDbHelper> getAllStudentMainDb() {
    final String _sql = "SELECT * FROM StudentMainDbHelper ORDER BY `key` DESC";
    // No bind arguments; the pooled query object is released in finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Resolves each column position once by name and throws if a column is missing, rather than
      // reading a wrong index.
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("month");
      final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
      final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
      final int _cursorIndexOfMinute = _cursor.getColumnIndexOrThrow("minute");
      final int _cursorIndexOfCycleCount = _cursor.getColumnIndexOrThrow("cycle_count");
      final int _cursorIndexOfUsingMinute = _cursor.getColumnIndexOrThrow("using_minute");
      final int _cursorIndexOfUsingSec = _cursor.getColumnIndexOrThrow("using_sec");
      final int _cursorIndexOfDeviceName = _cursor.getColumnIndexOrThrow("device_name");
      final int _cursorIndexOfManikin = _cursor.getColumnIndexOrThrow("manikin");
      final int _cursorIndexOfManikinName = _cursor.getColumnIndexOrThrow("manikin_name");
      final int _cursorIndexOfManikinAge = _cursor.getColumnIndexOrThrow("manikin_age");
      final int _cursorIndexOfMainScore = _cursor.getColumnIndexOrThrow("main_score");
      final int _cursorIndexOfCompressMainScore = _cursor.getColumnIndexOrThrow("compress_main_score");
      final int _cursorIndexOfBreathMainScore = _cursor.getColumnIndexOrThrow("breath_main_score");
      final int _cursorIndexOfHandOffTimeMainScore = _cursor.getColumnIndexOrThrow("hand_off_time_main_score");
      // Sized from the cursor row count; an empty table yields an empty list, never null.
      final List<StudentMainDbHelper> _result = new ArrayList<StudentMainDbHelper>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpYear;
        _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        final int _tmpMonth;
        _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
        final int _tmpDay;
        _tmpDay = _cursor.getInt(_cursorIndexOfDay);
        final int _tmpHour;
        _tmpHour = _cursor.getInt(_cursorIndexOfHour);
        final int _tmpMinute;
        _tmpMinute = _cursor.getInt(_cursorIndexOfMinute);
        final int _tmpCycle_count;
        _tmpCycle_count = _cursor.getInt(_cursorIndexOfCycleCount);
        final int _tmpUsing_minute;
        _tmpUsing_minute = _cursor.getInt(_cursorIndexOfUsingMinute);
        final int _tmpUsing_sec;
        _tmpUsing_sec = _cursor.getInt(_cursorIndexOfUsingSec);
        final String _tmpDevice_name;
        _tmpDevice_name = _cursor.getString(_cursorIndexOfDeviceName);
        final int _tmpManikin;
        _tmpManikin = _cursor.getInt(_cursorIndexOfManikin);
        final String _tmpManikin_name;
        _tmpManikin_name = _cursor.getString(_cursorIndexOfManikinName);
        final String _tmpManikin_age;
        _tmpManikin_age = _cursor.getString(_cursorIndexOfManikinAge);
        final int _tmpMain_score;
        _tmpMain_score = _cursor.getInt(_cursorIndexOfMainScore);
        final int _tmpCompress_main_score;
        _tmpCompress_main_score = _cursor.getInt(_cursorIndexOfCompressMainScore);
        final int _tmpBreath_main_score;
        _tmpBreath_main_score = _cursor.getInt(_cursorIndexOfBreathMainScore);
        final int _tmpHand_off_time_main_score;
        _tmpHand_off_time_main_score = _cursor.getInt(_cursorIndexOfHandOffTimeMainScore);
        final StudentMainDbHelper _item;
        // The constructor takes no key, so key is read and assigned after the object is built.
        _item = new StudentMainDbHelper(_tmpYear,_tmpMonth,_tmpDay,_tmpHour,_tmpMinute,_tmpCycle_count,_tmpUsing_minute,_tmpUsing_sec,_tmpDevice_name,_tmpManikin,_tmpManikin_name,_tmpManikin_age,_tmpMain_score,_tmpCompress_main_score,_tmpBreath_main_score,_tmpHand_off_time_main_score);
        final int _tmpKey;
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        _item.key = _tmpKey;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getLastInsertDataId() {
    // SQLite's last_insert_rowid() gives the rowid of the most recent successful insert on the
    // connection running this query, from any table, or 0 if that connection has made none.
    final String _sql = "SELECT LAST_INSERT_ROWID()";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An empty result also yields 0.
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
