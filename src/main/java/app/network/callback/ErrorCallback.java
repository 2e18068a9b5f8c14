package app.network.callback;

/**
 * ErrorCallback interface for handling errors.
 */
public interface ErrorCallback {
    /**
     * Takes any Throwable, including Errors, not only Exceptions.
     */
    void onError(Throwable throwable);
}
