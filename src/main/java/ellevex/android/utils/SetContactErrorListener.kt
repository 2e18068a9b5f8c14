/*
 * Logs the message of each error reported through ErrorCallback, using one shared instance behind
 * a private constructor.
 */
package ellevex.android.utils

import app.network.callback.ErrorCallback

internal class SetContactErrorListener private constructor() : ErrorCallback {

    override fun onError(exception: Throwable?) {
        // Nothing is logged when the exception or its message is null.
        exception?.message?.let { AppLog.logDebug("JavaScriptInterface setSetting", "setContact error: $it") }
    }

    companion object {
        @JvmField
        val instance = SetContactErrorListener()
    }
}
