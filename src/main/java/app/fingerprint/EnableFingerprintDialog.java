/*
 * Bottom sheet that offers to turn on fingerprint sign-in and reports the user's choice to a
 * FingerprintEnableListener and to analytics. setupViews runs once the activity exists and wires
 * two buttons: the enable button switches the sheet into its success state and turns the secondary
 * button from not now into continue. The secondary button's content description doubles as its
 * state, so one click handler serves both roles. Views are fetched through findCachedView, whose
 * cache is cleared when the view is destroyed.
 */
package app.fingerprint;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.analytics.AnalyticsEvents;

import java.util.HashMap;
import java.util.Map;

import ellevex.android.R;

public final class EnableFingerprintDialog extends BottomSheetDialogFragment {
    public static final class EnableDialogCompanion {
        private EnableDialogCompanion() {}
    }

    static {
        new EnableDialogCompanion();
    }

    /**
     * Set by setListener and may stay null, so each call through it is guarded.
     */
    private FingerprintEnableListener listener;

    /**
     * Sends the touch_id_enable event with the status under the touch_id_status key.
     */
    private void logStatus(String status) {
        Map<String, String> map = new ArrayMap<>();
        map.put("touch_id_status", status);
        AnalyticsEvents.Companion.getInstance().trackEvent("touch_id_enable", map);
    }

    private void trackNotNow() {
        logStatus("not now");
    }

    private void trackEnabled() {
        logStatus("enabled");
    }

    private void setupViews() {
        ((TextView) findCachedView(R.id.enable_fingerprint_status)).setText(R.string.want_to_enable_fingerprint);

        ((Button) findCachedView(R.id.secondary_button)).setText(R.string.not_now);
        Button button = (Button) findCachedView(R.id.secondary_button);
        // The content description, not the label, decides what a click does; it starts as not_now.
        button.setContentDescription("not_now");

        ((Button) findCachedView(R.id.secondary_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String contentDescription = view.getContentDescription().toString();
                // not_now tells the listener the sheet was dismissed and logs it; continue only
                // tells the listener; any other value does neither.
                switch(contentDescription) {
                    case "continue":
                        FingerprintEnableListener controller = listener;
                        if (controller != null) controller.onContinue();
                        break;

                    case "not_now":
                        FingerprintEnableListener controller2 = listener;
                        if (controller2 != null) controller2.onDismiss();
                        trackNotNow();
                        break;
                }
                // Reached after every case, so each secondary click closes the sheet.
                dismiss();
            }
        });

        Button button2 = (Button) findCachedView(R.id.btn_enable_fingerprint);
        // Forced visible on each setup; the enable click hides it again.
        button2.setVisibility(View.VISIBLE);
        ((Button) findCachedView(R.id.btn_enable_fingerprint)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Button button = (Button) findCachedView(R.id.btn_enable_fingerprint);
                // Hiding itself means enabling can happen only once per shown view.
                button.setVisibility(View.GONE);
                ((Button) findCachedView(R.id.secondary_button)).setText(R.string.text_continue);
                Button button2 = (Button) findCachedView(R.id.secondary_button);
                // Moves the shared secondary click handler to its continue branch.
                button2.setContentDescription("continue");
                ((TextView) findCachedView(R.id.enable_fingerprint_status)).setText(R.string.fingerprint_is_enabled);
                ImageView fingerprintIcon = (ImageView) findCachedView(R.id.fingerprint_icon);
                fingerprintIcon.setVisibility(View.INVISIBLE);
                ImageView fingerprintSuccess = (ImageView) findCachedView(R.id.fingerprint_success);
                fingerprintSuccess.setVisibility(View.VISIBLE);
                FingerprintEnableListener controller = listener;
                // The listener hears of enabling before analytics are sent; the sheet stays open
                // until the user taps continue.
                if (controller != null) controller.onEnable();
                trackEnabled();
            }
        });
    }

    // looks a view up once in the fragment's root view and caches it by id
    public View findCachedView(int id) {
        // Created lazily; keys are the int ids boxed to Integer.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            // There is no root before onCreateView or after onDestroyView; null is returned
            // without caching, and callers use the result at once, so they must run while the view
            // exists.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A null from findViewById is stored too, but the null check above treats it as a miss
            // and looks again next time.
            viewCache.put(id, view);
        }
        return view;
    }

    public void setListener(FingerprintEnableListener fingerprintEnableListener) {
        this.listener = fingerprintEnableListener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps this instance, and so its listener, across configuration changes, while views are
        // still rebuilt; hence the cache clearing in onDestroyView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_enable_fingerprint, group, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The views exist here, since onActivityCreated follows onCreateView.
        setupViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed layout so a rebuilt one is looked up fresh.
        clearViewCache();
    }

    private HashMap viewCache;

    public void clearViewCache() {
        if (viewCache != null) viewCache.clear();
    }
}
