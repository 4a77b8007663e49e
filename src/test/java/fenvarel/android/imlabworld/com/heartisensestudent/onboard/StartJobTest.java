/*
 * Walks the first-start tutorial page by page and checks that finishing it clears the tutorial
 * flag, so the next launch opens the main screen. It then sets the flag again and checks that Skip
 * clears it as well.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import fenvarel.android.imlabworld.com.heartisensestudent.AppDriver;
import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.OnboardActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the first start walks the tutorial to the main screen; Skip leaves it early; later starts skip it. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void firstStartShowsTutorialUntilGetStartedOrSkipThenLaterStartsOpenMain() {
        AppDriver driver = new AppDriver();

        // First run: onboarding, five pages walked with Next, left with Get Started.
        Activity onboard = driver.launch();
        assertTrue(onboard instanceof OnboardActivity);
        ViewPager pager = onboard.findViewById(R.id.activity_onboard_viewpager);
        Button next = onboard.findViewById(R.id.activity_onboard_bottom_button);
        Button skip = onboard.findViewById(R.id.activity_onboard_skip_button);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Next", next.getText().toString());
        // Skip is hidden on the first page and on the last, and visible on pages 1 to 3. Each loop
        // step idles before checking, so the pager's page change has run.
        assertEquals(View.INVISIBLE, skip.getVisibility());
        // Four Next clicks move from page 0 to page 4, the last of five pages.
        for (int page = 1; page <= 4; page++) {
            next.performClick();
            AppDriver.idle(100);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page == 4 ? View.INVISIBLE : View.VISIBLE, skip.getVisibility());
        }
        assertEquals("Get Started", next.getText().toString());
        next.performClick();
        assertTrue(onboard.isFinishing());
        assertTrue(AppDriver.follow(onboard) instanceof MainActivity);
        // The flag is read through a fresh StudentSenseLib, so it must be persisted rather than
        // held by the onboarding screen.
        assertFalse(new StudentSenseLib().getIsTutorialNeed(RuntimeEnvironment.getApplication()));

        // A later start goes straight to the main screen.
        assertTrue(driver.launch() instanceof MainActivity);

        // Tutorial owed again: Skip on page 2 leaves it for the main screen as well.
        new StudentSenseLib().setIsTutorialNeed(RuntimeEnvironment.getApplication(), true);
        onboard = driver.launch();
        assertTrue(onboard instanceof OnboardActivity);
        // Next is clicked first because Skip is invisible on page 0.
        onboard.findViewById(R.id.activity_onboard_bottom_button).performClick();
        AppDriver.idle(100);
        onboard.findViewById(R.id.activity_onboard_skip_button).performClick();
        assertTrue(AppDriver.follow(onboard) instanceof MainActivity);
        // Skipping clears the flag just as Get Started does.
        assertFalse(new StudentSenseLib().getIsTutorialNeed(RuntimeEnvironment.getApplication()));
    }
}
