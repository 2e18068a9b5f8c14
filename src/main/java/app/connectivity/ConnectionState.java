package app.connectivity;

/**
 * ConnectionState enum represents the different states of connectivity.
 * It can be:
 * - CONNECTED: The device is connected to the internet.
 * - CONNECTED_MOBILE_DATA: The device is connected to the internet via mobile data.
 * - DISCONNECTED: The device is not connected to the internet.
 */
public enum ConnectionState {
    CONNECTED,
    /**
     * Mobile data gets its own state, apart from the generic CONNECTED.
     */
    CONNECTED_MOBILE_DATA,
    DISCONNECTED
}
