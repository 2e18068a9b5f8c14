package common.appcenter;

import android.app.Application;

import com.microsoft.appcenter.AppCenter;

/**
 * Starts App Center with the given services.
 */
public final class AppCenterWrapper {

    private AppCenterWrapper() {
    }

    public static void start(Application application, String appSecret, Class<?>... services) {
        AppCenter.start(application, appSecret, services);
    }
}
