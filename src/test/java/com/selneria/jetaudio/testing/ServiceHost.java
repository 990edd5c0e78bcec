package com.selneria.jetaudio.testing;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Robolectric records bindService calls but starts no service: this creates the real service, as Android would
 * on the first bind, and hands its binder to every later bindService for it.
 */
public final class ServiceHost {

    private ServiceHost() {
    }

    public static <T extends Service> T host(Class<T> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, serviceClass);
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
        return service;
    }
}
