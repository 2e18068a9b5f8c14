/*
 * Downloads an APK over HTTP on a background thread into the app's download directory and, once
 * the download finishes, hands the file to ApkInstallTask. onPreExecute takes a partial wake lock
 * and shows a cancelable progress dialog. doInBackground then runs openConnection, the HTTP 200
 * check, openStreamAndGetLength, prepareOutputFile and copyResponse in that order, and all of
 * these share the connection, stream, file and timer fields. Any caught failure leaves outputFile
 * null, so onPostExecute shows an error toast instead of installing. Cancelling the dialog cancels
 * the task, and onCancelled then only releases the lock and closes the dialog.
 */
package app.update

import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.PowerManager
import app.analytics.AnalyticsEvents
import ellevex.android.R
import ellevex.android.utils.AppDirectories
import ellevex.android.utils.AppLog
import ellevex.android.utils.DeviceUtils
import ellevex.android.views.DownloadProgressDialog
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer

class ApkDownloadTask(context: Context) : AsyncTask<String?, Int?, File?>() {

    /**
     * Acquired in onPreExecute with a 600000 ms limit and released in onPostExecute or
     * onCancelled.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Per-chunk inactivity timer: restartTimeout replaces it on every chunk, and cancelStreams
     * stops it.
     */
    private var timer: Timer? = null
    /**
     * Becomes the return value of doInBackground, and each caught failure sets it back to null.
     */
    private var outputFile: File? = null
    private var connection: HttpURLConnection? = null
    private var outputStream: OutputStream? = null
    private var inputStream: InputStream? = null

    /**
     * Held weakly so the running download does not keep the context alive. Each use checks get()
     * for null and skips its UI work when the context is gone.
     */
    private val contextRef = WeakReference(context)
    private var progressDialog = DownloadProgressDialog(context)

    /**
     * Runs from doInBackground's finally block on every path. A failing close throws IOException,
     * which that block logs.
     */
    private fun cancelStreams() {
        if (timer != null) {
            timer!!.cancel()
        }
        if (outputStream != null) {
            outputStream!!.close()
        }
        if (inputStream != null) {
            inputStream!!.close()
        }
    }

    /**
     * Reads the body in 4096-byte chunks until read returns -1, writing each chunk and publishing
     * percent progress. For example, with fileLength 8192 and 2048 bytes read so far, 2048 * 100 /
     * 8192 publishes 25. total is a Long, so the product does not overflow on large files.
     */
    @Throws(IOException::class)
    private fun copyResponse(fileLength: Int) {
        val data = ByteArray(4096)
        var total = 0L
        timer = Timer()
        if (inputStream != null) {
            while (true) {
                val count = inputStream!!.read(data)
                if (count == -1) {
                    break
                }
                // Checked after each read, so a cancel from the dialog stops writing partway
                // through. A cancelled task gets onCancelled instead of onPostExecute, so the
                // partial file is never installed.
                if (isCancelled) {
                    inputStream!!.close()
                    // No further writes after cancellation
                    outputStream?.close()
                    outputStream = null
                    continue
                }
                total += count.toLong()
                // A non-positive fileLength means there is no usable Content-Length, since
                // HttpURLConnection reports -1 when it is unknown. In that case the chunk is not
                // written, an error is reported and outputFile is dropped, so the task returns
                // null.
                if (fileLength > 0) {
                    publishProgress((total * 100 / fileLength).toInt())
                    timer = restartTimeout()
                    if (outputStream != null) {
                        outputStream!!.write(data, 0, count)
                    }
                } else {
                    reportDownloadError()
                    outputStream?.close()
                    outputStream = null
                    outputFile = null
                }
            }
            // A body shorter than the declared length, such as 5000 of 8192 bytes, throws here so
            // that doInBackground's catch drops the truncated file.
            if (fileLength > 0 && total < fileLength) {
                throw IOException("Download ended after $total of $fileLength bytes")
            }
        }
    }

    @Throws(IOException::class)
    private fun openConnection(urlStr: String?) {
        // A malformed URL throws MalformedURLException, which is an IOException, so it lands in
        // doInBackground's catch.
        val url = URL(urlStr)
        connection = (url.openConnection() as HttpURLConnection)
        // A stalled read fails after the same time as the download's timeout.
        connection?.readTimeout = 30000
        connection?.connect()
    }

    @Throws(IOException::class)
    private fun reportBadResponse(c: HttpURLConnection?) {
        if (c != null) {
            AppLog.logInfo("download",
                    "Server returned HTTP: " + c.responseCode + " " + c.responseMessage)
            val context = contextRef.get()
            if (context != null) {
                DeviceUtils.ignoreMessage(context.getString(R.string.download_task_bad_server_response_toast_preface) +
                        c.responseCode + "  " + c.responseMessage)
            }
        }
    }

