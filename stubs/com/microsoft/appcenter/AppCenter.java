// Stand-in for the App Center SDK (not available outside Android builds): a cloud service, so start
// only keeps the services it was given.
package com.microsoft.appcenter;

import android.app.Application;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AppCenter {

    private static final Set<Class<?>> services = new LinkedHashSet<>();

    private AppCenter() {
    }

    public static synchronized void start(Application app, String secret, Class<?>... startedServices) {
        // Ignores app and secret, which App Center needs to start.
        services.addAll(Arrays.asList(startedServices));
    }

    public static synchronized boolean isStarted(Class<?> service) {
        return services.contains(service);
    }
}
