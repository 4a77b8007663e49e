/*
 * Builds the NavDirections a NavController needs to leave the join-session screen of the deep-link
 * graph. Each static factory pairs an action id from R with the arguments that action carries.
 * Only the student-info action carries data; the expired action carries none.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.deeplink;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

/**
 * The actions of the deep-link graph (res/xml/nav_deep_link.xml) that leave
 * DLJoinSession, as the Safe Args plugin would generate them.
 */
public class DLJoinSessionFragmentDirections {
    private DLJoinSessionFragmentDirections() {
    }

    /** The session code goes as the argument "userName", which DLStudentInfoFragment reads. */
    @NonNull
    public static NavDirections actionDLJoinSessionToDLStudentInfoFragment(@NonNull String userName) {
        // Each call makes a new anonymous instance, which captures the userName passed to that
        // call.
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_DLJoinSession_to_DLStudentInfoFragment;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                // A new Bundle on every call, so changing one returned Bundle does not reach later
                // navigations.
                Bundle arguments = new Bundle();
                arguments.putString("userName", userName);
                return arguments;
            }
        };
    }

    @NonNull
    public static NavDirections actionDLJoinSessionToDLSessionExpiredFragment() {
        // ActionOnlyNavDirections carries the action id with an empty argument Bundle.
        return new ActionOnlyNavDirections(R.id.action_DLJoinSession_to_DLSessionExpiredFragment);
    }
}
