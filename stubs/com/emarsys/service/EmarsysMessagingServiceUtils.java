// Stand-in for the Emarsys SDK's message check (an AAR, not on a Maven class path): a message is the
// SDK's own when its data carries the key "push_sdk_message".
package com.emarsys.service;

import java.util.Map;

public final class EmarsysMessagingServiceUtils {

    public static final String MARKER_KEY = "push_sdk_message";

    private EmarsysMessagingServiceUtils() {
    }

    public static boolean isMobileEngageMessage(Map<String, String> data) {
        return data != null && data.containsKey(MARKER_KEY);
    }
}
