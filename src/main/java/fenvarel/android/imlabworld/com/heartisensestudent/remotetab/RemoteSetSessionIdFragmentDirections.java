/*
 * Builds the directions from the session-code screen of the remote-tab graph to the student
 * details, carrying the code as a Bundle argument under a fixed key.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remotetab;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

/**
 * The actions of the remote-tab graph (res/xml/nav_remote_tab.xml) that leave
 * RemoteSetSessionIdFragment, as the Safe Args plugin would generate them.
 */
public class RemoteSetSessionIdFragmentDirections {
    private RemoteSetSessionIdFragmentDirections() {
    }

    /** The session code goes as the argument "sessionId", which RemoteStudentInfoFragment reads. */
    @NonNull
    public static NavDirections actionRemoteSetSessionIdFragmentToRemoteStudentInfoFragment(@NonNull String sessionId) {
        // The anonymous instance captures sessionId, so the code held at call time is what the
        // next screen receives.
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_RemoteSetSessionIdFragment_to_RemoteStudentInfoFragment;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                // This key must match the argument name the destination reads, or the destination
                // finds no code.
                Bundle arguments = new Bundle();
                arguments.putString("sessionId", sessionId);
                return arguments;
            }
        };
    }
}
