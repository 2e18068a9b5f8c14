// Stand-in for the Adjust SDK's configuration (not available outside Android builds): keeps the app
// token it was given; the other settings matter only to Adjust's servers.
package com.adjust.sdk;

import android.content.Context;

public final class AdjustConfig {

    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final String appToken;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
    }

    public void setLogLevel(LogLevel level) {
    }

    /**
     * Ignored, so the listener is never called, unlike the Adjust SDK, which calls it when the
     * attribution changes.
     */
    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
    }

    public String getAppToken() {
        return appToken;
    }
}
