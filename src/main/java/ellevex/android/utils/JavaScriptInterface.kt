/*
 * Connects the JavaScript running in the activity's WebView to native features: stored
 * credentials, biometric login prompts, sharing, the external browser and app settings. Bridge
 * methods are called on a WebView background thread, so any work that touches the activity's UI or
 * loads a URL is posted to the main looper first. Getter-style methods return nothing to
 * JavaScript; they send the value back later by loading a javascript: URL that calls a login.*
 * function. Setter-style methods decode their argument as a JSON string before storing it in the
 * shared AppSettings or AppConfig singletons. The private parseJson and unquote helpers turn
 * incoming payloads into usable JSON.
 */
package ellevex.android.utils

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import androidx.biometric.BiometricPrompt
import androidx.preference.PreferenceManager
import app.analytics.AnalyticsEvents
import j.a.card.CustomerCard
import app.crashlytics.CrashlyticsLogger
import app.fingerprint.FingerprintController
import com.emarsys.Emarsys
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ellevex.android.R
import ellevex.android.activities.MainActivity
import ellevex.android.app.AbstractApplication
import ellevex.android.receiver.ChooserReceiver
import java.io.IOException
import java.io.StreamTokenizer
import java.io.StringReader

class JavaScriptInterface(activity: MainActivity) {
    /**
     * Built in init from the same activity and used only by openInBrowser.
     */
    private val browser: ExternalBrowserLoader
    private val activity: MainActivity
    /**
     * Passed to the chooser as its IntentSender so ChooserReceiver is notified of the chosen
     * target; request code 0 with FLAG_UPDATE_CURRENT means every call reuses the same
     * PendingIntent instead of creating a new one.
     */
    private fun createChooserPendingIntent(): PendingIntent {
        val callbackIntent = Intent(activity, ChooserReceiver::class.java)
        return PendingIntent.getBroadcast(activity, 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    @JavascriptInterface
    fun showTouchIDEnablePrompt() {
        // The request flag is set before the check, so it stays recorded even when the dialog is
        // skipped below.
        AppConfig.Companion.getInstance().touchIdEnablePromptRequested = true
        if (isPushTutorialSeen) {
            FingerprintController.Companion.getOrCreate(activity).showEnableDialog()
        } else {
            AppLog.logWarning(TAG, "Can't show fingerprint enable because push tutorial is not yet seen. -- skip --")
        }
    }

    @JavascriptInterface
    fun setLoaded() {
        AppLog.logDebug(TAG, "setLoaded called from JS")
        // Posted to the main thread because bridge calls arrive on a background thread; the
        // isFinishing check drops the call for an activity that is being torn down.
        Handler(Looper.getMainLooper()).post {
            if (!activity.isFinishing) {
                activity.onPaused()
            }
        }
    }

    @JavascriptInterface
    fun getUsername() {
        // The username goes back asynchronously through login.putUsernameIntoBrowserLocalStorage
        // rather than as a return value.
        Handler(Looper.getMainLooper()).post {
            val settings = AppSettings.Companion.getInstance(
                activity
            )
            val username = settings.username
            // JSONObject.quote makes a JavaScript string literal with quotes and escapes, so ab"c
            // becomes "ab\"c"; a null username becomes "".
            activity.loadUrl("javascript: login.putUsernameIntoBrowserLocalStorage(" + JSONObject.quote(username) + ")")
        }
    }

    @JavascriptInterface
    fun setUsername(passedUser: String?) {
        val gson = Gson()
        // JavaScript sends a JSON-encoded string, so "\"alice\"" is stored as alice; a null
        // argument decodes to null.
        val username = gson.fromJson(passedUser, String::class.java)
        val settings = AppSettings.Companion.getInstance(
            activity
        )
        settings.username = username
    }

    @JavascriptInterface
    fun getQuickLogin() {
        Handler(Looper.getMainLooper()).post {
            val settings = AppSettings.Companion.getInstance(
                activity
            )
            val quickLogin = settings.quickLogin
            activity.loadUrl("javascript: login.putQuickLoginIntoBrowserLocalStorage(" + JSONObject.quote(quickLogin) + ")")
        }
    }

    @JavascriptInterface
    fun setQuickLogin(passedQuickLogin: String?) {
        val gson = Gson()
        val quickLogin = gson.fromJson(passedQuickLogin, String::class.java)
        val settings = AppSettings.Companion.getInstance(
            activity
        )
        settings.setQuickLogin(quickLogin)
    }

    @JavascriptInterface
    fun getPassword() {
        Handler(Looper.getMainLooper()).post {
            val settings = AppSettings.Companion.getInstance(
                activity
            )
            val password = settings.password
            activity.loadUrl("javascript: login.putPasswordIntoBrowserLocalStorage(" + JSONObject.quote(password) + ")")
        }
    }

    @JavascriptInterface
    fun setPassword(passedPassword: String?) {
        val gson = Gson()
        val password = gson.fromJson(passedPassword, String::class.java)
        val settings = AppSettings.Companion.getInstance(
            activity
        )
        settings.password = password
    }

    @JavascriptInterface
    fun deleteUsername() {
        val settings = AppSettings.Companion.getInstance(activity)
        settings.clearUsername()
    }

    @JavascriptInterface
    fun deletePassword() {
        val settings = AppSettings.Companion.getInstance(activity)
        settings.clearPassword()
    }

    @JavascriptInterface
    fun isTouchIDSetup(): Boolean {
        return DeviceUtils.hasEnrolledBiometrics(activity)
    }

    @JavascriptInterface
    fun isTouchIDEnabled(): Boolean {
        return DeviceUtils.isBiometricReady(activity)
    }

    @JavascriptInterface
    fun AppGlobalUsername(username: String?) {
        if (username != null) {
            CustomerCard.showCustomerId(username)
        }
    }

    @JavascriptInterface
    fun reloadWebViewDebug() {
        // Only logs; no reload takes place.
        AppLog.logDebug(TAG, "reloadWebViewDebug call from JS: Disallowed")
    }

    @JavascriptInterface
    fun clearWebViewCacheDebug() {
        // Only logs; no cache is cleared.
        AppLog.logDebug(TAG, "clearWebViewCache call from JS: Disallowed")
    }

    @JavascriptInterface
    fun predictionSubmitted() {
        activity.maybeShowPushTutorial()
    }

    @JavascriptInterface
    fun showCustomerCards() {
        CustomerCard.showCustomerCard(activity)
    }

    @JavascriptInterface
    fun showTouchIDLogin(email: String) {
        AppLog.logInfo("Tag", "showTouchIDLogin")
        // Decodes the email, then posts the prompt to the main thread. Bad JSON is only logged;
        // any other failure before posting sends ERROR_LOCKOUT to the fingerprint controller.
        try {
            val gson = Gson()
            val userEmail = gson.fromJson(email, String::class.java)
            AppLog.logDebug(TAG, "Trying to show TouchID login dialog with email: $userEmail")
            Handler(Looper.getMainLooper()).post {
                if (!activity.isFinishing) {
                    try {
                        // The wrapper is marked not ready before the prompt is shown.
                        activity.setWrapperReady(false)
                        FingerprintController.Companion.getOrCreate(activity).showFingerprintAuth(userEmail)
                    } catch (exception: Exception) {
                        // The posted block runs after the outer try has returned, so its failures
                        // can only be reported here.
                        CrashlyticsLogger.Companion.getInstance().logException(exception)
                    }
                }
            }
        } catch (jsonSyntaxException: JsonSyntaxException) {
            AppLog.logError(TAG, "Unable to show TouchID login dialog for user: $email", jsonSyntaxException)
        } catch (exception: Exception) {
            AppLog.logException(exception)
            Handler(Looper.getMainLooper()).post {
                if (!activity.isFinishing) {
                    FingerprintController.Companion.getOrCreate(activity).onError(BiometricPrompt.ERROR_LOCKOUT)
                }
            }
        }
    }

    @JavascriptInterface
    fun setExternalUrl(url: String) {
        AppLog.logDebug(TAG, "Trying to setup external url: $url")
        try {
            val gson = Gson()
            val externalUrl = gson.fromJson(url, String::class.java)
            // Stored without the URL validation that openInBrowser applies.
            AppConfig.Companion.getInstance().externalUrl = externalUrl
        } catch (e: JsonSyntaxException) {
            AppLog.logError(TAG, "Unable to set external url: $url", e)
        }
    }

    @JavascriptInterface
    fun shareUrl(jsonString: String) {
        Handler(Looper.getMainLooper()).post {
            try {
                // The payload may arrive as a JSON string that wraps the object, such as
                // "{\"url\":\"x\"}"; unquote strips the outer quotes and escapes so parseJson
                // receives {"url":"x"}.
                val unquotedString = unquote(jsonString)
                val jsonObject = parseJson(unquotedString)
                // parseJson returns null for empty or invalid input, and the !! then throws the
                // NullPointerException caught below.
                val url = jsonObject!!.getString("url")
                AppLog.logDebug("JavascriptInterface shareUrl: $url")
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_betslip))
                shareIntent.putExtra(Intent.EXTRA_TEXT, "#ExampleWetten $url")
                val shareIntentChooser: Intent
                // From Q onward the system chooser is used directly with the callback sender.
                shareIntentChooser = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent.createChooser(
                        shareIntent,
                        activity.getString(R.string.share_betslip),
                        createChooserPendingIntent().intentSender
                    )
                } else {
                    // Before Q, one explicit intent is built for each activity that handles the
                    // share, with that package appended to the URL; for package com.a the text
                    // ends in url&utm_source=com.a.
                    val targetedShareIntents = ArrayList<Intent>()
                    val intentsList = activity.packageManager.queryIntentActivities(shareIntent, 0)
                    if (!intentsList.isEmpty()) {
                        for (resolveInfo in intentsList) {
                            val packageName = resolveInfo.activityInfo.packageName
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "text/plain"
                            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_betslip))
                            intent.putExtra(Intent.EXTRA_TEXT, "#ExampleWetten $url&utm_source=$packageName")
                            intent.setPackage(packageName)
                            intent.setClassName(packageName, resolveInfo.activityInfo.name)
                            targetedShareIntents.add(intent)
                        }
                    }
                    // The last targeted intent becomes the chooser's main intent and the rest go
                    // in EXTRA_INITIAL_INTENTS, so each target is listed once.
                    val targetedChooser = Intent.createChooser(
                        targetedShareIntents.removeAt(targetedShareIntents.size - 1),
                        activity.getString(R.string.share_betslip),
                        createChooserPendingIntent().intentSender
                    )
                    targetedChooser.putExtra(
                        Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toTypedArray<Parcelable>()
                    )
                    targetedChooser
                }
                activity.startActivity(shareIntentChooser)
            } catch (e: NullPointerException) {
                CrashlyticsLogger.Companion.getInstance().logException(e)
                e.printStackTrace()
                AppLog.logInfo(e.message)
            } catch (e: JSONException) {
                CrashlyticsLogger.Companion.getInstance().logException(e)
                e.printStackTrace()
                AppLog.logInfo(e.message)
            }
        }
    }

    @JavascriptInterface
    fun shareScreenshot(jsonString: String) {
        Handler(Looper.getMainLooper()).post {
            if (!activity.isFinishing) {
                // The URL defaults to empty, so the screenshot is still shared when the payload is
                // missing or has no url. Unlike shareUrl, the payload is not unquoted first.
                var url = ""
                try {
                    val jsonObject = parseJson(jsonString)
                    url = jsonObject?.getString("url") ?: ""
                    AppLog.logDebug("JavascriptInterface shareUrl: $url")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val file = AppDirectories.getExternalFilesDir(
                    AbstractApplication.getInstance(), null
                )
                val screenshotDir = file?.absolutePath + "/Screenshots"
                // The millisecond timestamp gives each capture its own file name.
                val fileName = "example_img" + System.currentTimeMillis() + ".png"
                val wrapper = activity.webViewWrapper
                val bitmap = LocalStorageUtils.captureView(wrapper as View)
                val imgPath = LocalStorageUtils.saveBitmap(screenshotDir, fileName, bitmap)
                // Sharing happens only when saveBitmap returned a path.
                if (imgPath != null) {
                    LocalStorageUtils.shareImage(activity, url, imgPath, activity.getString(R.string.share_betslip))
                }
            }
        }
    }

    @JavascriptInterface
    fun openInBrowser(jsonString: String) {
        AppLog.logDebug(TAG, "Trying to open URL in native default browser")
        val jsonObject = parseJson(jsonString)
        // A missing payload or a url that is absent or JSON null returns without logging anything.
        if (jsonObject == null || jsonObject.isNull("url")) {
            return
        }
        try {
            val url = jsonObject.getString("url")
            val finalMessage: String
            // The URL must pass both URLUtil.isValidUrl and WhiteListUrl.isAllowedUrl to be
            // opened; otherwise it is only logged.
            finalMessage = if (URLUtil.isValidUrl(url) && WhiteListUrl.isAllowedUrl(url)) {
                browser.openUrl(url)
                "Opened URL: $url in native default browser"
            } else {
                "Invalid url: $url"
            }
            AppLog.logDebug(TAG, finalMessage)
        } catch (e: JSONException) {
            AppLog.logError(TAG, "Unable to get url attribute", e)
        }
    }

    @JavascriptInterface
    fun setSetting(jsonArrayString: String?) {
        AppLog.logDebug(TAG, "setSetting called from JS")
        try {
            val jsonArray = JSONArray(jsonArrayString)
            var i = 0
            while (i < jsonArray.length()) {
                val key = jsonArray.getString(i)
                val value = jsonArray.getString(i + 1)
                if ("language" == key) {
                    AppLog.logDebug("JavaScriptInterface setSetting", "language: $value")
                    val settings = AppSettings.Companion.getInstance(activity)
                    settings.setFrontEndLanguage(value)
                    // Rebuilds the URLs from homeUrl so the new language takes effect.
                    activity.initUrls(activity.homeUrl)
                }
                if ("customerUuid" == key) {
                    // Errors from setContact go to the shared SetContactErrorListener, which only
                    // logs them.
                    Emarsys.setContact(value, SetContactErrorListener.instance)
                }
                if ("userId" == key) {
                    AppLog.logDebug("JavaScriptInterface setSetting", "userId: $value")
                    onLoginSuccess(value)
                }
                i += 2
            }
        } catch (e: JSONException) {
            AppLog.logException(e)
        } catch (e: IndexOutOfBoundsException) {
            AppLog.logException(e)
        } catch (e: NullPointerException) {
            CrashlyticsLogger.Companion.getInstance().logException(e)
        }
    }

    /**
     * True when the push feature is off or the tutorial has been viewed; false only when push is
     * enabled and PUSH_TUTORIAL_VIEWED is unset or false.
     */
    private val isPushTutorialSeen: Boolean
        private get() {
            val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
            val isPushFeatured = AppConfig.Companion.getInstance().pushFeatureEnabled
            val isTutorialSeen = preferences.getBoolean("PUSH_TUTORIAL_VIEWED", false)
            val conditionResult = !isPushFeatured || isTutorialSeen
            if (!conditionResult) {
                AppLog.logDebug(TAG, "Push tutorial is not yet seen. -- skip --")
            }
            return conditionResult
        }

    private fun onLoginSuccess(userId: String) {
        // Only the push-token handoff is posted to the UI thread; the analytics user ID, the
        // userActive flag and the event run at once on the calling thread, so they may complete
        // before onPushTokenReceived runs.
        activity.runOnUiThread { activity.onPushTokenReceived(userId) }
        FirebaseAnalytics.getInstance(activity).setUserId(userId)
        activity.userActive = false
        AnalyticsEvents.Companion.getInstance().trackEvent("logged_in_success")
    }

    @JavascriptInterface
    fun showAppGlobalData(jsonArrayString: String) {
        var textToShow = ""
        AppLog.logWarning("showAppGlobalData", jsonArrayString)
        try {
            // The trim predicate removes leading and trailing characters up to the space code,
            // which covers control characters as well as spaces.
            val json = JSONObject(jsonArrayString.trim { it <= ' ' })
            val iterator = json.keys()
            val stringBuilder = StringBuilder()
            while (iterator.hasNext()) {
                val key = iterator.next() as String
                AppLog.logWarning(TAG, "$key: " + json[key].toString())
                // Builds one "key: value" line per key in the order keys() yields them;
                // {"a":1,"b":"x"} gives "a: 1\nb: x\n".
                stringBuilder.append(key).append(": ").append(json[key].toString()).append("\n")
            }
            textToShow = stringBuilder.toString()
            // Only the finished text is posted to the main thread; a JSON error means nothing is
            // pushed.
            Handler(Looper.getMainLooper()).post { activity.pushDataToWeb(textToShow) }
        } catch (e: JSONException) {
            AppLog.logInfo("showAppGlobalData", e.message)
        }
    }

    //parses the given string into a JSON object, returns null if it is empty or not valid JSON
    private fun parseJson(jsonContent: String?): JSONObject? {
        if (jsonContent == null || jsonContent.length == 0) {
            return null
        }
        var content: JSONObject? = null
        try {
            content = JSONObject(jsonContent)
            AppLog.logDebug(TAG, "Stringified jsonContent: " + jsonContent + "converted to json object");
        } catch (e: JSONException) {
            AppLog.logError(TAG, "Unable to convert jsonContent: " + jsonContent + " to JSON object", e)
        }
        return content
    }

    //this function is used to remove extra/unwanted quotes around strings passed from the Webview
    private fun unquote(jsonContent: String): String {
        // StreamTokenizer treats the double quote as a quote character, so a leading quoted token
        // comes back in sval with its outer quotes removed and its escapes resolved; "\"abc\""
        // gives abc. Anything after that first token is dropped.
        val st = StreamTokenizer(StringReader(jsonContent))
        try {
            st.nextToken()
            if (st.ttype == '"'.toInt()) return st.sval
        } catch (e: IOException) {
            AppLog.logInfo(e.toString())
        }
        // Input that does not start with a quoted string, such as {"url":"x"}, is returned
        // unchanged.
        return jsonContent
    }

    companion object {
        private val TAG = JavaScriptInterface::class.java.simpleName
    }

    init {
        // The constructor parameter is copied into the private field declared above, and the
        // browser loader is created from the same activity.
        this.activity = activity
        browser = ExternalBrowserLoader(activity)
    }
}
