/*
 * Collects a session code and passes it on as a navigation argument. The code is either typed or
 * scanned from a QR image. A scan result lands in the shared RemoteTabViewModel and an observer
 * copies it into the text field, so both routes end in the field the join button reads. The view
 * model also records that this screen is showing.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remotetab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.google.zxing.integration.android.IntentIntegrator;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

/**
 * Start of the remote tab: a session code, typed or scanned, leads on to the student's details,
 * which look the session up.
 */
public class RemoteSetSessionIdFragment extends Fragment {

    /**
     * Activity-scoped, so it is shared with the other remote-tab screens and with MainActivity.
     */
    private RemoteTabViewModel remoteTabViewModel;
    private EditText sessionCodeEditText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_set_session_id, container, false);

        remoteTabViewModel = ViewModelProviders.of(requireActivity()).get(RemoteTabViewModel.class);
        // MainActivity's back press leaves the remote tab from this screen.
        remoteTabViewModel.setSelectedFragment(RemoteFragmentNameEnum.RemoteSetSessionIdFragment);

        sessionCodeEditText = view.findViewById(R.id.et_session_code);
        // The scanner's result reaches the view model through MainActivity.onActivityResult.
        remoteTabViewModel.getSessionId().observe(getViewLifecycleOwner(), sessionId -> {
            // A null or empty code leaves whatever the user typed, while a non-empty one
            // overwrites it. Whitespace-only codes are still copied, unlike in the join check.
            if (sessionId != null && !sessionId.isEmpty()) {
                sessionCodeEditText.setText(sessionId);
            }
        });

        view.findViewById(R.id.fl_qrscan).setOnClickListener(v -> {
            IntentIntegrator qrScan = new IntentIntegrator(requireActivity());
            // initiateScan starts the scanner through the activity, so its result comes back to
            // the activity rather than to this fragment.
            qrScan.setOrientationLocked(true);
            qrScan.setPrompt("scan qr");
            qrScan.initiateScan();
        });

        view.findViewById(R.id.btn_join_session_join).setOnClickListener(v -> {
            String sessionId = sessionCodeEditText.getText().toString();
            // Blank input goes nowhere and shows nothing.
            if (sessionId.trim().isEmpty()) {
                return;
            }
            // The untrimmed text is passed on, so " ab12 " travels with its spaces.
            Navigation.findNavController(v).navigate(
                    RemoteSetSessionIdFragmentDirections.actionRemoteSetSessionIdFragmentToRemoteStudentInfoFragment(sessionId));
        });

        // The same way back as the back key: MainActivity shows local training again.
        view.findViewById(R.id.fl_remote_flow_to_local).setOnClickListener(v ->
                requireActivity().onBackPressed());

        return view;
    }
}
