package ellevex.android.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import app.startup.AdjustSetup;

import com.emarsys.Emarsys;
import com.emarsys.config.EmarsysConfig;

import java.util.Locale;

import ellevex.android.R;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.AppSettings;

/**
 * Base application: sets up the app services, the language and the notification channel.
 */
public abstract class AbstractApplication extends Application {
	private Locale currentLocale;

	/** The instance of the application */
	private static AbstractApplication instance;

	private static final String TAG = AbstractApplication.class.getSimpleName();

	/**
	 * Wrapper for the companion methods from the instance of the
	 * AbstractApplication class
	 */
	public static final class Companion {
		private Companion() { }

		/**
		 * Get the instance of the AbstractApplication class
		 *
		 * @return instance
		 */
		public AbstractApplication getInstance() {
			return AbstractApplication.getInstance();
		}
	}

	/**
	 * PseudoStatic access methods
	 */
	public static final Companion Companion = new Companion();

	/**
	 * Getter for the insance of the AbstractApplication class
	 *
	 * @return instance
	 */
	public static AbstractApplication getInstance() {
		// Null until onCreate has run initialize().
		return instance;
	}

	/** {@inheritDoc} */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		MultiDex.install(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Reapplies the chosen locale after a system change; with null, the system configuration
		// is kept unchanged.
		if (currentLocale != null) {
			newConfig.setLocale(currentLocale);
			Locale.setDefault(currentLocale);
			// The base resources are updated in place, so getString follows the chosen locale.
			getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate() {
		super.onCreate();

		// Order matters: instance is set first, and the stored language is applied before the
		// channel is created, so getString gives the channel name in that language.
		initialize();
		applyStoredLanguage();
		initEmarsys();
		createNotificationChannel();
	}

	/**
	 * Handling for WebViews to get debugged on development builds only
	 */
	private void enableWebViewDebugging() {
		// Bit test on the manifest flags; nonzero only for debuggable builds.
		boolean isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

		if(isDebuggable) {
			AppLog.logDebug(TAG, "Setting webview to be debuggable.");
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// A channel with an existing id is not duplicated, so creating "default" on every
			// start keeps one channel.
			NotificationChannel channel = new NotificationChannel("default", getString(R.string.app_name), importance);
			// Register the channel with the system
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}
	}

	/**
	 * Initialize the app services
	 */
	private void initialize() {
		// Set before any other setup, so code run from here on can reach the application through
		// getInstance().
		instance = this;

		final AdjustSetup setup = new AdjustSetup(this);
		setup.initialize();

		enableWebViewDebugging();
	}

	/**
	 * Initialise the communication with Emarsys
	 */
	private void initEmarsys() {
		EmarsysConfig.Builder mobileEngageConfigBuilder = new EmarsysConfig.Builder();
		mobileEngageConfigBuilder.application(this);
		mobileEngageConfigBuilder.contactFieldId(437);
		mobileEngageConfigBuilder.mobileEngageApplicationCode("EMARSYS_APP_CODE");

		EmarsysConfig mobileEmarsysConfig = mobileEngageConfigBuilder.build();

		Emarsys.setup(mobileEmarsysConfig);
	}

	/**
	 * Restores the previously stored language.
	 *
	 */
	public final void applyStoredLanguage() {
		// Null means no language stored; the device language stays in effect.
		String frontEndLanguage = AppSettings.Companion.getInstance(this).getFrontEndLanguage();
		if (frontEndLanguage != null) {
			setLanguage(frontEndLanguage);
		}
	}

	/**
	 * Sets default language of the application.
	 *
	 * @param lang
	 * Language string.
	 */
	public final void setLanguage(String lang) {
		Context context = getBaseContext();
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		// Skips when lang is empty or already the current language.
		if (needsLocaleUpdate(lang, config)) {
			// lang is used as a language code with no region, matching the getLanguage()
			// comparison.
			final Locale locale = new Locale(lang);
			currentLocale = locale;
			Locale.setDefault(locale);
			config.setLocale(locale);
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/**
	 * Checks whether the configuration's language differs from the given one.
	 *
	 * @param lang
	 * Language string.
	 * @param config
	 * Current configuration of the application.
	 *
	 * @return
	 * true if the language is not empty and differs from the current one.
	 */
	public final boolean needsLocaleUpdate(String lang,
									 Configuration config) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Empty lang always gives false. lang must be non-null: null passes this check and
			// reaches new Locale.
			return !(("".equals(lang) || config.getLocales().get(0).getLanguage().equals(lang)));
		} else {
			return !(("".equals(lang) || config.locale.getLanguage().equals(lang)));
		}
	}
}
