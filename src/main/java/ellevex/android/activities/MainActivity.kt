/*
 * onCreate builds the view stack, wires the WebView to its clients and to the JavaScript bridge
 * registered as Android, and starts analytics, remote config and the screen-state receiver. It
 * then picks the splash mode and loads homeUrl. After that, the page and the two clients drive the
 * activity through its public methods, and every page load or script call goes through loadUrl so
 * it runs on the UI thread. The shared state is small: loading, pendingSplash and homeUrl, which
 * retry falls back to. Remote config arrives later through onConfigReady and overwrites AppConfig
 * and AppSettings values one key at a time.
 */
package ellevex.android.activities

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.core.scanner.barcode.integration.android.embedded.intent.client.BarcodeScanIntegrator
import app.fingerprint.FingerprintController
import app.startup.AnalyticsSetup
import app.startup.FirebaseWrapper
import app.update.UpgradeCheck
import ellevex.android.R
import ellevex.android.receiver.ScreenStateReceiver
import ellevex.android.service.PushNotificationController
import ellevex.android.service.SplashScreensLoaderService
import ellevex.android.utils.APKDownloadListener
import ellevex.android.utils.AppConfig
import ellevex.android.utils.AppLog
import ellevex.android.utils.AppRateHelper
import ellevex.android.utils.AppSettings
import ellevex.android.utils.DeviceUtils
import ellevex.android.utils.FileChoosingWebChromeClient
import ellevex.android.utils.JavaScriptInterface
import ellevex.android.utils.NetworkUtils
import ellevex.android.utils.OverridingWebViewClient
import ellevex.android.utils.StringCallback
import ellevex.android.utils.WebViewListener
import ellevex.android.views.RateDialogFragment
import ellevex.android.views.SplashScreenView
import ellevex.android.views.TutorialWizardFragment
import org.json.JSONObject

/**
 * The launcher: a WebView showing the site, with the splash layer on top until the page says it
 * has loaded. It joins the page's clients and bridge, remote config, push taps, fingerprint, rating
 * and the push tutorial.
 */
