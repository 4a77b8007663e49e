/*
 * Runs the deep-link session flow in Robolectric. A session document is written to Firestore and a
 * link is resolved to DLReceiveActivity. The test then walks through the student page, kit
 * pairing, one training round and the result by changing the session's state field as an
 * instructor would. Most steps wait on a visible outcome (a navigation destination, a shown view,
 * a stored row) before going on, since the app reacts to each change only once the main looper has
 * run. stopServer stops the join server started in the test and restores the default locale that
 * the result step switches.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.deeplink;

import static fenvarel.android.imlabworld.com.heartisensestudent.AppDriver.idle;
import static fenvarel.android.imlabworld.com.heartisensestudent.AppDriver.texts;
import static fenvarel.android.imlabworld.com.heartisensestudent.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.amazonaws.services.chime.sdk.meetings.session.Attendee;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fenvarel.android.imlabworld.com.heartisensestudent.AppDriver;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDataManager;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper;
import stubs.host.JoinMeetingServer;
import stubs.host.Manikin;
import stubs.host.ManikinPlan;
import stubs.host.ServiceBinding;

/** Job 13: a session link opens the deep-link flow; the student joins, connects a kit, trains and gets the result. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

    /**
     * Captured when the test instance is built, before the test switches to Locale.GERMANY, so
     * stopServer can put it back for later tests.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void stopServer() {
        Locale.setDefault(locale);
        JoinMeetingServer.stop();
    }

    @Test
    public void linkJoinsConnectsTrainsAndShowsTheResult_unknownCodeShowsExpiredPage() throws Exception {
        new AppDriver();
        // Registered before any activity starts, since the flow binds DLBleService only later.
        ServiceBinding.bindable(DLBleService.class);
        JoinMeetingServer.start();
        // Colour number 7 is what tv_color_id_number must show once the kit is paired.
        Manikin manikin = new Manikin().setName("Kit D").setColourNumber(3, 7).setBreathCalibration(216).switchOn();
        DocumentReference session = FirebaseFirestore.getInstance().collection("sessions").document("S13");
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", "S13");
        fields.put("expired", false);
        fields.put("state", "READY");
        session.set(fields);
        Attendee instructor = AppDriver.instructorJoins("S13");
        // chimeId ties the session to the instructor's attendee; after pairing, the instructor's
        // video view carries that attendee id as its content description.
        session.update("chimeId", instructor.getAttendeeId());

        // The phone resolves the link through the manifest's VIEW filter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://class.example.org/remote/S13"));
        // Resolving through the package manager checks that the manifest routes this URL to
        // DLReceiveActivity. The resolved component is then set, so the activity is built from
        // that same intent.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(DLReceiveActivity.class.getName(), handler.activityInfo.name);
        link.setComponent(new ComponentName(handler.activityInfo.packageName, handler.activityInfo.name));
        DLReceiveActivity activity = Robolectric.buildActivity(DLReceiveActivity.class, link).setup().visible().get();
        idle(100);
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getNavController();

        // The linked session's student page: name, e-mail, Join.
        assertEquals(R.id.DLStudentInfoFragment, nav.getCurrentDestination().getId());
        assertTrue(texts(activity).contains("S13"));
        ((EditText) activity.findViewById(R.id.et_name)).setText("Dana");
        ((EditText) activity.findViewById(R.id.et_email)).setText("dana@example.org");
        activity.findViewById(R.id.btn_submit).performClick();
        // Submitting records the participant before the training fragment becomes current, so the
        // participants query below already finds Dana.
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.SessionTraningFragment);
        List<DocumentSnapshot> participants = session.collection("participants").get().getResult().getDocuments();
        assertEquals("Dana", participants.get(0).get("name"));

        // The kit list comes up: tap the manikin, wait for the link, Done.
        ListView kits = activity.findViewById(R.id.listview);
        // The list fills only after a scan, so the test waits until it shows exactly the one
        // switched-on manikin before tapping row 0.
        waitFor(() -> kits.isShown() && kits.getAdapter().getCount() == 1);
        kits.performItemClick(kits.getAdapter().getView(0, null, kits), 0, 0);
        waitFor(() -> activity.findViewById(R.id.cl_training_manikin).isShown());
        assertEquals("Kit D", ((TextView) activity.findViewById(R.id.tv_manikin_device_name)).getText().toString());
        assertEquals("7", ((TextView) activity.findViewById(R.id.tv_color_id_number)).getText().toString());
        activity.findViewById(R.id.fl_done).performClick();
        idle(100);
        // After Done the connect button is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_connect_kit).getVisibility());
        assertEquals(instructor.getAttendeeId(),
                activity.findViewById(R.id.instructor_video_render_view).getContentDescription());

        // A RESULT before any compression uploads nothing; READY starts the round again.
        session.update("state", "RESULT");
        idle(100);
        assertEquals(0, session.collection("Results").get().getResult().getDocuments().size());
        session.update("state", "READY");
        idle(100);

        // The instructor starts the round; compressions show their rate and go to the realtime database.
        session.update("state", "SESSION_IN_PROGRESS");
        manikin.play(new ManikinPlan().compressions(10, 55, 110, 0).breaths(2, 500));
        idle(4000);
        int cpm = Integer.parseInt(((TextView) activity.findViewById(R.id.cpm_textview)).getText().toString());
        assertTrue("cpm " + cpm, cpm >= 100 && cpm <= 120);
        // Live values sit under the session id and the participant's studentId. The realtime
        // database hands integers back as Long, hence the long comparisons.
        String live = "S13/" + participants.get(0).get("studentId");
        Map<?, ?> liveData = (Map<?, ?>) FirebaseDatabase.getInstance().getReference(live).get().getResult().getValue();
        assertEquals((long) cpm, liveData.get("cpm"));
        assertEquals(55L, liveData.get("depth"));
        // The round stays in progress another 5 s before the instructor ends it.
        idle(5000);

        // The instructor ends it: the result is shown, uploaded and stored, also on a phone that
        // writes decimal commas.
        Locale.setDefault(Locale.GERMANY);
        session.update("state", "RESULT");
        idle(100);
        View result = activity.findViewById(R.id.sv_result);
        assertTrue(result.isShown());
        assertTrue(texts(result), texts(result).contains(activity.getString(R.string.remote_result_total) + " | 100"));
        // Firestore returns whole numbers as Long, hence 100L.
        assertEquals(100L, session.collection("Results").get().getResult().getDocuments().get(0).get("scoreOverall"));
        // The row may be written after the result is shown, so the test polls until exactly one is
        // stored.
        waitFor(() -> storedResults().size() == 1);

        // Leave; on the join page an unknown code leads to the expired page.
        activity.findViewById(R.id.close_textview).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Leaving needs the confirmation dialog's positive button; it returns to the join page,
        // where et_session_code is used next.
        idle(100);
        ((EditText) activity.findViewById(R.id.et_session_code)).setText("NOPE");
        activity.findViewById(R.id.btn_join_session_join).performClick();
        idle(100);
        // A code that matches no session document goes to DLSessionExpiredFragment, not back to
        // the student page.
        assertEquals(R.id.DLSessionExpiredFragment, nav.getCurrentDestination().getId());
        assertTrue(texts(activity).contains(activity.getString(R.string.title_expired)));

        // Back to the join page: a code with a slash, such as a link's end, is an unknown code too.
        activity.findViewById(R.id.tv_leave_session).performClick();
        idle(100);
        ((EditText) activity.findViewById(R.id.et_session_code)).setText("remote/NOPE");
        activity.findViewById(R.id.btn_join_session_join).performClick();
        idle(100);
        assertEquals(R.id.DLSessionExpiredFragment, nav.getCurrentDestination().getId());
    }

    /** The results saved on the phone (Room refuses the main thread). */
    private static List<StudentMainDbHelper> storedResults() {
        // The reader thread fills rows; join makes its additions visible to this thread before
        // rows is returned.
        List<StudentMainDbHelper> rows = new ArrayList<>();
        Thread reader = new Thread(() -> rows.addAll(StudentDataManager.getInstance(RuntimeEnvironment.getApplication())
                .getStudentMainRoomDb().studentMainDao().getAllStudentMainDb()));
        reader.start();
        try {
            reader.join();
        } catch (InterruptedException e) {
            // An interrupt is turned into an AssertionError, so the helper needs no throws clause
            // and the test fails outright.
            throw new AssertionError(e);
        }
        return rows;
    }
}
