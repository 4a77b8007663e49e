/*
 * Abstract Room database that exposes the detail DAO, with a lazily built shared instance.
 * getDatabase checks INSTANCE before and after taking the lock, so concurrent first calls build a
 * single instance. It uses the application context, so the instance does not hold an activity.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.viewmodel;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class StudentDetailRoomDb extends RoomDatabase
{
    public abstract StudentDetailDbDao studentDetailDao(); // Link the DAO.

    private static StudentDetailRoomDb INSTANCE;

    static StudentDetailRoomDb getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (StudentMainRoomDb.class) {
                if (INSTANCE == null) {
                    // The file name here differs from the one StudentDataManager builds, so the
                    // two builders use separate database files.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),StudentDetailRoomDb.class, "student_detail_database")
                                    .build();
                }
            }
        }
        return INSTANCE;
    }


}
