package ellevex.android.utils;

/**
 * Callback that receives a single string value.
 */
public interface StringCallback {
    /**
     * Receives the single value the caller delivers. The interface sets no null rule of its own.
     */
    void accept(String data);
}