    /**
     * Returns the declared body length, or -1 when no connection was opened. Reading inputStream
     * can throw IOException for an error response.
     */
    @Throws(IOException::class)
    private fun openStreamAndGetLength(): Int {
        var length = -1
        if (connection != null) {
            inputStream = connection!!.inputStream
            length = connection!!.contentLength
        }
        return length
    }

    /**
     * Appends the current outputFile path to the download_error text, then closes the input
     * stream.
     */
    @Throws(IOException::class)
    private fun reportDownloadError() {
        val context = contextRef.get()
        if (context != null) {
            DeviceUtils.ignoreMessage(context.getString(R.string.download_error) + outputFile)
        }
        inputStream?.close()
    }

    /**
     * Writes to a fixed file name in the download directory and creates the directory first.
     * FileOutputStream truncates any earlier file of that name. With no context, outputStream
     * stays null and copyResponse reads without writing.
     */
    @Throws(FileNotFoundException::class)
    private fun prepareOutputFile() {
        if (contextRef.get() != null) {
            val context = contextRef.get()
            val downloadDir = if (context != null) {
                AppDirectories.getDownloadDir(context)
            }
            else {
                null
            }
            if (downloadDir != null && !downloadDir.exists()) {
                downloadDir.mkdirs()
            }
            outputFile = File(downloadDir, "example-app.apk")
            outputStream = FileOutputStream(outputFile)
        }
    }

    /**
     * Cancels the previous timer and schedules a DownloadTimeoutTask for this task 30000 ms ahead.
     * Because every chunk calls this, the task only fires after 30 seconds with no data.
     */
    private fun restartTimeout(): Timer {
        if (timer != null) {
            timer!!.cancel()
        }
        val newTimer = Timer()
        newTimer.schedule(DownloadTimeoutTask(this), 30000)
        timer = newTimer
        return newTimer
    }

    /**
     * Clears all shared fields first, so every step starts from null.
     */
    override fun doInBackground(vararg params: String?): File? {
        inputStream = null
        outputStream = null
        connection = null
        outputFile = null
        timer = null
        try {
            openConnection(params[0])
            val currentConnection = connection
            // Any status other than 200 ends the download with null, and the finally block still
            // closes the streams and disconnects.
            if (currentConnection != null && currentConnection.responseCode != HttpURLConnection.HTTP_OK) {
                reportBadResponse(currentConnection)
                return null
            }
            val fileLength = openStreamAndGetLength()
            prepareOutputFile()
            copyResponse(fileLength)
        } catch (firstError: IOException) {
            firstError.printStackTrace()
            // A failed download hands no partial file to the installer.
            outputFile = null
        } finally {
            try {
                cancelStreams()
            } catch (secondError: IOException) {
                AppLog.logError("download", "Download error: ", secondError)
            }
            connection?.disconnect()
        }
        // Null after any caught IOException, a non-200 response or a missing length.
        return outputFile
    }

    /**
     * Runs on the main thread only for a task that was not cancelled. A null result shows the
     * download_error toast; otherwise the file goes to ApkInstaller.install.
     */
    override fun onPostExecute(result: File?) {
        super.onPostExecute(result)
        AnalyticsEvents.Companion.instance.finishEvent("download_task")
        wakeLock?.release()
        progressDialog.dismiss()
        val context = contextRef.get()
        if (result == null && context != null) {
            DeviceUtils.showToast(R.string.download_error)
        }
        if (result != null) {
            ApkInstaller.install(context, result)
        }
    }

    override fun onCancelled(result: File?) {
        super.onCancelled(result)
        wakeLock?.release()
        progressDialog.dismiss()
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
        values[0]?.let { progressDialog.setProgress(it) }
    }

    /**
     * If the context is already gone, no wake lock is taken and no dialog is shown, so the
     * download runs without visible progress.
     */
    override fun onPreExecute() {
        super.onPreExecute()
        AnalyticsEvents.Companion.instance.startTimer("download_task")
        val context = contextRef.get()
        if (context != null) {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ApkDownloadTask::class.java.name)
            wakeLock = wl
            wl?.acquire(600000)
            progressDialog.setCancelable(true)
            progressDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(dialog: DialogInterface) {
                    AnalyticsEvents.Companion.instance.trackEvent("download_cancelled")
                    // cancel(true) marks the task cancelled, which copyResponse checks after each
                    // read, and may interrupt the worker thread.
                    cancel(true)
                }
            })
            progressDialog.show()
        }
    }

    /**
     * install does nothing when the context is null; otherwise it runs ApkInstallTask on the
     * downloaded file.
     */
    companion object ApkInstaller {
        fun install(context: Context?, file: File) {
            if (context != null) {
                val installTask = ApkInstallTask(context)
                installTask.execute(file)
            }
        }
    }

}
