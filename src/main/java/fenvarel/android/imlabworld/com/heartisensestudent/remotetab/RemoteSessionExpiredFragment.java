/*
 * Shows the expired-session layout and wires its leave control to the action that returns to the
 * session-code screen. It keeps no state and reads no view model.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remotetab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

/** Says the session has expired; leaving goes back to the session code. */
public class RemoteSessionExpiredFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_session_expired, container, false);

        // Uses the clicked view to find the NavController; any view inside the fragment leads to
        // the same controller.
        view.findViewById(R.id.tv_leave_session).setOnClickListener(v ->
                Navigation.findNavController(v).navigate(
                        RemoteSessionExpiredFragmentDirections.actionRemoteSessionExpiredFragmentToRemoteSetSessionIdFragment()));

        return view;
    }
}
