/*
 * Defines the contract every analytics back end implements: a type key used for routing, and
 * trackEvent, which receives the event name and its string parameters.
 */
package app.analytics;

import java.util.Map;

public interface EventTracker {

    boolean initialized = initHolder();

    // touching INSTANCE loads the holder class
    static boolean initHolder() {
        Holder holder = Holder.INSTANCE;
        return true;
    }

    String getType();

    void trackEvent(String eventName, Map<String, String> parameters);

    final class Holder {

        static final Holder INSTANCE = new Holder();

        private Holder() {
        }
    }
}
