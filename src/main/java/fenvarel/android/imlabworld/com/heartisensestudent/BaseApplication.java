/*
 * On startup, sets isQQApp to false and logs its value at error level.
 */
package fenvarel.android.imlabworld.com.heartisensestudent;

import android.app.Application;
import android.util.Log;

public class BaseApplication extends Application {
    public boolean isQQApp;

    @Override
    public void onCreate() {
        super.onCreate();
        isQQApp = false;
        Log.e("BaseApplication", "isQQApp : " + isQQApp);
    }
}
