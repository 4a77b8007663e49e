/*
 * Supplies the one action that leaves the student-info screen of the deep-link graph, onward to
 * the training screen, with no arguments.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.deeplink;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

/**
 * The actions of the deep-link graph (res/xml/nav_deep_link.xml) that leave
 * DLStudentInfoFragment, as the Safe Args plugin would generate them.
 */
public class DLStudentInfoFragmentDirections {
    private DLStudentInfoFragmentDirections() {
    }

    /**
     * NavController.navigate throws if the current destination has no action with this id.
     */
    @NonNull
    public static NavDirections actionDLStudentInfoFragmentToSessionTraningFragment() {
        return new ActionOnlyNavDirections(R.id.action_DLStudentInfoFragment_to_SessionTraningFragment);
    }
}
