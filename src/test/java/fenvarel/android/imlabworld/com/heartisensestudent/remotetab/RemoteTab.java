/*
 * Helpers shared by the remote-tab job tests. An instance holds an AppDriver and a simulated pro
 * kit and opens the remote tab. The static helpers write session documents, type, tap with idling,
 * and read Firestore collections.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remotetab;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ViewFlipper;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fenvarel.android.imlabworld.com.heartisensestudent.AppDriver;
import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;
import stubs.host.Manikin;

/** What the remote-tab job tests share: the way into the remote tab, the instructor's session documents. */
final class RemoteTab {
    /**
     * Each instance gets its own driver and kit, and the kit stays off until open() switches it
     * on.
     */
    final AppDriver driver = new AppDriver();
    final Manikin kit = new Manikin().setName("Pro Kit").setModelNumber("UUP2UU").setColourNumber(2, 5)
            .setBreathCalibration(216);
    MainActivity main;

    /** A student who once chose remote mode for good connects a pro kit: the remote tab opens on the code screen. */
    MainActivity open() throws InterruptedException {
        // The remote choice is stored before launch, so connecting the kit skips the mode dialog
        // and goes straight to the remote screens.
        new StudentSenseLib().setSavedRemoteModeSelectionState(RuntimeEnvironment.getApplication(),
                SYSTEM_ENUMS.REMOTE_MODE_SELECT_REMOTE.toString());
        main = driver.launchMain();
        driver.connect(main, kit.switchOn());
        // Child 1 of the flipper is the remote screens; open() fails here if they did not open.
        assertEquals(1, ((ViewFlipper) main.findViewById(R.id.vf_main_or_deeplink)).getDisplayedChild());
        return main;
    }

    /** The instructor's session document sessions/<id>, as the instructor's app writes it. */
    static void session(String id, Object... fields) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("id", id);
        doc.put("expired", false);
        doc.put("settingCompBreathRatio", 70);
        for (int i = 0; i < fields.length; i += 2) doc.put((String) fields[i], fields[i + 1]);
        FirebaseFirestore.getInstance().collection("sessions").document(id).set(doc);
    }

    /** Types the code, goes on, gives name and e-mail and asks to join. */
    static void enter(MainActivity main, String code) {
        type(main, R.id.et_session_code, code);
        tap(main, R.id.btn_join_session_join);
        type(main, R.id.et_name, "Ann Lee");
        type(main, R.id.et_email, "ann@example.org");
        tap(main, R.id.btn_submit);
    }

    static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idling after each click lets the click's posted work and navigation run before the
        // caller looks at the screen.
        AppDriver.idle(100);
    }

    static List<DocumentSnapshot> documents(String collectionPath) {
        return FirebaseFirestore.getInstance().collection(collectionPath).get().getResult().getDocuments();
    }
}
