package fenvarel.android.imlabworld.com.heartisensestudent.remotetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import fenvarel.android.imlabworld.com.heartisensestudent.AppDriver;
import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import stubs.host.JoinMeetingServer;

/** Job 11: join a remote session by code or QR, with the student's name and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class JoinRemoteSessionJobTest {

    @After
    public void stopServer() {
        JoinMeetingServer.stop();
    }

    @Test
    public void joinsByCodeOrQrWithNameAndEmail() throws Exception {
        JoinMeetingServer.start();
        RemoteTab tab = new RemoteTab();
        RemoteTab.session("S1", "chimeId", "");
        RemoteTab.session("OLD", "expired", true);
        MainActivity main = tab.open();

        // A code with a slash, such as a link's end, names no session: the student info page refuses it.
        RemoteTab.enter(main, "remote/S1");
        assertEquals(main.getString(R.string.Msg_invalidsessioncode), ShadowToast.getTextOfLatestToast());
        RemoteTab.tap(main, R.id.iv_back);

        // An unknown code: refused the same way.
        RemoteTab.enter(main, "NOPE");
        assertEquals(main.getString(R.string.Msg_invalidsessioncode), ShadowToast.getTextOfLatestToast());
        RemoteTab.tap(main, R.id.iv_back);

        // An expired code: the join server turns it down.
        RemoteTab.enter(main, "OLD");
        AppDriver.waitFor(() -> main.getString(R.string.text_expired).equals(ShadowToast.getTextOfLatestToast()));
        RemoteTab.tap(main, R.id.iv_back);

        // Scanning a session's QR code fills the code in (the scanner answers as zxing's CaptureActivity does).
        RemoteTab.tap(main, R.id.fl_qrscan);
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "https://class.example.org/remote/S1"));
        AppDriver.idle(100);
        assertEquals("S1", ((EditText) main.findViewById(R.id.et_session_code)).getText().toString());
        RemoteTab.tap(main, R.id.btn_join_session_join);

        // Name and e-mail are both required.
        RemoteTab.type(main, R.id.et_email, "");
        RemoteTab.tap(main, R.id.btn_submit);
        assertEquals(main.getString(R.string.makesure_nameemail), ShadowToast.getTextOfLatestToast());
        RemoteTab.type(main, R.id.et_email, "ann@example.org");
        RemoteTab.tap(main, R.id.btn_submit);

        // Joined: the participant is recorded with the attendee id the join server issued, and the
        // student waits for the instructor.
        AppDriver.waitFor(() -> AppDriver.texts(main).contains(main.getString(R.string.remote_waiting_for_instructor)));
        List<DocumentSnapshot> participants = RemoteTab.documents("sessions/S1/participants");
        assertEquals(1, participants.size());
        assertEquals("Ann Lee", participants.get(0).getString("name"));
        assertEquals("ann@example.org", participants.get(0).getString("email"));
        assertFalse(participants.get(0).getString("studentId").isEmpty());

        // Back leaves S1; S3, joined next with its instructor there, is not closed when S1 is.
        main.onBackPressed();
        AppDriver.idle(100);
        RemoteTab.tap(main, R.id.iv_back);
        RemoteTab.session("S3", "chimeId", AppDriver.instructorJoins("S3").getAttendeeId());
        RemoteTab.enter(main, "S3");
        AppDriver.waitFor(() -> main.findViewById(R.id.instructor_video_render_view) != null);
        DocumentReference s1 = FirebaseFirestore.getInstance().collection("sessions").document("S1");
        s1.update("chimeId", "S1's instructor");
        s1.update("expired", true);
        AppDriver.idle(100);
        assertFalse(AppDriver.texts(main).contains(main.getString(R.string.title_expired)));
    }
}
