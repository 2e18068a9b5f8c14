package app.activity;

import android.app.Activity;

/**
 * ActivityCallback interface that receives an activity.
 */
public interface ActivityCallback {
    /**
     * Receives the activity; this interface adds no null check on it.
     */
    void onActivity(Activity activity);
}
