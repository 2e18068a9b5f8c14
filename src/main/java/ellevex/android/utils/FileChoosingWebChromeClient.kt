/*
 * Connects a WebView's page requests to Android activities. File uploads open a system chooser,
 * which can also offer a camera capture next to the picker. The result comes back when the host
 * activity forwards onActivityResult and onRequestPermissionsResult to this instance. The waiting
 * upload callback, the chooser params and the camera target stay in fields between the launch and
 * that forwarded result, so the host must route both results here. A missing storage or camera
 * permission delays the launch: the check returns false and the chooser opens later from the
 * permission result. It also forwards load progress, passes console messages containing "session"
 * to the page listener, opens new windows in an external browser and hands media permission
 * requests to PermissionRequestTask.
 */
package ellevex.android.utils

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Message
import android.os.Parcelable
import android.provider.MediaStore
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.crashlytics.CrashlyticsLogger
import ellevex.android.activities.MainActivity
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream

class FileChoosingWebChromeClient(private val mainActivity: MainActivity) : WebChromeClient() {

    /**
     * Callback for the current upload from onShowFileChooser; it is set to null after a value is
     * sent, so each upload gets at most one answer.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Callback from openFileChooser; deliverResult uses it only while filePathCallback is null.
     */
    private var legacyFileCallback: ValueCallback<Uri?>? = null
    /**
     * Content URI given to the camera as EXTRA_OUTPUT by startChooser; createImageUri later reads
     * the captured photo from it.
     */
    private var cameraImageUri: Uri? = null
    /**
     * Kept so the chooser intent can be built again when a permission result arrives later.
     */
    private var fileChooserParams: FileChooserParams? = null
    private var tempImageFile: File? = null

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        mainActivity.onLoadProgress(newProgress)
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        AppLog.logDebug(TAG, "onShowFileChooser 5.0+")
        // Both are stored before the permission check, because when permission is missing the
        // launch happens later in onRequestPermissionsResult, which reads these fields.
        this.filePathCallback = filePathCallback
        this.fileChooserParams = fileChooserParams
        if (checkStoragePermission(mainActivity)) {
            launchChooserFromParams()
        }
        // Returning true tells WebView this client took the callback, so it has to be answered
        // later, with null on denial or cancel.
        return true
    }

    fun openFileChooser(uploadMsg: ValueCallback<Uri?>, acceptType: String?) {
        openLegacyFileChooser(uploadMsg)
    }

    override fun openFileChooser(uploadMsg: ValueCallback<Uri?>, acceptType: String?, capture: String?) {
        openLegacyFileChooser(uploadMsg)
    }

    /**
     * Copies the captured photo from cameraImageUri into a new MediaStore image row and returns
     * that row's URI, or null if the insert fails. On Q and later the row is inserted with
     * IS_PENDING 1 and cleared only after the copy.
     */
    private fun createImageUri(): Uri? {
        val contentResolver = mainActivity.contentResolver
        if (cameraImageUri != null) {
            contentResolver.notifyChange(cameraImageUri!!, null)
        }
        // The name comes from the current millis: 12345 gives the title "IMG_12345.jpg".
        val preName = "IMG_" + System.currentTimeMillis().toString()
        val fileName = "$preName.jpg"
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, fileName)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        // save to `pending uri`
        if (uri != null && cameraImageUri != null) {
            // Both streams are closed in finally even if opening or copying throws; a
            // FileNotFoundException from opening passes up to respondWithCameraResult.
            var outputStream: OutputStream? = null
            var inputStream: InputStream? = null
            try {
                // save
                outputStream = contentResolver.openOutputStream(uri)
                inputStream = contentResolver.openInputStream(cameraImageUri!!)
                // If either stream is null nothing is copied, but the new row's URI is still
                // returned.
                if (outputStream != null) {
                    inputStream?.copyTo(outputStream)
                }
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        }
        // The same ContentValues are reused, so the update writes the title and MIME type again
        // along with IS_PENDING 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            if (uri != null) {
                contentResolver.update(uri, values, null, null)
            }
        }
        return uri
    }

    /**
     * Runs on an OK result that carries no intent. It answers the waiting callback with the
     * MediaStore copy, or with null when opening the camera file throws FileNotFoundException or a
     * NullPointerException occurs.
     */
    private fun respondWithCameraResult(requestCode: Int) {
        try {
            AppLog.logInfo("respondToWebViewWithCameraResult", ":(")
            val uri = createImageUri()
            // Cleared after the copy; the next chooser launch with the camera creates a new temp
            // file.
            tempImageFile = null
            deliverResult(uri)
        } catch (e: FileNotFoundException) {
            AppLog.logInfo("respondToWebViewWithCameraResult", e.message)
            deliverResult(null)
        } catch (e: NullPointerException) {
            AppLog.logInfo("respondToWebViewWithCameraResult", e.message)
            deliverResult(null)
        }
    }

    /**
     * Sends to whichever callback is waiting, checking filePathCallback first; that callback gets
     * null or a one-element array. If neither callback is waiting, the value is dropped.
     */
    private fun deliverResult(uri: Uri?) {
        if (filePathCallback != null) {
            filePathCallback!!.onReceiveValue(if (uri == null) null else arrayOf(uri))
            filePathCallback = null
        } else if (legacyFileCallback != null) {
            legacyFileCallback!!.onReceiveValue(uri)
            legacyFileCallback = null
        }
    }

    /**
     * The legacy path always asks for images, offers the camera and uses the legacy request code,
     * so onActivityResult routes the answer to legacyFileCallback. No permission check is made
     * here.
     */
    private fun openLegacyFileChooser(callback: ValueCallback<Uri?>) {
        AppLog.logDebug(TAG, "onShowFileChooser other")
        legacyFileCallback = callback
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startChooser(true, i, LEGACY_FILE_CHOOSER_REQUEST_CODE)
    }

    /**
     * Wraps the picker intent in a system chooser. With useCamera, a capture intent aimed at a new
     * temp file in the pictures directory's temp folder is added as an extra option. requestCode
     * decides which callback onActivityResult answers.
     */
    private fun startChooser(useCamera: Boolean, i: Intent, requestCode: Int) {
        val chooserIntent = Intent.createChooser(i, "Image Chooser")
        if (useCamera) {
            val imageStorageDir = File(
                AppDirectories.getExternalPicturesDir(mainActivity), "temp"
            )
            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs()
            }
            val fileName = "IMG_" + System.currentTimeMillis().toString()
            // Each launch replaces tempImageFile and cameraImageUri, so only the latest capture
            // target is read back.
            tempImageFile = File(imageStorageDir.toString() + File.separator + fileName + ".jpg")
            cameraImageUri = PhotoProvider.Companion.getUriForFile(tempImageFile!!)
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(captureIntent))
        }
        mainActivity.startActivityForResult(chooserIntent, requestCode)
    }

    /**
     * Launches only when camera permission is already held; otherwise checkCameraPermission asks
     * for it and the CAMERA_PERMISSION branch of onRequestPermissionsResult opens the chooser.
     */
    private fun launchChooserFromParams() {
        if (checkCameraPermission(mainActivity)) {
            // When the params are null or createIntent returns null, no chooser opens and the
            // callback is not answered here.
            val i = if (fileChooserParams != null) fileChooserParams!!.createIntent() else null
            if (i != null) {
                startChooser(true, i, FILE_CHOOSER_REQUEST_CODE)
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // A result carrying an intent comes from the picker side of the chooser. A null intent is
        // a camera capture when the result is OK, and a cancelled choice otherwise.
        if (intent != null) {
            var results: Array<Uri>? = null
            var uri = intent.data
            // parseResult turns resultCode and the intent into a URI array, or null for a result
            // that is not OK.
            if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
                if (filePathCallback != null) {
                    filePathCallback!!.onReceiveValue(results)
                    filePathCallback = null
                }
            } else if (requestCode == LEGACY_FILE_CHOOSER_REQUEST_CODE && legacyFileCallback != null) {
                // A cancelled legacy pick is answered with null even though an intent came back.
                if (resultCode != Activity.RESULT_OK) {
                    uri = null
                }
                if (legacyFileCallback != null) {
                    legacyFileCallback!!.onReceiveValue(uri)
                    legacyFileCallback = null
                }
            }
            // An intent whose request code does not match, or that arrives with no callback
            // waiting, is ignored.
            return
        }
        if (resultCode == Activity.RESULT_OK) respondWithCameraResult(requestCode) else deliverResult(null)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first grant result is checked; for the storage request that entry is
        // READ_EXTERNAL_STORAGE, from the order of the request array.
        val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        when (requestCode) {
            STORAGE_PERMISSION_REQUEST_CODE -> if (granted) {
                AppLog.logDebug(TAG, "onRequestPermissionsResult: EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE Granted.")
                // A storage grant moves on to the camera check, so a camera prompt can follow.
                launchChooserFromParams()
            } else {
                AppLog.logDebug(TAG, "onRequestPermissionsResult: EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE Denied.")
                deliverResult(null)
            }

            CAMERA_PERMISSION_REQUEST_CODE -> {
                AppLog.logDebug(TAG, "onRequestPermissionsResult: CAMERA_PERMISSION_REQUEST_CODE Granted?$granted")
                val i = if (fileChooserParams != null) fileChooserParams!!.createIntent() else null
                if (i != null) {
                    // The chooser opens even when the camera is denied; granted false only leaves
                    // out the capture option.
                    startChooser(granted, i, FILE_CHOOSER_REQUEST_CODE)
                }
            }

            else -> {
                // Any request code not listed above is reported as an exception.
                CrashlyticsLogger.Companion.getInstance().logException(
                    Throwable("FileChoosingWebChromeClient handling permission it didn't request")
                )
            }
        }
    }

    override fun onConsoleMessage(message: String, lineNumber: Int, sourceID: String) {
        // The older overload is wrapped as a DEBUG-level ConsoleMessage so both overloads share
        // one handler.
        onConsoleMessage(ConsoleMessage(message, sourceID, lineNumber, ConsoleMessage.MessageLevel.DEBUG))
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        val message = consoleMessage.message()

        val tracker: WebViewListener? = mainActivity.webViewClient.pageListener
        when (tracker) {
            null -> {


            }
            else -> {
                // A message containing "session" is passed to the page listener's onUrlStarted as
                // if it were a URL.
                if (message.contains("session")) {
                    tracker.onUrlStarted(message)
                }
            }
        }
        AppLog.logDebug("LocalStorage", message)
        // Returning true marks the message as handled.
        return true
    }

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        // The page gets a temporary WebView for the new window; when its first page starts, the
        // URL opens in an external browser and the temporary view is destroyed.
        val tempWebView = WebView(mainActivity)
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = tempWebView
        // sendToTarget hands tempWebView back to WebView, which loads the requested URL in it;
        // that load triggers the onPageStarted override set just below.
        resultMsg.sendToTarget()
        tempWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(webView: WebView, url: String?, favicon: Bitmap?) {
                if (url != null) {
                    ExternalBrowserLoader(mainActivity).openUrl(url)
                }
                tempWebView.destroy()
            }
        }
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        AppLog.logDebug(TAG, "onPermissionRequest")
        // The request is decided on the UI thread through runOnUiThread.
        mainActivity.runOnUiThread(PermissionRequestTask(request))
    }

    companion object {
        private val TAG = FileChoosingWebChromeClient::class.java.name

        @JvmField
        val FILE_CHOOSER_REQUEST_CODE =
            DeviceUtils.notificationIdFromString("ellevex.android.fileChooser")
        private const val STORAGE_PERMISSION_REQUEST_CODE = 111
        private const val CAMERA_PERMISSION_REQUEST_CODE = 777
        @JvmField
        val LEGACY_FILE_CHOOSER_REQUEST_CODE =
            DeviceUtils.notificationIdFromString("ellevex.android.legacyFileChooser")

        /**
         * Returns true when the permission is already granted or activity is null. Otherwise it
         * requests the permission and returns false, and the answer arrives through
         * onRequestPermissionsResult.
         */
        fun checkCameraPermission(activity: Activity?): Boolean {
            if (activity != null && ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.CAMERA),
                    CAMERA_PERMISSION_REQUEST_CODE
                )
                return false
            }
            return true
        }

        /**
         * Only WRITE_EXTERNAL_STORAGE is checked, but READ and WRITE are both requested together
         * under one request code.
         */
        fun checkStoragePermission(activity: Activity?): Boolean {
            if (activity != null && ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    STORAGE_PERMISSION_REQUEST_CODE
                )
                return false
            }
            return true
        }
    }
}
