// Stand-in for Firebase Cloud Messaging's RemoteMessage (not available outside Android builds): a
// message built from a Bundle. Keys "from", "message_id", "notification_body", "notification_sound"
// and "notification_click_action" fill the sender, id and notification part (present when any of the
// three is given); every other string entry is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final String messageId;
    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString("from");
        messageId = bundle.getString("message_id");
        String body = bundle.getString("notification_body");
        String sound = bundle.getString("notification_sound");
        String clickAction = bundle.getString("notification_click_action");
        // Only body, sound and click action are kept; Firebase's Notification also has a title, an
        // icon, a tag and more.
        notification = body != null || sound != null || clickAction != null
                ? new Notification(body, sound, clickAction) : null;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Any key starting notification_ is dropped from data, so notification_title is lost;
            // Firebase marks its own fields with google. and gcm. prefixes.
            if (value instanceof String && !key.equals("from") && !key.equals("message_id")
                    && !key.startsWith("notification_")) {
                data.put(key, (String) value);
            }
        }
    }

    /** The sender. */
    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {

        private final String body;
        private final String sound;
        private final String clickAction;

        Notification(String body, String sound, String clickAction) {
            this.body = body;
            this.sound = sound;
            this.clickAction = clickAction;
        }

        public String getBody() {
            return body;
        }

        public String getSound() {
            return sound;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
