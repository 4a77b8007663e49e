/*
 * Room DAO for the StudentMainDbHelper table: insert returning the new rowid, delete by key, list
 * all rows highest key first, and read SQLite's last inserted rowid.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.viewmodel;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StudentMainDbDao {

    @Insert
    long insertStudentMainDb(StudentMainDbHelper students);

    @Query("DELETE FROM StudentMainDbHelper WHERE `key` = :key")
    void deleteStudentMainDb(int key);

    @Query("SELECT * FROM StudentMainDbHelper ORDER BY `key` DESC")
    List<StudentMainDbHelper> getAllStudentMainDb();

    @Query("SELECT LAST_INSERT_ROWID()")
    int getLastInsertDataId();

}
