// Stand-in for App Center Crashes (not available outside Android builds): only named as a service
// to start.
package com.microsoft.appcenter.crashes;

/**
 * Unlike App Center Crashes, has no methods.
 */
public final class Crashes {

    private Crashes() {
    }
}
