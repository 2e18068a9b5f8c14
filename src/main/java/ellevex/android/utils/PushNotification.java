/*
 * A push payload model that Gson fills from JSON keys named by @SerializedName and that passes
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must use
 * the same field order: id, message, title, deep link, image URL, icon URL, then push type.
 * PushType parcels itself as its string value, and its creator maps that string back to a
 * constant, giving null for unknown values.
 */
package ellevex.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class PushNotification implements Parcelable {
    @SerializedName("id")
    private int id;

    @SerializedName("message")
    private String message;

    @SerializedName("title")
    private String title;

    @SerializedName("deep_link")
    private String deepLink;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("push_type")
    private PushNotification.PushType pushType;
    /**
     * Android finds the unmarshalling entry point through a public static field that must be named
     * CREATOR.
     */
    public static final PushNotification.PushNotificationCreator CREATOR = new PushNotification.PushNotificationCreator();
    private static final String TAG;

    public static final String getTag() {
        return TAG;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public final String getDeepLink() {
        return this.deepLink;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getId());
        dest.writeString(this.message);
        dest.writeString(this.title);
        dest.writeString(this.deepLink);
        dest.writeString(this.imageUrl);
        dest.writeString(this.iconUrl);
        // writeParcelable also writes the class name before the enum's string, and writes a null
        // marker when pushType is null.
        dest.writeParcelable(this.pushType, flags);
    }

    /**
     * Reads must follow writeToParcel's order exactly; swapping any two strings would shift every
     * later field.
     */
    public PushNotification(Parcel in) {
        this.setId(in.readInt());
        this.message = in.readString();
        this.title = in.readString();
        this.deepLink = in.readString();
        this.imageUrl = in.readString();
        this.iconUrl = in.readString();
        // The PushType class loader lets readParcelable find PushType.CREATOR, so the stored
        // string goes through fromValue.
        this.pushType = in.readParcelable(PushNotification.PushType.class.getClassLoader());
    }

    public static enum PushType implements Parcelable {
        EVENT("events"),
        ALERTS("alerts"),
        UPDATE("update_app");

        /**
         * The parceled form of each constant, for example "update_app" for UPDATE.
         */
        private final String value;
        public static final PushNotification.PushType.PushTypeCreator CREATOR = new PushNotification.PushType.PushTypeCreator();

        PushType(String value) {
            this.value = value;
        }

        public final String getValue() {
            return this.value;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.value);
        }

        public static final class PushTypeCreator implements Creator<PushNotification.PushType> {
            /**
             * A linear search over the constants. For example, "alerts" returns ALERTS, while
             * "promo" or null logs a warning and returns null, because equals on a null argument
             * is false.
             */
            private final PushNotification.PushType fromValue(String value) {
                PushNotification.PushType[] types = PushNotification.PushType.values();
                int count = types.length;
                for(int index = 0; index < count; ++index) {
                    PushNotification.PushType item = types[index];
                    if (item.getValue().equals(value)) {
                        return item;
                    }

                }

                AppLog.logWarning(PushNotification.getTag(), "Could not identify PushType: " + value);
                return null;
            }

            public PushType createFromParcel(Parcel parcel) {
                return this.fromValue(parcel.readString());
            }

            public PushType[] newArray(int size) {
                return new PushType[size];
            }
        }
    }

    public static final class PushNotificationCreator implements Creator<PushNotification> {
        public PushNotification createFromParcel(Parcel parcel) {
            // Delegates to the Parcel constructor, which does all field reading.
            return new PushNotification(parcel);
        }

        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    }

    static {
        TAG = PushNotification.class.getSimpleName();
    }
}
