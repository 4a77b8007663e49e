/*
 * Waits on the activity-scoped RemoteTabViewModel. It observes the instructor's id and moves on to
 * the session screen once a non-blank id arrives, and it takes over the back key. Both hooks are
 * bound to the view's lifecycle, so they stop when the view is destroyed.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remotetab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

/**
 * Shown after joining a session that has no instructor yet. The session listener fills the
 * instructor's id once one joins, and the session screen follows.
 */
public class RemoteReadyToStartSessionFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_ready_to_start_session, container, false);

        RemoteTabViewModel remoteTabViewModel = ViewModelProviders.of(requireActivity()).get(RemoteTabViewModel.class);
        // LiveData delivers a value it already holds as soon as observing starts, so an instructor
        // who is already present sends the screen on at once.
        remoteTabViewModel.getInstructorChimeID().observe(getViewLifecycleOwner(), chimeId -> {
            // Blank or whitespace-only ids, such as "  ", count as no instructor and keep the
            // screen waiting.
            if (chimeId != null && !chimeId.trim().isEmpty()) {
                Navigation.findNavController(view).navigate(
                        RemoteReadyToStartSessionFragmentDirections.actionRemoteReadyToStartSessionFragmentToRemoteSessionFragment());
            }
        });

        // Back leaves the joined session: its listener is removed before the name page comes back,
        // so that session's changes no longer reach the screens.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                remoteTabViewModel.endSession();
                Navigation.findNavController(view).popBackStack();
            }
        });

        return view;
    }
}
