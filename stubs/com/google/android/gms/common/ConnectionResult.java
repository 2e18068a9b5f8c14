// Stand-in for Play services' ConnectionResult (not available outside Android builds): the result
// codes that GoogleApiAvailability hands out.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    /**
     * Only three of Play services' result codes.
     */
    public static final int SERVICE_DISABLED = 3;

    private ConnectionResult() {
    }
}
