/*
 * A Gson-bound holder for a locale and a message read from the JSON keys "locale" and "message".
 * Fields stay null when the keys are absent, and toString prints both for logging.
 */
package ellevex.android.utils;

import com.google.gson.annotations.SerializedName;

public final class RemoteMessage {
    @SerializedName("locale")
    private String locale;

    @SerializedName("message")
    private String message;

    public final String getLocale() {
        return this.locale;
    }

    public final String getMessage() {
        return this.message;
    }

    public String toString() {
        return "RemoteMessage{locale='" + this.locale + "', message='" + this.message + "'}";
    }
}
