/*
 * Room database holding the StudentMainDbHelper table at version 1, opened once per process under
 * the file name student_main_database and handing out its DAO.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.viewmodel;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {StudentMainDbHelper.class}, version = 1)
public abstract class StudentMainRoomDb extends RoomDatabase {
    public abstract StudentMainDbDao studentMainDao();

    private static StudentMainRoomDb INSTANCE;

    // Uses the application context so the cached instance holds no shorter-lived context; the
    // second null check inside the lock stops two threads each building a database.
    static StudentMainRoomDb getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (StudentMainRoomDb.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            StudentMainRoomDb.class, "student_main_database")
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
