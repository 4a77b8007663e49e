/*
 * Sets up a session whose instructor is already in the meeting, then opens the deep-link session
 * screen with a filled view model. Only after that does it write the instructor's attendee id into
 * the session document. The instructor tile must end up bound to that id.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.deeplink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.amazonaws.services.chime.sdk.meetings.internal.MeetingRegistry;
import com.amazonaws.services.chime.sdk.meetings.session.Attendee;
import com.amazonaws.services.chime.sdk.meetings.session.Meeting;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.AppDriver;
import stubs.host.JoinMeetingServer;
import stubs.host.ServiceBinding;

@RunWith(RobolectricTestRunner.class)
public class DLSessionTraningFragmentTest {

    /**
     * Firestore, the realtime database and the meeting registry are process-wide, so each test
     * clears them to keep documents and meetings from earlier tests out.
     */
    @Before
    public void reset() {
        FirebaseFirestore.resetForTests();
        FirebaseDatabase.resetForTests();
        MeetingRegistry.reset();
    }

    /** The instructor's video is already on when the session screen opens; the session names the instructor later. */
    @Test
    public void instructorTileIsBoundWhenTheInstructorIdArrivesAfterIt() {
        FirebaseFirestore.getInstance().collection("sessions").document("S1").set(Collections.singletonMap("id", "S1"));
        Attendee instructor = AppDriver.instructorJoins("S1");
        Meeting meeting = MeetingRegistry.meetingFor("S1", "us-east-1");

        ServiceBinding.bindable(DLBleService.class);
        DLReceiveActivity activity = Robolectric.buildActivity(DLReceiveActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/remote/S1"))).setup().get();
        // The view model is scoped to the activity, so the fragment navigated to below reads the
        // same session, student and join reply.
        DeepLinkFlowViewModel vm = new ViewModelProvider(activity).get(DeepLinkFlowViewModel.class);
        vm.setSessionID("S1");
        vm.setStudentName("student");
        vm.setStudentEmail("student@example.org");
        vm.setMeetingResponseJson(JoinMeetingServer.joinReply(meeting, MeetingRegistry.newAttendee(meeting, "student")));
        // The session listener is set before navigating and before the update, so the later
        // chimeId write reaches the screen.
        vm.setFirestoreSessionChangeListener();
        ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getNavController().navigate(R.id.SessionTraningFragment);
        // Runs the navigation and the screen's start-up; the chimeId write comes only after this,
        // which is the late case under test.
        shadowOf(Looper.getMainLooper()).idle();

        FirebaseFirestore.getInstance().collection("sessions").document("S1").update("chimeId", instructor.getAttendeeId());
        shadowOf(Looper.getMainLooper()).idle();

        // The tile's content description carries the attendee id it is bound to, which is how the
        // binding is observed.
        assertEquals(instructor.getAttendeeId(),
                activity.findViewById(R.id.instructor_video_render_view).getContentDescription());
    }
}
