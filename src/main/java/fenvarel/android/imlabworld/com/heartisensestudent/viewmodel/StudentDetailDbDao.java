/*
 * Declares the insert, delete and query operations on detail records; delete and query select rows
 * by parent main_data_id.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.viewmodel;

import java.util.List;

public interface StudentDetailDbDao
{
    void insertStudentDetailDb(StudentDetailDbbHelper item);

    public void deleteStudentDetailDb(int main_data_id);

    public List<StudentDetailDbbHelper> getAllStudentDetailDb(int main_data_id);


}
