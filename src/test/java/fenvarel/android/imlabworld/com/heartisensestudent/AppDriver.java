package fenvarel.android.imlabworld.com.heartisensestudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade;
import com.amazonaws.services.chime.sdk.meetings.internal.MeetingRegistry;
import com.amazonaws.services.chime.sdk.meetings.session.Attendee;
import com.amazonaws.services.chime.sdk.meetings.session.CreateAttendeeResponse;
import com.amazonaws.services.chime.sdk.meetings.session.CreateMeetingResponse;
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession;
import com.amazonaws.services.chime.sdk.meetings.session.Meeting;
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration;
import com.amazonaws.services.chime.sdk.meetings.utils.logger.ConsoleLogger;
import com.amazonaws.services.chime.sdk.meetings.utils.logger.LogLevel;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.ble.BleService;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDataManager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.Manikin;
import stubs.host.ServiceBinding;

/** Drives the app as a user does, for the job tests: the phone's setup, the start, connecting a manikin. */
public final class AppDriver {

    /**
     * Set in the constructor; connect polls its connection state, and tests may read it directly.
     */
    public BleService bleService;

    /**
     * A fresh phone: stand-ins emptied, the app's databases those of this test's application (the
     * StudentDataManager singleton outlives Robolectric's application between tests), Bluetooth and
     * location on, permissions granted, sounds playable.
     */
    public AppDriver() {
        // Set by reflection on a private static field; if that field is renamed, ReflectionHelpers
        // throws here and every driver-based test fails at construction.
        ReflectionHelpers.setStaticField(StudentDataManager.class, "studentDataManager", null);
        FirebaseFirestore.resetForTests();
        FirebaseDatabase.resetForTests();
        MeetingRegistry.reset();
        Manikin.readyPhone();
        // Reports every media source as 1000 ms long and ready with no delay; without a MediaInfo
        // for a source, the shadow player rejects it when it is set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        bleService = ServiceBinding.bindable(BleService.class);
    }

    /** Launches SplashActivity and brings up the activity it opens. */
    public Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return follow(splash);
    }

    /** A later start: the tutorial was done, so the launcher opens the main screen. */
    public MainActivity launchMain() {
        // Stored before launch so the splash reads it; if the splash opens anything else, the cast
        // throws ClassCastException.
        new StudentSenseLib().setIsTutorialNeed(RuntimeEnvironment.getApplication(), false);
        return (MainActivity) launch();
    }

    /** Brings up the activity that {@code from} started last. */
    public static Activity follow(Activity from) {
        // Consumes a pending start intent from the shadow; with none it is null and getComponent
        // throws NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // Passing the intent keeps its extras for the new activity; visible() attaches the
            // window so touch dispatch and visibility checks behave as on screen.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
            idle(100);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Scans from the training screen, taps the manikin's row and waits until BleService is connected. */
    public void connect(MainActivity activity, Manikin manikin) throws InterruptedException {
        View addDevice = activity.findViewById(R.id.fragment_training_middle_add_device_layout);
        // Only ACTION_DOWN at (1, 1) is sent, with no UP, so only a listener acting on touch down
        // reacts; an OnClickListener would not fire.
        addDevice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(300);
        ListView list = activity.findViewById(R.id.fragment_training_middle_add_device_listview);
        // Exactly one row is expected, so any other kit still advertising fails here.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> bleService.getConnectionState());
        idle(500);
        assertTrue(manikin.isConnected());
    }

    /** BleService reads the kit on a thread of its own: lets the main looper and that thread run until done. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 s of wall time; each round advances the looper by 100 ms of simulated
        // time, then sleeps 20 ms of real time so the service's own thread can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition met in the last round passes; otherwise
        // the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The instructor's side of a session: joins its meeting with the camera on. */
    public static Attendee instructorJoins(String sessionId) {
        Meeting meeting = MeetingRegistry.meetingFor(sessionId, "us-east-1");
        Attendee instructor = MeetingRegistry.newAttendee(meeting, "instructor");
        // url -> url hands URLs back unchanged; start() runs before startLocalVideo(), so the
        // camera is turned on in a session that has already started.
        AudioVideoFacade av = new DefaultMeetingSession(new MeetingSessionConfiguration(
                new CreateMeetingResponse(meeting), new CreateAttendeeResponse(instructor), url -> url),
                new ConsoleLogger(LogLevel.INFO), RuntimeEnvironment.getApplication()).getAudioVideo();
        av.start();
        av.startLocalVideo();
        return instructor;
    }

    /**
     * Advances the paused main looper's clock by ms and runs whatever falls due; no real time
     * passes.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The visible texts of a view tree, joined with " | ". */
    public static String texts(View view) {
        // Each text is prefixed with " | ", so a result is either empty or begins with the
        // separator, e.g. " | Start | Connect".
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    public static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE skips its whole subtree, even children marked VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews, so their labels are collected too; empty texts add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
