/*
 * Switches the app language to German and back, and reads a framework string each time to see the
 * switch take effect.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's strings have no translations yet, so the framework's "Cancel" shows the switch.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalHelperTest {

    @Test
    public void stringsReadAfterTheSwitchAreInTheNewLanguage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A string read right after the switch is already German.
        LocalHelper.setAppLocale(activity, "de");
        assertEquals("Abbrechen", activity.getString(android.R.string.cancel));

        // "en-US" switches back to English.
        LocalHelper.setAppLocale(activity, "en-US");
        assertEquals("Cancel", activity.getString(android.R.string.cancel));
    }
}
