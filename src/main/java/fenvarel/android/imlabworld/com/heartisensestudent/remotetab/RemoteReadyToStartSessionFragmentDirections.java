/*
 * Supplies the one argument-free action from the waiting screen of the remote-tab graph to the
 * session screen, used once an instructor is known.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remotetab;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

/**
 * The actions of the remote-tab graph (res/xml/nav_remote_tab.xml) that leave
 * RemoteReadyToStartSessionFragment, as the Safe Args plugin would generate them.
 */
public class RemoteReadyToStartSessionFragmentDirections {
    /**
     * Holds only a static factory and is never instantiated.
     */
    private RemoteReadyToStartSessionFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionRemoteReadyToStartSessionFragmentToRemoteSessionFragment() {
        return new ActionOnlyNavDirections(R.id.action_RemoteReadyToStartSessionFragment_to_RemoteSessionFragment);
    }
}
