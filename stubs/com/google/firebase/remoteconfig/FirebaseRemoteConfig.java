// Stand-in for Firebase Remote Config (not available outside Android builds). fetch reads a JSON
// object of keys and values from the URL in the system property "firebase.remoteconfig.url" (a file:
// URL, or an http:// server on this machine); activate makes the fetched values the active ones.
// Values are kept as text and converted on read; a key with no active value falls back to the
// defaults, then to false / 0 / "".
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class FirebaseRemoteConfig {

    public static final String URL_PROPERTY = "firebase.remoteconfig.url";

    private static final List<String> TRUE_TEXTS = Arrays.asList("1", "true", "t", "yes", "y", "on");
    private static final List<String> FALSE_TEXTS = Arrays.asList("0", "false", "f", "no", "n", "off", "");
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched;
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private int fetchStatus;

    private FirebaseRemoteConfig() {
    }

    /** The shared instance. */
    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Applies settings. */
    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
    }

    /** The settings and last fetch status. */
    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings, fetchStatus);
    }

    /** Replaces the defaults. */
    public synchronized void setDefaults(Map<String, Object> defaultValues) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultValues.entrySet()) {
            if (entry.getValue() != null) {
                defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    /**
     * Fetches the values, completing before it returns. Every call reads the URL: the cache
     * expiration is taken but not applied.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        try {
            String url = System.getProperty(URL_PROPERTY);
            if (url == null || url.isEmpty()) {
                throw new IllegalStateException("No remote config URL: set the system property " + URL_PROPERTY);
            }
            JSONObject json = new JSONObject(read(url));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, String.valueOf(json.get(key)));
            }
            fetched = values;
            fetchStatus = -1;
            return Task.forResult(null);
        } catch (Exception e) {
            fetchStatus = 1;
            return Task.forException(e);
        }
    }

    private static String read(String url) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Activates the last fetched values; true when there were any to activate. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    /** The value as text (the same as getString(key)). */
    public synchronized String getValue(String key) {
        // Plain text here; Firebase's getValue returns a FirebaseRemoteConfigValue holding the
        // value and its source.
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value != null ? value : "";
    }

    /** The value as a String. */
    public String getString(String key) {
        return getValue(key);
    }

    /** The value as a long. */
    public long getLong(String key) {
        String text = getValue(key).trim();
        // An active value "abc" makes Long.parseLong throw NumberFormatException here; Firebase
        // instead tries the default for the key and then gives 0.
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }

    /** The value as a boolean. */
    public boolean getBoolean(String key) {
        String text = getValue(key).trim().toLowerCase(Locale.ROOT);
        if (TRUE_TEXTS.contains(text)) {
            return true;
        }
        if (FALSE_TEXTS.contains(text)) {
            return false;
        }
        // Here a text in neither list, such as "maybe", throws; Firebase instead tries the default
        // for the key and then gives false.
        throw new IllegalArgumentException("Value of " + key + " is not a boolean: " + text);
    }

    /** The keys, active and default, that start with prefix. */
    public synchronized Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : active.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        for (String key : defaults.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }
}
