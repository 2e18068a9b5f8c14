// Stand-in for the push/marketing SDK's message check under the shrunk name the code calls
// (c.b.m.b_2): a message is the SDK's own when its data carries the key "push_sdk_message".
package c.b.m;

import java.util.Map;

public final class b_2 {

    public static final String MARKER_KEY = "push_sdk_message";

    private b_2() {
    }

    public static boolean a(Map<String, String> data) {
        return data != null && data.containsKey(MARKER_KEY);
    }
}
