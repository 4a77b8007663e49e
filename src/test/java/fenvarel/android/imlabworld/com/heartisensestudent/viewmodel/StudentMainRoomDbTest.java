/*
 * Exercises the Room database behind saved training results: insert, newest-first listing and
 * delete by key, and opening a version-3 file that must be migrated. offMainThread runs the DAO
 * calls on a new thread and joins it, so the lists filled inside are complete when the assertions
 * read them. result builds rows that differ only in main score.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.viewmodel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Room refuses queries on the main thread, so the DAO calls run on a worker thread, as in
 * ResultFragment's AsyncTasks.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentMainRoomDbTest {

    /**
     * Every field is fixed except main_score, so rows can be told apart by score alone.
     */
    private static StudentMainDbHelper result(int score) {
        return new StudentMainDbHelper(125, 6, 1, 10, 30, 2, 1, 20, "kit", 14, "Anne", "A", score, 80, 70, 60);
    }

    private static void offMainThread(Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(runnable);
        thread.start();
        // join makes the caller wait, and it makes the worker's writes to the shared lists visible
        // to the test thread afterwards.
        thread.join();
    }

    @Test
    public void storesListsNewestFirstAndDeletes() throws InterruptedException {
        final StudentMainDbDao dao = new StudentDataManager(RuntimeEnvironment.getApplication())
                .getStudentMainRoomDb().studentMainDao();
        final List<StudentMainDbHelper> before = new ArrayList<>();
        final List<StudentMainDbHelper> after = new ArrayList<>();
        // An array is used because the anonymous Runnable cannot assign to local variables, only
        // change what they refer to.
        final long[] keys = new long[2];
        offMainThread(new Runnable() {
            @Override
            public void run() {
                keys[0] = dao.insertStudentMainDb(result(61));
                keys[1] = dao.insertStudentMainDb(result(92));
                before.addAll(dao.getAllStudentMainDb());
                // Deletes the second, newer row by the key its insert returned.
                dao.deleteStudentMainDb((int) keys[1]);
                after.addAll(dao.getAllStudentMainDb());
            }
        });

        assertEquals(2, before.size());
        // The newer insert comes first in the list, showing the newest-first order.
        assertEquals(keys[1], before.get(0).key);
        assertEquals(92, before.get(0).main_score);
        assertEquals("Anne", before.get(1).manikin_name);
        assertEquals(1, after.size());
        assertEquals(keys[0], after.get(0).key);
    }

    @Test
    public void aVersion3FileIsMigratedOnOpen() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The database directory is created first because opening the file fails if its folder
        // does not exist.
        context.getDatabasePath("StudentMainData4").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("StudentMainData4"), null);
        // Builds the old table by hand, with the columns this test expects the old schema to have.
        old.execSQL("CREATE TABLE `StudentMainDbHelper` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `year` INTEGER NOT NULL, `month` INTEGER NOT NULL, `day` INTEGER NOT NULL, `hour` INTEGER NOT NULL, `minute` INTEGER NOT NULL, `cycle_count` INTEGER NOT NULL, `using_minute` INTEGER NOT NULL, `using_sec` INTEGER NOT NULL, `device_name` TEXT, `manikin` INTEGER NOT NULL, `manikin_name` TEXT, `manikin_age` TEXT, `main_score` INTEGER NOT NULL, `compress_main_score` INTEGER NOT NULL, `breath_main_score` INTEGER NOT NULL, `hand_off_time_main_score` INTEGER NOT NULL)");
        old.execSQL("INSERT INTO StudentMainDbHelper VALUES (1, 120, 3, 4, 9, 0, 1, 0, 40, 'kit', 8, 'Bo', 'C', 70, 70, 70, 70)");
        // Marking the file as version 3 makes Room run its 3-to-4 migration when
        // StudentDataManager opens it.
        old.setVersion(3);
        old.close();

        final StudentMainDbDao dao = new StudentDataManager(context).getStudentMainRoomDb().studentMainDao();
        final List<StudentMainDbHelper> rows = new ArrayList<>();
        offMainThread(new Runnable() {
            @Override
            public void run() {
                rows.addAll(dao.getAllStudentMainDb());
            }
        });

        // The row was inserted with manikin 8 and reads back as 9, so the migration rewrote that
        // column.
        assertEquals(9, rows.get(0).manikin);
        // The static flag is set while the migration runs, confirming the migration itself ran and
        // not a rebuild of the file.
        assertEquals(true, StudentSenseLib.isDbMigrated3to4);
    }
}
