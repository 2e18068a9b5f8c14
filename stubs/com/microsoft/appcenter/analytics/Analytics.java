// Stand-in for App Center Analytics (not available outside Android builds): keeps each event it is
// given once App Center has been started with this service; before that, events are dropped.
package com.microsoft.appcenter.analytics;

import android.util.Pair;

import com.microsoft.appcenter.AppCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Analytics {

    private static final List<Pair<String, Map<String, String>>> events = new ArrayList<>();

    private Analytics() {
    }

    public static synchronized void trackEvent(String name, Map<String, String> properties) {
        if (AppCenter.isStarted(Analytics.class)) {
            events.add(Pair.create(name, properties == null ? null : new HashMap<>(properties)));
        }
    }

    /**
     * App Center Analytics has no such method; it sends events away and keeps none.
     */
    public static synchronized List<Pair<String, Map<String, String>>> getTrackedEvents() {
        return new ArrayList<>(events);
    }
}
