package ellevex.android.utils

import app.network.callback.a_2

internal class SetContactErrorListener private constructor() : a_2 {

    override fun a(exception: Throwable?) {
        exception?.message?.let { AppLog.logDebug("JavaScriptInterface setSetting", "setContact error: $it") }
    }

    companion object {
        @JvmField
        val instance = SetContactErrorListener()
    }
}
