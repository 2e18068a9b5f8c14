package app.network.callback;

/**
 * SuccessCallback interface for handling successful results.
 *
 * @param <T> the type of the result
 **/
public interface SuccessCallback<T> {
    /**
     * Nothing in this interface forbids a null value.
     */
    void onSuccess(T value);
}
