package ellevex.android.utils

import android.webkit.PermissionRequest

internal class PermissionRequestTask(private val request: PermissionRequest) : Runnable {
    override fun run() {
        AppLog.logDebug(TAG, request.origin.toString())
        if (request.origin.toString() == "file:///") {
            AppLog.logDebug(TAG, "GRANTED")
            request.grant(request.resources)
        } else {
            AppLog.logDebug(TAG, "DENIED")
            request.deny()
        }
    }

    companion object {
        private val TAG = FileChoosingWebChromeClient::class.java.name
    }
}
