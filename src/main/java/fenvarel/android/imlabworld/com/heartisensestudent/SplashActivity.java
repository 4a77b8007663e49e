/*
 * Routes each launch to either the tutorial or the main screen, chosen by a flag kept through
 * StudentSenseLib, and never shows a screen of its own.
 */
package fenvarel.android.imlabworld.com.heartisensestudent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;

/**
 * The launcher. Opens the tutorial (OnboardActivity) until it has been finished or skipped once,
 * then MainActivity, and finishes itself so back does not return here.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is ever set, so the user only sees the screen started below.
        super.onCreate(savedInstanceState);
        // OnboardActivity clears isTutorialNeed when the user leaves it through Skip or Get Start.
        Intent intent;
        // The flag is read fresh on every launch, so the choice always follows its latest stored
        // value.
        if (new StudentSenseLib().getIsTutorialNeed(this)) {
            intent = new Intent(SplashActivity.this, OnboardActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
