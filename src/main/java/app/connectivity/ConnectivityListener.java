package app.connectivity;

/**
 * ConnectivityListener interface for handling connection state changes.
 * This interface defines a method that is called when the connection state changes.
 */
public interface ConnectivityListener {
    /**
     * Reports the new state together with whether the connection is metered.
     */
    void onConnectionChanged(ConnectionState state, boolean isMetered);
}
