/*
 * Provides Room with the open helper, invalidation tracker and DAO of StudentMainRoomDb, whose
 * only table is StudentMainDbHelper. On the first open, RoomOpenHelper either creates the table
 * through createAllTables or runs the registered migrations followed by validateMigration. It then
 * compares the stored identity hash and finally calls onOpen, which hands the open database to
 * RoomDatabase. The invalidation tracker watches the same table, and the DAO is built lazily once
 * per database object.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.viewmodel;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Stands in for the class Room's annotation processor generates for StudentMainRoomDb (the build
 * runs no annotation processor); Room.databaseBuilder finds it by name. Written like
 * StudentDetailRoomDb_Impl. The schema version is 4, the version StudentDataManager's database
 * file "StudentMainData4" and its MIGRATION_3_4 belong to: a version-3 file is migrated, a new one
 * is created at 4. The identity hash is the MD5 of the CREATE statement below, not the
 * processor's; a version-4 file from another build of the app is therefore not accepted.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StudentMainRoomDb_Impl extends StudentMainRoomDb {
  // Volatile, so the double-checked lock in studentMainDao publishes a fully built DAO.
  private volatile StudentMainDbDao _studentMainDbDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 4 is checked against the file's own version. The same hash is passed as both the
    // identity hash and the legacy hash, so either stored form matches.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The columns here must match validateMigration exactly in name, type and NOT NULL, or a
        // migrated file would fail the check that a new file passes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StudentMainDbHelper` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `year` INTEGER NOT NULL, `month` INTEGER NOT NULL, `day` INTEGER NOT NULL, `hour` INTEGER NOT NULL, `minute` INTEGER NOT NULL, `cycle_count` INTEGER NOT NULL, `using_minute` INTEGER NOT NULL, `using_sec` INTEGER NOT NULL, `device_name` TEXT, `manikin` INTEGER NOT NULL, `manikin_name` TEXT, `manikin_age` TEXT, `main_score` INTEGER NOT NULL, `compress_main_score` INTEGER NOT NULL, `breath_main_score` INTEGER NOT NULL, `hand_off_time_main_score` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 of room_master_table holds the hash that every later open compares with the one
        // given to RoomOpenHelper; a mismatch stops the open with an exception.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c0a935e92f5d48eb512c83b5def49b07\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room falls back to destructive migration; createAllTables then builds the
        // table again.
        _db.execSQL("DROP TABLE IF EXISTS `StudentMainDbHelper`");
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
        // mDatabase and the invalidation tracker are set before the user callbacks run, so those
        // callbacks can already query.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // After MIGRATION_3_4 the table must still have exactly these 17 columns.
        final HashMap<String, TableInfo.Column> _columnsStudentMainDbHelper = new HashMap<String, TableInfo.Column>(17);
        // The arguments are name, type affinity, NOT NULL and primary-key position. key is at
        // position 1 and every other column at 0, so key is the only primary key.
        _columnsStudentMainDbHelper.put("key", new TableInfo.Column("key", "INTEGER", true, 1));
        _columnsStudentMainDbHelper.put("year", new TableInfo.Column("year", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("month", new TableInfo.Column("month", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("day", new TableInfo.Column("day", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("hour", new TableInfo.Column("hour", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("minute", new TableInfo.Column("minute", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("cycle_count", new TableInfo.Column("cycle_count", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("using_minute", new TableInfo.Column("using_minute", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("using_sec", new TableInfo.Column("using_sec", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0));
        _columnsStudentMainDbHelper.put("manikin", new TableInfo.Column("manikin", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("manikin_name", new TableInfo.Column("manikin_name", "TEXT", false, 0));
        _columnsStudentMainDbHelper.put("manikin_age", new TableInfo.Column("manikin_age", "TEXT", false, 0));
        _columnsStudentMainDbHelper.put("main_score", new TableInfo.Column("main_score", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("compress_main_score", new TableInfo.Column("compress_main_score", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("breath_main_score", new TableInfo.Column("breath_main_score", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("hand_off_time_main_score", new TableInfo.Column("hand_off_time_main_score", "INTEGER", true, 0));
        // No foreign keys or indices are expected, so a migration that adds an index fails the
        // check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysStudentMainDbHelper = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStudentMainDbHelper = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStudentMainDbHelper = new TableInfo("StudentMainDbHelper", _columnsStudentMainDbHelper, _foreignKeysStudentMainDbHelper, _indicesStudentMainDbHelper);
        // Reads the live table's columns, keys and indices from the file for the comparison.
        final TableInfo _existingStudentMainDbHelper = TableInfo.read(_db, "StudentMainDbHelper");
        if (! _infoStudentMainDbHelper.equals(_existingStudentMainDbHelper)) {
          throw new IllegalStateException("Migration didn't properly handle StudentMainDbHelper(fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper).\n"
                  + " Expected:\n" + _infoStudentMainDbHelper + "\n"
                  + " Found:\n" + _existingStudentMainDbHelper);
        }
      }
    }, "c0a935e92f5d48eb512c83b5def49b07", "c0a935e92f5d48eb512c83b5def49b07");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers of this table are notified after writes that touch it.
    return new InvalidationTracker(this, "StudentMainDbHelper");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deleting rows does not reset the AUTOINCREMENT counter, so new keys continue past the
      // highest key ever used.
      _db.execSQL("DELETE FROM `StudentMainDbHelper`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves write-ahead-log pages into the main file before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public StudentMainDbDao studentMainDao() {
    // Returns without locking once the DAO exists; the check is repeated inside the lock so that
    // only one DAO is ever made.
    if (_studentMainDbDao != null) {
      return _studentMainDbDao;
    } else {
      synchronized(this) {
        if(_studentMainDbDao == null) {
          _studentMainDbDao = new StudentMainDbDao_Impl(this);
        }
        return _studentMainDbDao;
      }
    }
  }
}
