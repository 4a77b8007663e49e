package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the system's binding of the app's own bound services (ble.BleService,
 * deeplink.DLBleService): Robolectric's bindService hands out a null binder unless told which
 * service answers an intent. This creates the service and lets bindService(new Intent(ctx, cls))
 * hand out its binder.
 */
public final class ServiceBinding {
    private ServiceBinding() {
    }

    public static <T extends Service> T bindable(Class<T> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        // The service is built and onBind is called now, while the system does both when a client
        // first binds.
        T service = Robolectric.buildService(serviceClass).create().get();
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
        return service;
    }
}
