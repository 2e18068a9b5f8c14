package ellevex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.analytics.AnalyticsEvents;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom broadcast receiver to get insights about the user's selected (chosen) value
 * within the intent chooser list.
 */
public final class ChooserReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // With no extras nothing is tracked. The value is the chosen component's string form, or
        // the literal text "null" when that extra is absent.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Map<String, String> properties = new HashMap<>();
            properties.put("share_service", String.valueOf(bundle.get("android.intent.extra.CHOSEN_COMPONENT")));

            AnalyticsEvents.Companion.getInstance().trackEvent("share_service", properties);
        }
    }
}
