/*
 * Lets a student join a remote session by typing or QR-scanning a session id. The id is checked
 * against the Firestore sessions collection; for a valid session that has not expired, its
 * training settings are stored through StudentSenseLib and then the listener is told to enter the
 * session with the session id and meeting id. A QR scan is started from the hosting activity. This
 * fragment picks the result up in onResume from the static MainActivity.qrParseString and clears
 * it. The close button and the mode toggle report other choices to the same listener.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.zxing.integration.android.IntentIntegrator;

import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;

public class JoinSessionFragment extends Fragment {

    /**
     * A single callback for every choice made here. sessionUrl and meetingId are filled only for
     * REMOTE_JOIN_SESSION_ENTER_URL and are null otherwise.
     */
    public interface IJoinSessionFragment {
        void iJoinSessionFragment(SYSTEM_ENUMS systemEnums, String sessionUrl, String meetingId);
    }

    /**
     * The listener is stored only in a field. A fragment the framework recreates starts with it
     * null; every handler checks for that.
     */
    public static JoinSessionFragment newInstance(IJoinSessionFragment iJoinSessionFragment) {

        JoinSessionFragment fragment = new JoinSessionFragment();
        fragment.iJoinSessionFragment = iJoinSessionFragment;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_join_session, container, false);

        sessionUrlEditTextview = (EditText) rootView.findViewById(R.id.fragment_join_session_seesion_url_edittextview);
        rootView.findViewById(R.id.fragment_join_session_close_imagebutton).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.fragment_join_session_join_button).setOnClickListener(onClickListener);

        LinearLayout qrScanLinerLayout = (LinearLayout)rootView.findViewById(R.id.fragment_join_session_seesion_url_qrscan_linaerlayout);

        qrScanLinerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Log.e("Testt", "called");
                // The IntentIntegrator is built on the activity rather than on this fragment, so
                // the scan result is delivered to the activity's onActivityResult.
                qrScan = new IntentIntegrator(JoinSessionFragment.this.getActivity());
                qrScan.setOrientationLocked(true);
                qrScan.setPrompt("scan qr");
                qrScan.initiateScan();
            }
        });

        ImageView ivMode = rootView.findViewById(R.id.fragment_join_session_remote_toggle_image_view);
        ivMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches back to the training screen. No session is involved, so both strings
                // are null.
                if(iJoinSessionFragment != null) {
                    iJoinSessionFragment.iJoinSessionFragment(SYSTEM_ENUMS.TRAINING_FRAGMENT, null, null);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The field is static on MainActivity. Clearing it after use means a scanned value fills
        // the text field once, not again on every later resume.
        if(MainActivity.qrParseString != null) {
            sessionUrlEditTextview.setText(MainActivity.qrParseString);
            MainActivity.qrParseString = null;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Both buttons share this listener and are told apart by view id; any other id does
            // nothing.
            if(v.getId() == R.id.fragment_join_session_close_imagebutton) {
                if(iJoinSessionFragment != null) {
                    iJoinSessionFragment.iJoinSessionFragment(SYSTEM_ENUMS.REMOTE_JOIN_SESSION_CLOSE, null, null);
                }
            } else if(v.getId() == R.id.fragment_join_session_join_button) {

                    // The id is used exactly as typed, with no trimming, so leading or trailing
                    // spaces become part of the document id.
                    final String sessionUrl = sessionUrlEditTextview.getText().toString();

                // An empty field sends no request. The text is used directly as a document id in
                // the sessions collection; a text with a slash is no such id and is answered as a
                // missing session.
                if(iJoinSessionFragment != null && sessionUrl.contains("/")) {
                    Toast.makeText(getContext(), "해당 세션이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
                } else if(iJoinSessionFragment != null && sessionUrl != null && sessionUrl.length() > 0) {
                    FirebaseFirestore db = FirebaseFirestore.getInstance();
                    db.collection("sessions")
                            .document(sessionUrl)
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(Task<DocumentSnapshot> task) {
                                    // A reply that comes after the screen was left is dropped.
                                    if (getContext() == null) {
                                        return;
                                    }
                                    // A failed read and a read that finds no document both end in
                                    // the same missing-session toast; toObject returns null when
                                    // the snapshot holds no document.
                                    if (task.isSuccessful()) {

                                        if (task.getResult().toObject(Session.class) != null) {

                                            Session session = task.getResult().toObject(Session.class);
                                            Log.e("tsett", "JoinSessionFragment : " + session);

                                            // An expired session stops here, before any setting is
                                            // saved, so the settings stored for an earlier session
                                            // stay in place.
                                            if(session.getExpired()) {
                                                Toast.makeText(getContext(), getString(R.string.text_expired), Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            // Every session setting is saved through
                                            // StudentSenseLib before the listener is called, so
                                            // whatever the next screen reads from there already
                                            // holds this session's values.
                                            StudentSenseLib lib = new StudentSenseLib();
                                            // The stored ratio is the session value divided by 5;
                                            // a value of 30 is stored as 6.
                                            lib.setComBreathRatio(getContext(), session.getSettingCompBreathRatio() / 5);
                                            lib.saveGuideLine(getContext(), session.getSettingGuideline());
                                            lib.setUseBreath(getContext(), session.getSettingUseBreath());
                                            lib.setUseCompRate(getContext(), session.getSettingUseCompRate());
                                            lib.setUseRecoil(getContext(), session.getSettingUseCompRecoilDepth());
                                            lib.setUseHandsofftime(getContext(), session.getSettingUseHandsOffTime());


                                            // The chime id is passed on as the meeting id,
                                            // together with the id that was typed.
                                            String meetingId = session.getChimeId();

                                            iJoinSessionFragment.iJoinSessionFragment(SYSTEM_ENUMS.REMOTE_JOIN_SESSION_ENTER_URL, sessionUrl, meetingId);


                                        } else {
                                            Log.d("testt", "session info : empty");
                                            Toast.makeText(getContext(), "해당 세션이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Log.d("testt", "session info : no such session");
                                        Toast.makeText(getContext(), "해당 세션이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                }


            }
        }
    };

    /**
     * Set in onCreateView and read in onResume and in the join handler, so both depend on the view
     * having been created first.
     */
    private EditText sessionUrlEditTextview;

    public IJoinSessionFragment iJoinSessionFragment;
    private IntentIntegrator qrScan;
}
