// Stand-in for Firebase Remote Config's info (not available outside Android builds): the settings in
// force and the last fetch status (0 no fetch yet, -1 success, 1 failure).
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings settings;
    private final int fetchStatus;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings settings, int fetchStatus) {
        this.settings = settings;
        this.fetchStatus = fetchStatus;
    }

    /** The settings in force. */
    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }

    /** The last fetch status. */
    public int getLastFetchStatus() {
        return fetchStatus;
    }
}
