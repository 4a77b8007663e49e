/*
 * Builds the navigation actions that lead from RemoteStudentInfoFragment to the session-expired,
 * ready-to-start and session screens. Each static method wraps one R.id action, and the caller
 * hands the result to a NavController.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remotetab;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

/**
 * The actions of the remote-tab graph (res/xml/nav_remote_tab.xml) that leave
 * RemoteStudentInfoFragment, as the Safe Args plugin would generate them.
 */
public class RemoteStudentInfoFragmentDirections {
    private RemoteStudentInfoFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionRemoteStudentInfoFragmentToRemoteSessionExpiredFragment() {
        // The action carries only its id and no arguments, so the destination finds nothing in its
        // argument bundle.
        return new ActionOnlyNavDirections(R.id.action_RemoteStudentInfoFragment_to_RemoteSessionExpiredFragment);
    }

    @NonNull
    public static NavDirections actionRemoteStudentInfoFragmentToRemoteReadyToStartSessionFragment() {
        return new ActionOnlyNavDirections(R.id.action_RemoteStudentInfoFragment_to_RemoteReadyToStartSessionFragment);
    }

    @NonNull
    public static NavDirections actionRemoteStudentInfoFragmentToRemoteSessionFragment() {
        return new ActionOnlyNavDirections(R.id.action_RemoteStudentInfoFragment_to_RemoteSessionFragment);
    }
}
