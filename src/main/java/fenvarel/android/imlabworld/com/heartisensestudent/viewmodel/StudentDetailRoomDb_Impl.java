/*
 * Room database implementation for the StudentDetailDbbHelper table. createOpenHelper builds a
 * RoomOpenHelper delegate at version 2 that creates, drops, opens and validates the schema, and
 * passes it to the configured SQLite open helper factory. On first creation the table and Room's
 * master table with its identity hash are written. When an existing file is opened, RoomOpenHelper
 * compares that hash and runs validateMigration after migrations. onOpen stores the live database
 * and starts the invalidation tracker, which watches the single table listed in
 * createInvalidationTracker, and the DAO is built lazily once and then shared.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class StudentDetailRoomDb_Impl extends StudentDetailRoomDb {
  // Cached DAO; volatile so a thread reading it outside the lock in studentDetailDao sees a fully
  // built instance.
  private volatile StudentDetailDbDao _studentDetailDbDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper receives the expected identity hash and a legacy hash after the delegate; if
    // neither matches the hash stored in room_master_table on open, opening fails instead of using
    // an unknown schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Must agree column by column with validateMigration below: every INTEGER column is NOT
        // NULL, the six TEXT array columns may be NULL, and key is an AUTOINCREMENT primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StudentDetailDbbHelper` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `main_data_id` INTEGER NOT NULL, `compress_rate` INTEGER NOT NULL, `compress_rate_cpm` INTEGER NOT NULL, `compress_depth` INTEGER NOT NULL, `compress_correct_count` INTEGER NOT NULL, `compress_total_count` INTEGER NOT NULL, `breath_volume` INTEGER NOT NULL, `breath_correct_count` INTEGER NOT NULL, `breath_total_count` INTEGER NOT NULL, `hand_off_time` INTEGER NOT NULL, `compress_rate_array` TEXT, `compress_rate_cpm_array` TEXT, `compress_depth_array` TEXT, `compress_max_depth_array` TEXT, `compress_recoil_depth_array` TEXT, `breath_volume_array` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single master row for that id, so rebuilding the schema
        // rewrites the hash rather than adding a row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c1f1eabf3aede0dd22bc8810fa61d6b2\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the data table is dropped; room_master_table survives, and its row is replaced by
        // the INSERT OR REPLACE in createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `StudentDetailDbbHelper`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks registered on the database builder and may be null when none
        // were added, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the opened database for later queries, then starts change tracking on it before
        // notifying callbacks.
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
        // Expected schema: each TableInfo.Column takes name, SQL type, NOT NULL flag and
        // primary-key position, so key is position 1 and every other column 0; 17 entries in all.
        final HashMap<String, TableInfo.Column> _columnsStudentDetailDbbHelper = new HashMap<String, TableInfo.Column>(17);
        _columnsStudentDetailDbbHelper.put("key", new TableInfo.Column("key", "INTEGER", true, 1));
        _columnsStudentDetailDbbHelper.put("main_data_id", new TableInfo.Column("main_data_id", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("compress_rate", new TableInfo.Column("compress_rate", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("compress_rate_cpm", new TableInfo.Column("compress_rate_cpm", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("compress_depth", new TableInfo.Column("compress_depth", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("compress_correct_count", new TableInfo.Column("compress_correct_count", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("compress_total_count", new TableInfo.Column("compress_total_count", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("breath_volume", new TableInfo.Column("breath_volume", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("breath_correct_count", new TableInfo.Column("breath_correct_count", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("breath_total_count", new TableInfo.Column("breath_total_count", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("hand_off_time", new TableInfo.Column("hand_off_time", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("compress_rate_array", new TableInfo.Column("compress_rate_array", "TEXT", false, 0));
        _columnsStudentDetailDbbHelper.put("compress_rate_cpm_array", new TableInfo.Column("compress_rate_cpm_array", "TEXT", false, 0));
        _columnsStudentDetailDbbHelper.put("compress_depth_array", new TableInfo.Column("compress_depth_array", "TEXT", false, 0));
        _columnsStudentDetailDbbHelper.put("compress_max_depth_array", new TableInfo.Column("compress_max_depth_array", "TEXT", false, 0));
        _columnsStudentDetailDbbHelper.put("compress_recoil_depth_array", new TableInfo.Column("compress_recoil_depth_array", "TEXT", false, 0));
        _columnsStudentDetailDbbHelper.put("breath_volume_array", new TableInfo.Column("breath_volume_array", "TEXT", false, 0));
        // No foreign keys or indices are expected, so any on the existing table make the
        // comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysStudentDetailDbbHelper = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStudentDetailDbbHelper = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStudentDetailDbbHelper = new TableInfo("StudentDetailDbbHelper", _columnsStudentDetailDbbHelper, _foreignKeysStudentDetailDbbHelper, _indicesStudentDetailDbbHelper);
        // Reads the actual table description from the open file; on mismatch the exception prints
        // both descriptions so the differing column can be found.
        final TableInfo _existingStudentDetailDbbHelper = TableInfo.read(_db, "StudentDetailDbbHelper");
        if (! _infoStudentDetailDbbHelper.equals(_existingStudentDetailDbbHelper)) {
          throw new IllegalStateException("Migration didn't properly handle StudentDetailDbbHelper(fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDetailDbbHelper).\n"
                  + " Expected:\n" + _infoStudentDetailDbbHelper + "\n"
                  + " Found:\n" + _existingStudentDetailDbbHelper);
        }
      }
    }, "c1f1eabf3aede0dd22bc8810fa61d6b2", "680f00d07385bfc4a820ce14db718aec");
    // The file name comes from the builder configuration, and the RoomOpenHelper above is the
    // callback that drives create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers registered for this table are notified when writes change it.
    return new InvalidationTracker(this, "StudentDetailDbbHelper");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed, since the delete,
    // checkpoint and VACUUM below can be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Runs inside a transaction so the invalidation tracker records one change and a failure
      // leaves rows intact.
      _db.execSQL("DELETE FROM `StudentDetailDbbHelper`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending pages into the main file
      // so VACUUM can reclaim the freed space.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped while an outer transaction is still open, because SQLite rejects VACUUM
      // inside a transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public StudentDetailDbDao studentDetailDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside synchronized stops two threads each building one.
    if (_studentDetailDbDao != null) {
      return _studentDetailDbDao;
    } else {
      synchronized(this) {
        if(_studentDetailDbDao == null) {
          _studentDetailDbDao = new StudentDetailDbDao_Impl(this);
        }
        return _studentDetailDbDao;
      }
    }
  }
}
