package fenvarel.android.imlabworld.com.heartisensestudent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import fenvarel.android.imlabworld.com.heartisensestudent.ble.BleService;
import fenvarel.android.imlabworld.com.heartisensestudent.deeplink.DLBleService;

import stubs.host.JoinMeetingServer;
import stubs.host.Manikin;
import stubs.host.ServiceBinding;

/**
 * Starts the app the way the phone does, with Robolectric as the host: not a test, and not run by
 * `mvn test` (run it with `mvn -q test -Dtest=Start`). It starts the stand-ins the app needs (the join
 * server, the manikin advertising, the bound BLE services' binders), launches
 * the manifest's launcher activity, follows it to the screen it opens, prints that screen's texts and
 * writes a PNG of its window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JoinMeetingServer.start();
        Manikin.readyPhone();
        // Both BLE services are made bindable before any activity is built.
        ServiceBinding.bindable(BleService.class);
        ServiceBinding.bindable(DLBleService.class);
        Manikin manikin = new Manikin().setName("Kit 1").setColourNumber(1, 1).switchOn();
        System.out.println("Manikin advertising: " + manikin.getName() + " at " + manikin.getAddress());
        try {
            // Resolved through the manifest's launcher entry; without one it is null and
            // getComponent throws.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
            // idle() runs only the tasks already due on the paused main looper; delayed posts stay
            // queued because the clock is not advanced.
            shadowOf(Looper.getMainLooper()).idle();

            View root = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            printTexts(root);
            // Measured and laid out at exactly 1080 x 1920 before drawing; an unmeasured decor
            // view has zero size and would draw nothing.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // The class's NATIVE graphics mode makes draw() paint real pixels into this bitmap.
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            // Resolved against the working directory, so under Maven the file lands in the
            // module's target folder.
            File png = new File("target/start-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: " + png);
        } finally {
            manikin.switchOff();
            JoinMeetingServer.stop();
        }
    }

    /**
     * Like AppDriver.collect, this skips hidden subtrees, but it prints each non-empty text on its
     * own indented line and guards against null text.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
