/*
 * Builds the two Room databases that hold student results and hands them out through one lazily
 * created shared manager. The main database gets a migration from schema version 3 to 4.
 * getInstance is synchronized, so concurrent first calls create one manager. Later calls ignore
 * their context argument and return the first instance.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.viewmodel;

import android.content.Context;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;

public class StudentDataManager
{
    private static StudentDataManager studentDataManager;
    private Context context;

    private StudentMainRoomDb studentMainRoomDb;
    private StudentDetailRoomDb studentDetailRoomDb;

    // Shifts every stored manikin value up by one and flags the migration.
    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("UPDATE StudentMainDbHelper SET manikin = manikin + 1");

            // Sets the static flag so other code can learn that the shift ran. migrate runs only
            // when an existing version-3 database is opened.
            StudentSenseLib.isDbMigrated3to4 = true;
        }
    };

    public StudentDataManager(Context context)
    {
        this.context = context;
        studentMainRoomDb = Room.databaseBuilder(context, StudentMainRoomDb.class, "StudentMainData4")
                                .addMigrations(MIGRATION_3_4)
                                .build();
        // No migrations are registered here, so Room throws IllegalStateException if this
        // database's stored version ever differs from the declared one.
        studentDetailRoomDb = Room.databaseBuilder(context, StudentDetailRoomDb.class, "StudentDetailData4").build();
    }

    public static synchronized StudentDataManager getInstance(Context context) {
        if (studentDataManager == null) {
            studentDataManager = new StudentDataManager(context);
        }
        return studentDataManager;
    }

    public StudentMainRoomDb getStudentMainRoomDb()
    {
        return studentMainRoomDb;
    }

    public StudentDetailRoomDb getStudentDetailRoomDb()
    {
        return studentDetailRoomDb;
    }



}
