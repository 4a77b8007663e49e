/*
 * Supplies the two argument-free actions that leave the training screen of the deep-link graph:
 * one back to the join screen, one to the expired-session screen.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.deeplink;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

/**
 * The actions of the deep-link graph (res/xml/nav_deep_link.xml) that leave
 * SessionTraningFragment, as the Safe Args plugin would generate them.
 */
public class DLSessionTraningFragmentDirections {
    private DLSessionTraningFragmentDirections() {
    }

    /**
     * Each call returns new directions; only the action id matters, since the argument Bundle is
     * empty.
     */
    @NonNull
    public static NavDirections actionSessionTraningFragmentToDLJoinSession() {
        return new ActionOnlyNavDirections(R.id.action_SessionTraningFragment_to_DLJoinSession);
    }

    @NonNull
    public static NavDirections actionSessionTraningFragmentToDLSessionExpiredFragment() {
        return new ActionOnlyNavDirections(R.id.action_SessionTraningFragment_to_DLSessionExpiredFragment);
    }
}
