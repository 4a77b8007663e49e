/*
 * Runs a paged tutorial in a ViewPager and, when the user finishes or skips it, calls
 * StudentSenseLib.setIsTutorialNeed with false and opens MainActivity. onPageSelected keeps
 * indicator equal to the visible page and adjusts the skip button's visibility and the bottom
 * button's label. A shared click listener then reads indicator to either advance one page or
 * leave. Back asks for confirmation before closing, and onResume rebuilds the adapter while
 * keeping the current page.
 */
package fenvarel.android.imlabworld.com.heartisensestudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.onboard.OnBoardViewPagerAdapter;

public class OnboardActivity extends Activity {

    private ViewPager viewPager;
    private OnBoardViewPagerAdapter onBoardViewPagerAdapter;
    private Button skipButton;
    private Button nextButton;
    /**
     * Mirrors the selected page index and starts at 0 for the first page. The click listener
     * relies on it, so it must stay in step with onPageSelected.
     */
    private int indicator = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.hs_status));
        skipButton = findViewById(R.id.activity_onboard_skip_button);
        nextButton = findViewById(R.id.activity_onboard_bottom_button);
        skipButton.setOnClickListener(onClickListener);
        nextButton.setOnClickListener(onClickListener);

        viewPager = findViewById(R.id.activity_onboard_viewpager);
        onBoardViewPagerAdapter = new OnBoardViewPagerAdapter(this);
        viewPager.setAdapter(onBoardViewPagerAdapter);

        viewPager.setOnPageChangeListener(onPageChangeListener);

    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            indicator = i;
            // Only pages 0 to 4 are handled. Skip is hidden on the first and last pages, and the
            // last page's button reads Get_Start instead of Next.
            switch (i) {
                case 0:
                    skipButton.setVisibility(View.INVISIBLE);
                    nextButton.setText(R.string.Next);
                    break;
                case 1:
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.Next);
                    break;
                case 2:
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.Next);
                    break;
                case 3:
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.Next);
                    break;
                case 4:
                    skipButton.setVisibility(View.INVISIBLE);
                    nextButton.setText(R.string.Get_Start);
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.activity_onboard_skip_button) {
                // Skip acts only past the first page. On page 0 the button is also hidden, and
                // this check ignores it there as well.
                if (indicator > 0) {

                    // The tutorial flag is cleared before MainActivity is started, on both the
                    // skip path and the finish path.
                    new StudentSenseLib().setIsTutorialNeed(OnboardActivity.this,false);
                    Intent intent = new Intent(OnboardActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();

                }
            } else if (v.getId() == R.id.activity_onboard_bottom_button) {
                // Index 4 is treated as the last page. On any earlier page the button moves
                // forward one page, which fires onPageSelected and updates indicator.
                if (indicator == 4) {

                    new StudentSenseLib().setIsTutorialNeed(OnboardActivity.this,false);
                    Intent intent = new Intent(OnboardActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();


                } else {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(indicator + 1);
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(OnboardActivity.this);
        // setCancelable(false) means back presses and outside taps do not close the dialog. Only
        // QUIT, which finishes the activity, or CANCEL dismisses it.
        builder.setTitle(R.string.exit).setMessage(R.string.quit_application).setCancelable(false).setPositiveButton("QUIT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                OnboardActivity.this.finish();
            }
        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.show();
    }


    @Override
    protected void onResume() {
        // This also runs right after onCreate, so the adapter is built twice on first launch. The
        // index is saved because setAdapter starts the pager again from page 0, and setCurrentItem
        // restores it.
        if(viewPager != null) {
            int  current = viewPager.getCurrentItem();
            onBoardViewPagerAdapter = new OnBoardViewPagerAdapter(this);
            viewPager.setAdapter(onBoardViewPagerAdapter);
            viewPager.setCurrentItem(current);
        }
        super.onResume();
    }
}
