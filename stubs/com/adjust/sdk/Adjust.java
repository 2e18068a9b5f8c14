// Stand-in for the Adjust SDK (not available outside Android builds): an attribution service, so it
// keeps the config and whether an activity is resumed. The device id that Adjust's servers would
// assign is made here, at random, when onCreate is given a config with an app token.
package com.adjust.sdk;

import java.util.UUID;

public final class Adjust {

    private static AdjustConfig config;
    private static String adid;
    private static boolean resumed;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        String token = adjustConfig.getAppToken();
        if (adid == null && token != null && !token.isEmpty()) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static synchronized void onResume() {
        // Only a flag; the Adjust SDK would start tracking a session and send it to its servers.
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    /** Null until onCreate has been given a config. */
    public static synchronized String getAdid() {
        return adid;
    }

    public static synchronized AdjustConfig getConfig() {
        return config;
    }

    public static synchronized boolean isResumed() {
        return resumed;
    }
}
