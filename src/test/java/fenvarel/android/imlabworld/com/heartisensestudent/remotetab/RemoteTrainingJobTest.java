package fenvarel.android.imlabworld.com.heartisensestudent.remotetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.amazonaws.services.chime.sdk.meetings.session.Attendee;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import fenvarel.android.imlabworld.com.heartisensestudent.AppDriver;
import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDataManager;
import stubs.host.JoinMeetingServer;
import stubs.host.ManikinPlan;

/** Job 12: a remote session run by the instructor, from the meeting to the result. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTrainingJobTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void stopServer() {
        Locale.setDefault(locale);
        JoinMeetingServer.stop();
    }

    @Test
    public void instructorStartsRunsAndEndsTheSession() throws Exception {
        JoinMeetingServer.start();
        RemoteTab tab = new RemoteTab();
        RemoteTab.session("S2", "chimeId", "", "state", "READY");
        DocumentReference session = FirebaseFirestore.getInstance().collection("sessions").document("S2");
        MainActivity main = tab.open();
        int savedBefore = savedResults();

        RemoteTab.enter(main, "S2");
        AppDriver.waitFor(() -> AppDriver.texts(main).contains(main.getString(R.string.remote_waiting_for_instructor)));
        DocumentSnapshot participant = RemoteTab.documents("sessions/S2/participants").get(0);
        String student = participant.getString("studentId");

        // The instructor joins the meeting with video on and names themself in the session: both tiles show.
        Attendee instructor = AppDriver.instructorJoins("S2");
        session.update("chimeId", instructor.getAttendeeId());
        AppDriver.idle(500);
        assertEquals(student, main.findViewById(R.id.student_video_render_view).getContentDescription());
        assertEquals(instructor.getAttendeeId(), main.findViewById(R.id.instructor_video_render_view).getContentDescription());

        // A RESULT before any compression uploads nothing; READY starts the round again.
        session.update("state", "RESULT");
        AppDriver.idle(100);
        assertEquals(0, RemoteTab.documents("sessions/S2/Results").size());
        session.update("state", "READY");
        AppDriver.idle(100);

        // Shallow tries before the start do not count.
        tab.kit.play(new ManikinPlan().compressions(10, 30, 110, 0).pause(2000));
        AppDriver.idle(8000);

        // SESSION_IN_PROGRESS: the student's compressions (30 at 110/min) reach the realtime database.
        session.update("state", "SESSION_IN_PROGRESS");
        AppDriver.idle(100);
        tab.kit.play(new ManikinPlan().compressions(30, 55, 110, 0));
        AppDriver.idle(12000);
        Map<?, ?> live = live(student);
        assertTrue(live.toString(), ((Number) live.get("cpm")).intValue() > 90 && ((Number) live.get("depth")).intValue() == 55);
        AppDriver.idle(6000);

        // RESULT: the result is uploaded, saved on the phone and shown, its score also live, also
        // on a phone that writes decimal commas.
        Locale.setDefault(Locale.GERMANY);
        session.update("state", "RESULT");
        AppDriver.idle(100);
        View result = main.findViewById(R.id.sv_result);
        String shown = AppDriver.texts(result);
        String total = live(student).get("score").toString().split(":")[0];
        assertTrue(shown, result.isShown() && shown.startsWith(" | " + main.getString(R.string.remote_result_total) + " | " + total + " |")
                && shown.contains(main.getString(R.string.remote_result_avg_depth) + " | 5.5"));
        List<DocumentSnapshot> uploaded = RemoteTab.documents("sessions/S2/Results");
        assertEquals(1, uploaded.size());
        assertEquals("Ann Lee", uploaded.get(0).getString("studentName"));
        assertEquals(1, RemoteTab.documents("sessions/S2/participants/" + participant.getId() + "/Data").size());
        AppDriver.waitFor(() -> savedResults() == savedBefore + 1);

        // READY hides the result for the next round; an expired session leads to its page.
        session.update("state", "READY");
        AppDriver.idle(100);
        assertFalse(result.isShown());
        session.update("expired", true);
        AppDriver.idle(100);
        assertTrue(AppDriver.texts(main).contains(main.getString(R.string.title_expired)));
    }

    /** The student's node in the realtime database. */
    private static Map<?, ?> live(String student) {
        return (Map<?, ?>) FirebaseDatabase.getInstance().getReference("S2/" + student).get().getResult().getValue();
    }

    /** The results kept on the phone (Room refuses the main thread). */
    private static int savedResults() {
        try {
            return Executors.newSingleThreadExecutor().submit(() -> StudentDataManager.getInstance(RuntimeEnvironment.getApplication())
                    .getStudentMainRoomDb().studentMainDao().getAllStudentMainDb().size()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
