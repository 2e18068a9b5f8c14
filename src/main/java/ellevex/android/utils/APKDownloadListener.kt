package ellevex.android.utils

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.webkit.DownloadListener

/**
 * Hands WebView downloads to the system DownloadManager, which runs them outside the WebView.
 */
class APKDownloadListener constructor(/**
 * The context is needed to obtain the DownloadManager.
 */
        private val mContext: Context) : DownloadListener {
    /**
     * OnDownloadStart will be called, when the intercepting of downloads with
     * pure webview is activated.
     */
    override fun onDownloadStart(url: String,
                                 userAgent: String,
                                 contentDisposition: String,
                                 mimeType: String,
                                 contentLength: Long) {
        // Creating the request using the DownloadManager and adding the url.
        val downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Only the URL is used; userAgent, contentDisposition, mimeType and contentLength are
        // ignored.
        val request = DownloadManager.Request(Uri.parse(url))
        // Enqueuing the request to start the downloading.
        downloadManager.enqueue(request)
    }

    companion object {
        private val TAG = APKDownloadListener::class.java.simpleName
    }
}