class MainActivity : AppCompatActivity(), FirebaseWrapper.RemoteConfigListener, SplashScreenView.RetryListener,
    WebViewListener, RateDialogFragment.LowRatingListener, TutorialWizardFragment.ShowPushTutorialListener {

    /**
     * Assigned in onCreate, so reading it earlier throws; loadUrl reads this var only when its
     * posted block runs, so a replacement view receives every later load.
     */
    lateinit var webView: WebView
    lateinit var webViewClient: OverridingWebViewClient
    lateinit var webViewWrapper: FrameLayout
    lateinit var splashScreen: SplashScreenView
    private lateinit var chromeClient: FileChoosingWebChromeClient
    private lateinit var screenStateReceiver: ScreenStateReceiver
    /**
     * Fallback for onRetry when the WebView has no URL; set from resources in onCreate and
     * replaced by initUrls.
     */
    lateinit var homeUrl: String
    var userActive = true
    /**
     * Starts true and is cleared by a full progress report, onPaused or onPageFinished; initUrls
     * and onRetry set it again before they load.
     */
    private var loading = true
    /**
     * While true, onPaused leaves the upgrade splash showing instead of hiding it.
     */
    private var pendingSplash = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        webViewWrapper = findViewById(R.id.webViewWrapper)
        webView = findViewById(R.id.webView)
        splashScreen = SplashScreenView(this, null, 0)
        splashScreen.setListener(this)
        // Added to the FrameLayout after its existing children, so it is drawn on top of the
        // WebView until hidden.
        webViewWrapper.addView(splashScreen)

        // Scripts must be on for the javascript: calls this class sends and for the bridge; all
        // clients and listeners are set before the first loadUrl, so that load reports back here.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webViewClient = OverridingWebViewClient(this)
        webView.webViewClient = webViewClient
        chromeClient = FileChoosingWebChromeClient(this)
        webView.webChromeClient = chromeClient
        // The page reaches the bridge through the global named Android; the tests look it up by
        // the same name.
        webView.addJavascriptInterface(JavaScriptInterface(this), "Android")
        webView.setDownloadListener(APKDownloadListener(this))

        AnalyticsSetup(this).initialize()
        // Remote config starts here only when the Play services check passes; otherwise AppConfig
        // keeps the values it already holds.
        if (FirebaseWrapper.Companion.checkPlayServices(this)) {
            FirebaseWrapper(this, this).start(null)
        }
        FingerprintController.Companion.getOrCreate(this)
        // The receiver hears screen off and user present; onDestroy unregisters it, and the two
        // calls must stay paired or Android reports a leaked receiver.
        screenStateReceiver = ScreenStateReceiver(this)
        val filter = IntentFilter(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        registerReceiver(screenStateReceiver, filter)
        // Runs on every onCreate, so each recreation of the activity also counts as a launch.
        AppSettings.Companion.getInstance(this).incrementAppLaunchCount()
        startService(Intent(this, SplashScreensLoaderService::class.java))

        // Connectivity is checked once, before the first load is issued, to pick the splash mode.
        if (isOnline()) splashScreen.showOnline(this) else splashScreen.showOffline(this)
        homeUrl = getString(R.string.home_url)
        loadUrl(homeUrl)
        // Handled after the home load has been issued, so a push target is requested after the
        // home page.
        handlePushIntent(intent)
    }

    /**
     * Intents delivered to the running activity get the same push handling as the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handlePushIntent(intent)
    }

    private fun handlePushIntent(intent: Intent?) {
        if (intent == null) return
        PushNotificationController(this).handleIntent(intent, StringCallback { action -> loadUrl(action) })
    }

    override fun onResume() {
        super.onResume()
        FingerprintController.Companion.getOrCreate(this).onAppForeground()
    }

    override fun onDestroy() {
        // Unregistered before super, mirroring the registration in onCreate.
        unregisterReceiver(screenStateReceiver)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the scanner's request code is handled here, and a null parse saves nothing; every
        // other result goes to the chrome client.
        if (requestCode == BarcodeScanIntegrator.REQUEST_CODE) {
            val barcode = BarcodeScanIntegrator.parseActivityResult(requestCode, resultCode, data)
            if (barcode != null) j.a.card.CustomerCard.saveBarcode(this, barcode)
        } else {
            chromeClient.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // For request 1005 the APK download starts only when the first permission was granted; an
        // empty result array does nothing.
        if (requestCode == 1005) {
            if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                UpgradeCheck.downloadApk(this)
            }
        } else {
            chromeClient.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onConfigReady(map: Map<String, Any?>) {
        // Each key applies only when getRemoteConfig returns a value, so a missing key keeps the
        // current value. Booleans are read boxed and unwrapped after that null check.
        val config = AppConfig.Companion.getInstance()
        DeviceUtils.getRemoteConfig(map, "browser_url_regex", String::class.java)?.let { config.browserUrlRegex = it }
        DeviceUtils.getRemoteConfig(map, "app_review_csv", String::class.java)?.let { config.appReviewCsv = it }
        DeviceUtils.getRemoteConfig(map, "url_pk_pass_generation", String::class.java)?.let { config.pkpassUrl = it }
        DeviceUtils.getRemoteConfig(map, "force_upgrade", java.lang.Boolean::class.java)?.let { config.forceUpgrade = it.booleanValue() }
        DeviceUtils.getRemoteConfig(map, "casino_native_app_check", java.lang.Boolean::class.java)?.let { config.casinoNativeAppCheck = it.booleanValue() }
        DeviceUtils.getRemoteConfig(map, "show_application_review_dialog", java.lang.Boolean::class.java)?.let { config.showApplicationReviewDialog = it.booleanValue() }
        DeviceUtils.getRemoteConfig(map, "show_notifications_tutorial", java.lang.Boolean::class.java)?.let { config.showNotificationsTutorial = it.booleanValue() }
        DeviceUtils.getRemoteConfig(map, "enable_finger_print", java.lang.Boolean::class.java)?.let { config.isFingerprintEnabled = it.booleanValue() }
        val settings = AppSettings.Companion.getInstance(this)
        // Written to both the in-memory config and the stored setting, so the persisted value
        // holds across restarts until config arrives again.
        DeviceUtils.getRemoteConfig(map, "enable_push_notifications", java.lang.Boolean::class.java)?.let {
            config.pushFeatureEnabled = it.booleanValue()
            settings.setPushNotificationsEnabled(it.booleanValue())
        }
        DeviceUtils.getRemoteConfig(map, "ip_redirect_country_codes", String::class.java)?.let { settings.setIpRedirectCsv(it) }
        // Runs after all values above are in place and also receives the raw map.
        UpgradeCheck.checkForUpdate(this, map)
    }

    /** Safe from any thread: the page calls the bridge, and so these, on its own thread. */
    fun loadUrl(url: String) {
        // runOnUiThread runs the block at once on the UI thread and posts it otherwise, so calls
        // made from onCreate keep their order.
        runOnUiThread { webView.loadUrl(url) }
    }

    /**
     * Replaces homeUrl so later retries fall back to the new address, and marks the page as
     * loading again before the load.
     */
    fun initUrls(url: String) {
        runOnUiThread {
            homeUrl = url
            loading = true
            loadUrl(url)
        }
    }

    fun isLoading(): Boolean = loading

    fun onLoadProgress(progress: Int) {
        // Any value of 100 or more clears the flag; lower values never set it back to true.
        if (progress >= 100) loading = false
    }

    /** The page says it has loaded: the splash goes, unless an upgrade splash is pending. */
    fun onPaused() {
        loading = false
        if (!pendingSplash) {
            splashScreen.hideContent()
            splashScreen.visibility = View.GONE
        }
    }

    /**
     * Passing false only clears the flag; a splash already showing stays until the next onPaused.
     */
    fun setPendingSplash(force: Boolean) {
        pendingSplash = force
        if (force) {
            splashScreen.visibility = View.VISIBLE
            splashScreen.showUpgradeRequired()
        }
    }

    fun setBannerHeight(height: Float) {
        val banner = findViewById<View>(R.id.rateBanner)
        val params: ViewGroup.LayoutParams = banner.layoutParams
        // The float is truncated, so 48.9 becomes 48 pixels; a height of zero or less hides the
        // banner.
        params.height = height.toInt()
        banner.layoutParams = params
        banner.visibility = if (height > 0) View.VISIBLE else View.GONE
    }

    fun setWrapperReady(ready: Boolean) {
        webViewWrapper.isEnabled = ready
    }

    fun maybeShowPushTutorial() {
        val viewed = TutorialWizardFragment.isPushTutorialViewed(PreferenceManager.getDefaultSharedPreferences(this))
        // All three must hold: the remote flag, a tutorial not yet viewed, and no tutorial
        // fragment attached, so repeated calls never stack a second copy.
        if (AppConfig.Companion.getInstance().showNotificationsTutorial && !viewed && supportFragmentManager.findFragmentByTag(TUTORIAL_TAG) == null) {
            supportFragmentManager.beginTransaction().add(R.id.webViewWrapper, TutorialWizardFragment.newInstance(), TUTORIAL_TAG).commit()
        }
    }

    override fun onTutorialFinished() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("PUSH_TUTORIAL_VIEWED", true).apply()
        // The fingerprint enable dialog follows only if AppConfig records that an enable prompt
        // was requested.
        if (AppConfig.Companion.getInstance().touchIdEnablePromptRequested) {
            FingerprintController.Companion.getOrCreate(this).showEnableDialog()
        }
    }

    /** Hands the token that the messaging service stored, with the user id, to the page. */
    fun onPushTokenReceived(userId: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Without a stored token the method returns before touching the page or the flag.
        val token = preferences.getString("FirebaseInstanceIdToken", null) ?: return
        // JSONObject.quote wraps each value in double quotes and escapes inner quotes and
        // backslashes, so a token like a"b reaches the script as one string argument.
        loadUrl("javascript: pushNotifications.registerToken(" + JSONObject.quote(token) + ", " + JSONObject.quote(userId) + ")")
        preferences.edit().putBoolean("FirebaseInstanceIdTokenInvalidatedHack", false).apply()
    }

    fun pushDataToWeb(text: String) {
        loadUrl("javascript: appGlobalData.show(" + JSONObject.quote(text) + ")")
    }

    fun sendLoginName() {
        loadUrl("javascript: login.sendLoginNameToApp()")
    }

    /**
     * True while a fragment with the rate tag is attached, which only the in-app path of
     * showRateDialog adds.
     */
    fun isRateDialogShowing(): Boolean = supportFragmentManager.findFragmentByTag(RATE_TAG) != null

    fun showRateDialog() {
        // The remote flag picks the in-app fragment; otherwise AppRateHelper shows its own dialog.
        if (AppConfig.Companion.getInstance().showApplicationReviewDialog) {
            RateDialogFragment.newInstance().show(supportFragmentManager, RATE_TAG)
        } else {
            AppRateHelper.showRateDialog(this)
        }
    }

    override fun onLowRating(rating: Float) {
        // Every low rating the fragment reports leads to the dislike dialog, whatever its value.
        AppRateHelper.showDislikeDialog(AppRateHelper.instance, this)
    }

    fun isOnline(): Boolean = NetworkUtils.isNetworkAvailable(this)

    fun setConnectionError(error: NetworkUtils.ConnectionError) {
        // The when covers every ConnectionError, so adding a kind breaks compilation here until it
        // gets a text.
        val text = when (error) {
            NetworkUtils.ConnectionError.NO_CONNECTION -> R.string.no_connection_text
            NetworkUtils.ConnectionError.CONNECTION_TIMEOUT -> R.string.connection_timeout_text
            NetworkUtils.ConnectionError.SERVER_UNREACHABLE -> R.string.server_unreachable_text
        }
        // The splash is made visible again even after onPaused hid it, so the error covers the
        // page.
        splashScreen.visibility = View.VISIBLE
        splashScreen.showNoConnection(this, text)
    }

    fun onConnectionTimeout(errorCode: Int, description: String?) {
        // The two handlers split the codes: ERROR_TIMEOUT is shown only here, and every other code
        // only through onConnectionError.
        if (errorCode == WebViewClient.ERROR_TIMEOUT) setConnectionError(NetworkUtils.ConnectionError.CONNECTION_TIMEOUT)
    }

    fun onConnectionError(errorCode: Int, description: String?) {
        if (errorCode != WebViewClient.ERROR_TIMEOUT) setConnectionError(NetworkUtils.ConnectionError.SERVER_UNREACHABLE)
    }

    override fun onRetry() {
        loading = true
        // Reloads the WebView's current URL, or homeUrl when it has none yet.
        loadUrl(webView.url ?: homeUrl)
    }

    override fun onUrlStarted(url: String) {
        AppLog.logDebug(TAG, "Url started: $url")
    }

    override fun onUrlRedirected(url: String) {
        AppLog.logDebug(TAG, "Url redirected: $url")
    }

    override fun onUrlFinished(url: String) {
        AppLog.logDebug(TAG, "Url finished: $url")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Clears loading and enables the wrapper for any finished page, while hiding the splash
        // still waits for onPaused.
        loading = false
        setWrapperReady(true)
    }

    override fun onReceivedError(view: WebView?, errCode: Int, description: String?, url: String?) {
        AppLog.logDebug(TAG, "Error $errCode for $url: $description")
    }

    companion object {
        const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
        private const val TUTORIAL_TAG = "tag-push-tutorial"
        private const val RATE_TAG = "tag-rate-dialog"
        private val TAG = MainActivity::class.java.simpleName
    }
}
