/*
 * Checks that a PushNotification read by Gson from JSON with snake_case keys such as deep_link
 * keeps every field through an android.os.Parcel round trip. It also checks that the nested
 * PushType enum is parcelled as a string. Robolectric supplies a working Parcel on the JVM.
 */
package ellevex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void gsonReadNotificationSurvivesAParcel() {
        Gson gson = new Gson();
        PushNotification notification = gson.fromJson("{\"id\":7,\"title\":\"Goal\",\"message\":\"1:0\",\"deep_link\":\"app://bet/7\","
                + "\"image_url\":\"https://img.example/7.png\",\"icon_url\":\"https://img.example/i.png\",\"push_type\":\"ALERTS\"}",
                PushNotification.class);
        assertEquals(7, notification.getId());
        assertEquals("app://bet/7", notification.getDeepLink());

        Parcel parcel = Parcel.obtain();
        notification.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PushNotification copy = PushNotification.CREATOR.createFromParcel(parcel);
        // Comparing the two Gson renderings checks every serialized field at once, so a field that
        // Gson reads but writeToParcel or the CREATOR leaves out fails here.
        assertEquals(gson.toJson(notification), gson.toJson(copy));
        assertTrue(gson.toJson(copy).contains("\"push_type\":\"ALERTS\""));
    }

    @Test
    public void pushTypeTravelsAsItsWireString() {
        Parcel parcel = Parcel.obtain();
        PushNotification.PushType.UPDATE.writeToParcel(parcel, 0);
        // A second string follows so the CREATOR can be tried on a value that names no type; the
        // second read below gives null for it instead of throwing.
        parcel.writeString("breaking_news");
        parcel.setDataPosition(0);
        assertEquals("update_app", parcel.readString());
        // Rewind, since the readString above consumed the first string; the CREATOR then reads
        // "update_app" back as UPDATE and leaves the position at the second string.
        parcel.setDataPosition(0);
        assertEquals(PushNotification.PushType.UPDATE, PushNotification.PushType.CREATOR.createFromParcel(parcel));
        assertNull(PushNotification.PushType.CREATOR.createFromParcel(parcel));
    }
}
