/*
 * Collects helpers used across the app. They cover picking a localized text from a JSON message
 * list, a Play services version lookup cached in AppConfig, typed remote config reads, CSV
 * parsing, notification ids, intent resolution and finding raw sound resources by name.
 * getLocalizedMessage relies on getCurrentLocale and parseRemoteMessages. findSoundResId reports a
 * miss as -1, which PushNotificationController checks before building a sound URI.
 */
package ellevex.android.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.widget.Toast
import app.resources.RawResourceIds
import app.crashlytics.CrashlyticsLogger
import app.fingerprint.BiometricSupport
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import ellevex.android.app.AbstractApplication
import java.lang.reflect.Field
import java.util.Locale
import kotlin.math.abs

object DeviceUtils {
    private val TAG = DeviceUtils::class.java.simpleName
    private val DEFAULT_LOCALE = Locale.ENGLISH

    private fun getCurrentLocale(): Locale {
        val locale: Locale
        // From Android N the first entry of the configured locale list is used; earlier versions
        // read the single configuration locale.
        locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AbstractApplication.getInstance().resources.configuration.locales[0]
        } else {
            AbstractApplication.getInstance().resources.configuration.locale
        }
        return locale
    }

    private fun isNullOrEmpty(collection: Collection<*>?): Boolean {
        return collection == null || collection.isEmpty()
    }

    /**
     * Reports only whether biometrics are enrolled.
     */
    @JvmStatic
    fun hasEnrolledBiometrics(context: Context): Boolean {
        return BiometricSupport.INSTANCE.hasEnrolledBiometrics(context)
    }

    /**
     * Parses the json into a RemoteMessages list.
     *
     * @return list of remote messages, or null if the json can't be parsed.
     */
    private fun parseRemoteMessages(json: String): List<RemoteMessage>? {
        // The TypeToken subclass keeps the element type that Gson needs, since List<RemoteMessage>
        // is erased at runtime. A JsonParseException is logged and turns into a null result.
        val listType = RemoteMessageListType().type
        AppLog.logDebug(TAG, "Parsing remote json csv: $json")
        var remoteMessages: List<RemoteMessage>? = null
        try {
            remoteMessages = Gson().fromJson(json, listType)
        } catch (e: JsonParseException) {
            AppLog.logError(TAG, "Can't parse $json to list of RemoteMessage.", e)
        }
        return remoteMessages
    }

    /**
     * Parses the json into a RemoteMessages list.
     * @return the message for the current language, or null if there is none.
     */
    @JvmStatic
    fun getLocalizedMessage(message: String): String? {
        val currentLocale: Locale = getCurrentLocale() ?: DEFAULT_LOCALE
        val remoteMessages: List<RemoteMessage>? = parseRemoteMessages(message)
        // Only the language code is compared, exactly. A German device gives "de", so an entry
        // with locale "de" matches, but "de-AT" or "DE" does not. The first match wins, and a
        // parse failure, an empty list or no match all return null.
        val currentLanguage = currentLocale.language
        if (!isNullOrEmpty(remoteMessages)) {
            // Searches the list for the input text in the different locales.
            if (remoteMessages != null) {
                for (remoteMessage in remoteMessages) {
                    if (currentLanguage == remoteMessage.locale) {
                        return remoteMessage.message
                    }
                }
            }
        } else {
            AppLog.logWarning(TAG, "Remote Message list is empty. -- skip --")
        }
        return null
    }

    // Does nothing.
    @JvmStatic
    fun ignoreMessage(message: String?) {
    }

    fun getPlayServicesVersion(context: Context): Int {
        // The config caches the version, and 0 means it has not been looked up yet. A missing
        // package stores -1, so the lookup is not repeated.
        var version: Int = AppConfig.Companion.instance.playServicesVersion
        if (version == 0) {
            version = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // On P and later the long version code is narrowed with toInt().
                    context.packageManager.getPackageInfo("com.google.android.gms", 0).longVersionCode.toInt()
                } else {
                    context.packageManager.getPackageInfo("com.google.android.gms", 0).versionCode
                }
            } catch (e: PackageManager.NameNotFoundException) {
                AppLog.logWarning("google_play_services", e.message)
                -1
            }
            AppLog.logWarning("google_play_services", "Setting google-play-services-version to: $version")
            AppConfig.Companion.instance.playServicesVersion = version
        }
        return version
    }

    fun decodeBitmap(bytes: ByteArray): Bitmap {
        val bitmap: Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        return bitmap
    }

    fun <T> getRemoteConfig(remoteConfigs: Map<String, Any?>, key: String?, clazz: Class<T>): T? {
        var value: T? = null
        // The stored value must have exactly the requested runtime class. A Long stored under the
        // key and asked for with Integer's class gives null, as does a missing key.
        if (remoteConfigs.containsKey(key) && remoteConfigs[key]?.javaClass == clazz) {
            value = clazz.cast(remoteConfigs[key])
        }
        return value
    }

    fun parseIntList(csv: String): List<Int> {
        val result: MutableList<Int> = ArrayList()
        // Pieces are parsed untrimmed, so "1, 2,x" yields [1], because " 2" and "x" throw and are
        // logged and skipped. An empty string gives an empty list.
        for (value in csv.split(",")) {
            try {
                result.add(value.toInt())
            } catch (e: NumberFormatException) {
                CrashlyticsLogger.Companion.getInstance().logException(e)
            }
        }
        return result
    }

    fun showToast(resId: Int) {
        Toast.makeText(AbstractApplication.getInstance(), resId, Toast.LENGTH_LONG).show()
    }

    fun canHandleIntent(intent: Intent, context: Context): Boolean {
        val list = context.packageManager
                .queryIntentActivities(intent, 0)
        return list.size > 0
    }

    fun notificationIdFromString(input: String): Int {
        // The remainder lies in -32766..32766 and abs maps it to 0..32766; e.g. a hash of -40000
        // gives -7233, then 7233. Different strings can share an id.
        return abs(input.hashCode() % Short.MAX_VALUE)
    }

    /**
     * Checks biometric hardware and enrollment.
     */
    fun isBiometricReady(context: Context): Boolean {
        return BiometricSupport.INSTANCE.isHardwareUsable(context) && BiometricSupport.INSTANCE.hasEnrolledBiometrics(context)
    }

    fun findSoundResId(soundFileName: String): Int {
        // Scans RawResourceIds' public fields by reflection for an exact name match and reads the
        // static value with getInt. Both a missing name and an inaccessible field give -1, and
        // every non-matching field name is logged at debug level.
        val fields: Array<Field> = RawResourceIds::class.java.fields
        for (field in fields) {
            if (field.name == soundFileName) {
                return try {
                    field.getInt(field)
                } catch (e: IllegalAccessException) {
                    AppLog.logInfo(e.message)
                    -1
                }
            } else {
                AppLog.logDebug(field.name)
            }
        }
        return -1
    }

    internal class RemoteMessageListType : TypeToken<List<RemoteMessage?>?>()
}
