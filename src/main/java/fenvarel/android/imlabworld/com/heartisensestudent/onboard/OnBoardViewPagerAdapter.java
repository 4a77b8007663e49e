/*
 * Supplies the five pages of an onboarding ViewPager. Page 0 is a static tutorial layout whose
 * variant depends on a flag in the application object. Pages 1 to 4 each hold a FrameVideoView
 * that plays a bundled video once it is prepared. instantiateItem inflates a page, adds it to the
 * container and returns the view itself as the page key, which isViewFromObject compares by
 * identity and destroyItem removes. The context passed in must be an Activity, because page 0
 * casts it to reach the application.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.onboard;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ixvara.frameviedoview.FrameVideoView;
import com.ixvara.frameviedoview.FrameVideoViewListener;

import fenvarel.android.imlabworld.com.heartisensestudent.BaseApplication;
import fenvarel.android.imlabworld.com.heartisensestudent.R;

public class OnBoardViewPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * One field per video page. Each is overwritten whenever its page is built again and keeps the
     * last built view after that page is destroyed.
     */
    private FrameVideoView videoView1;
    private FrameVideoView videoView2;
    private FrameVideoView videoView3;
    private FrameVideoView videoView4;

    /**
     * Holds the position last passed to instantiateItem. ViewPager builds neighbouring pages ahead
     * of the one shown, so this is the most recently built page, not necessarily the visible one.
     */
    private int currentPosistion = 0;

    public OnBoardViewPagerAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Fixed at five; instantiateItem handles positions 0 to 4 and returns null for any other.
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.currentPosistion = position;

        Log.i("Video", position + " pos");

        View view = null;
        switch (position) {
            case 0:

                // isQQApp picks the _cn variant of the first tutorial layout. The cast throws if
                // the adapter was given a context that is not an Activity.
                if(((BaseApplication)((Activity)context).getApplication()).isQQApp) {
                    view = layoutInflater.inflate(R.layout.view01_tutorial01_cn, container, false);
                } else {
                    view = layoutInflater.inflate(R.layout.view01_tutorial01, container, false);
                }

                // The layout is inflated with attachToRoot false, so the page is added to the
                // container here; ViewPager shows only views the container holds.
                container.addView(view);
                return view;

            case 1:
                view = layoutInflater.inflate(R.layout.view01_tutorial02, container, false);
                videoView1 = (FrameVideoView) view.findViewById(R.id.view01_tutorial02_videoview);

                // The URI names a resource in this package by its numeric id.
                String videoPath2 = "android.resource://" + context.getPackageName() + "/2131755017";
                videoView1.setup(Uri.parse(videoPath2), -1);
                // Playback starts from the prepared callback, because MediaPlayer allows start
                // only after prepare has finished.
                videoView1.setFrameVideoViewListener(new FrameVideoViewListener() {
                    @Override
                    public void mediaPlayerPrepared(MediaPlayer mp) {
                        mp.start();
                    }

                    @Override
                    public void mediaPlayerPrepareFailed(MediaPlayer mp, String exceptionMessage) {

                    }
                });

                container.addView(view);
                return view;
            case 2:
                view = layoutInflater.inflate(R.layout.view01_tutorial03, container, false);
                videoView2 = (FrameVideoView) view.findViewById(R.id.view01_tutorial03_videoview);

                String videoPath1 = "android.resource://" + context.getPackageName() + "/2131755018";
                videoView2.setup(Uri.parse(videoPath1), -1);
                videoView2.setFrameVideoViewListener(new FrameVideoViewListener() {
                    @Override
                    public void mediaPlayerPrepared(MediaPlayer mp) {
                        mp.start();
                    }

                    @Override
                    public void mediaPlayerPrepareFailed(MediaPlayer mp, String exceptionMessage) {

                    }
                });


                container.addView(view);
                return  view;

            case 3:
                view = layoutInflater.inflate(R.layout.view01_tutorial05, container, false);
                videoView3 = (FrameVideoView) view.findViewById(R.id.view01_tutorial04_videoview);

                String videoPath3 = "android.resource://" + context.getPackageName() + "/2131755019";
                videoView3.setup(Uri.parse(videoPath3), -1);
                videoView3.setBackgroundResource(android.R.color.transparent);

                
                videoView3.setFrameVideoViewListener(new FrameVideoViewListener() {
                    @Override
                    public void mediaPlayerPrepared(MediaPlayer mp) {
                        mp.start();
                    }

                    @Override
                    public void mediaPlayerPrepareFailed(MediaPlayer mp, String exceptionMessage) {

                    }
                });

                container.addView(view);

                return view;

            case 4:
                view = layoutInflater.inflate(R.layout.view01_tutorial06, container, false);
                videoView4 = (FrameVideoView) view.findViewById(R.id.view_06_videoview);

                String videoPath4 = "android.resource://" + context.getPackageName() + "/2131755020";
                videoView4.setup(Uri.parse(videoPath4), -1);
                videoView4.setBackgroundResource(android.R.color.transparent);
                
                videoView4.setFrameVideoViewListener(new FrameVideoViewListener() {
                    @Override
                    public void mediaPlayerPrepared(MediaPlayer mp) {
                        mp.start();
                    }

                    @Override
                    public void mediaPlayerPrepareFailed(MediaPlayer mp, String exceptionMessage) {

                    }
                });

                container.addView(view);
                return  view;
        }

        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned as this page's key.
        container.removeView((View) object);
    }

    public int getCurrentPosistion() {
        return  currentPosistion;
    }



}
