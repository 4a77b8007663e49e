/*
 * Supplies the single action that leads from the expired-session screen of the deep-link graph
 * back to the join screen, as directions a NavController can navigate with.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.deeplink;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

/**
 * The actions of the deep-link graph (res/xml/nav_deep_link.xml) that leave
 * DLSessionExpiredFragment, as the Safe Args plugin would generate them.
 */
public class DLSessionExpiredFragmentDirections {
    /**
     * No instances: the class only holds a static factory.
     */
    private DLSessionExpiredFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionDLSessionExpiredFragmentToDLJoinSession2() {
        return new ActionOnlyNavDirections(R.id.action_DLSessionExpiredFragment_to_DLJoinSession2);
    }
}
