/*
 * The base service asks getNotificationTarget for the activity class to put in its notification's
 * intent. The answer here is fixed, so every tap on that notification opens NotificationActivity.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The firmware-update service DfuActivity starts through DfuServiceInitiator. The library does the
 * update; this class only names the activity its progress notification opens.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
