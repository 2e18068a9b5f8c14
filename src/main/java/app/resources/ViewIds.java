package app.resources;

import ellevex.android.R;

/**
 * View ids looked up by EnableFingerprintDialog, RateDialogFragment and SplashScreenView.
 */
public final class ViewIds {
    public static final int app_logo = R.id.app_logo;
    public static final int btn_enable_fingerprint = R.id.btn_enable_fingerprint;
    public static final int button_retry = R.id.button_retry;
    public static final int button_upgrade_required = R.id.button_upgrade_required;
    public static final int description_upgrade_required = R.id.description_upgrade_required;
    public static final int enable_fingerprint_status = R.id.enable_fingerprint_status;
    public static final int fingerprint_icon = R.id.fingerprint_icon;
    public static final int fingerprint_success = R.id.fingerprint_success;
    public static final int ic_exclamation_mark = R.id.ic_exclamation_mark;
    public static final int progress_view = R.id.progress_view;
    public static final int rating_bar = R.id.rating_bar;
    public static final int secondary_button = R.id.secondary_button;
    public static final int text_no_connection = R.id.text_no_connection;
    public static final int version_textView = R.id.version_textView;

    private ViewIds() {
    }
}
