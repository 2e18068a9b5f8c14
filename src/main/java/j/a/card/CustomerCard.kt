/*
 * Shows a saved customer barcode as a QR code in a full-screen portrait dialog, or an add-card
 * screen when no barcode is saved, and stores newly scanned codes. showCustomerCard reads the
 * barcode from the default SharedPreferences under a key built from the configured urlM, picks the
 * card or no-card layout, and keeps the dialog in cardDialog. saveBarcode validates a scanned
 * code, stores it and reopens the card. showCustomerId later fills the customer id and the pkpass
 * button into the open card. Removing the card deletes the key and swaps the dialog content in
 * place.
 */
package j.a.card

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.analytics.AnalyticsEvents
import app.core.scanner.barcode.integration.android.embedded.intent.client.BarcodeScanIntegrator
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import java.util.EnumMap
import ellevex.android.R
import ellevex.android.activities.MainActivity
import ellevex.android.utils.AppConfig
import ellevex.android.utils.AppLog
import ellevex.android.utils.DeviceUtils

object CustomerCard {


    /**
     * Holds the one card dialog that is open. showCustomerCard dismisses any earlier dialog before
     * replacing it, and the dismiss listener clears this field.
     */
    private var cardDialog: Dialog? = null

    /**
     * Encodes text as a size-by-size QR code in UTF-8 with a two-module quiet zone. It then copies
     * the result pixel by pixel, black for set modules and transparent otherwise, so the layout
     * background shows through.
     */
    @Throws(WriterException::class)
    private fun makeQrBitmap(text: String, size: Int): Bitmap {
        val hints = EnumMap<EncodeHintType, Any?>(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        hints[EncodeHintType.MARGIN] = 2
        val result = MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints)
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        for (x in (0 until size)) {
            for (y in (0 until size)) {
                bmp.setPixel(x, y, if (result.get(x, y)) Color.BLACK else Color.TRANSPARENT)
            }
        }
        return bmp
    }

    /**
     * Uses the same pixel copy as makeQrBitmap, but for a Code 128 barcode at the given width and
     * height and with no encoding hints.
     */
    @Throws(WriterException::class)
    fun makeCode128Bitmap(contents: String, widthPx: Int, heightPx: Int): Bitmap {
        val result = MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, widthPx, heightPx)
        val pixels = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
        for (x in 0 until widthPx) {
            for (y in 0 until heightPx) {
                pixels.setPixel(x, y, if (result.get(x, y)) Color.BLACK else Color.TRANSPARENT)
            }
        }
        return pixels
    }

    /**
     * Appending urlM keeps a separate stored barcode for each configured urlM. Saving, reading and
     * removing must all use this same key.
     */
    private fun buildBarcodeKey(): String {
        return "CUSTOMER_CARD_BACODE_KEY${AppConfig.Companion.instance.urlM}"
    }

    /**
     * Returns an empty string when no pkpass URL template is configured, and the click handler
     * treats that as nothing to open. Uri.encode escapes both values, so a barcode such as
     * A123456789 B1C2D is sent as A123456789%20B1C2D.
     */
    private fun buildCardUrl(uuid: String, barcode: String): String {
        val pkPassUrlTemplate = AppConfig.Companion.instance.pkpassUrl
        var result = ""
        if (!pkPassUrlTemplate.isNullOrEmpty()) {
            result = pkPassUrlTemplate + "?uuid=" + Uri.encode(uuid) + "&barcode=" + Uri.encode(barcode)
            AppLog.logDebug("getCardDownloadUrl", result)
        }
        return result
    }

    /**
     * Inflated without a parent; its add button launches the scanner through AddCardClickListener.
     */
    private fun buildNoCardView(activity: Activity, cardDialog: Dialog?): View {
        AnalyticsEvents.Companion.instance.trackEvent("cc_show_no_card_screen")
        val noCardView = activity.layoutInflater.inflate(R.layout.fragment_no_customer_card, null)
        noCardView.findViewById<View>(R.id.add_card_button)
                .setOnClickListener(AddCardClickListener(activity))
        return noCardView
    }

    /**
     * Wires delete and done to the given dialog, draws the QR code and asks MainActivity for the
     * login name. The cast throws ClassCastException if the activity is any other Activity.
     */
    private fun buildCardView(activity: Activity, cardDialog: Dialog?, sharedPreferences: SharedPreferences, barCode: String): View? {
        AnalyticsEvents.Companion.instance.trackEvent("cc_show_card_screen")
        val cardView = activity.layoutInflater.inflate(R.layout.fragment_display_customer_card, null)
        cardView.findViewById<View>(R.id.delete_button)
                .setOnClickListener(RemoveCardClickListener(activity, sharedPreferences, cardDialog))
        cardView.findViewById<View>(R.id.done_button).setOnClickListener(DoneClickListener(cardDialog))
        showQrCode(activity, barCode, cardView)
        (activity as MainActivity).sendLoginName()
        return cardView
    }

    private fun showQrCode(activity: Activity, barCode: String, cardView: View) {
        val cardImgView = cardView.findViewById<ImageView>(R.id.qr_img)
        val format = BarcodeFormat.QR_CODE
        try {
            if (format == BarcodeFormat.QR_CODE) {
                // The qr_display_height dimension is cut to whole pixels and used for both sides,
                // so the bitmap is square. A WriterException is only logged, and the image stays
                // empty.
                cardImgView.setImageBitmap(makeQrBitmap(barCode, activity.resources.getDimension(R.dimen.qr_display_height).toInt()))
                cardImgView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            } else {
                val size = Point()
                val wm = activity.windowManager
                wm.defaultDisplay.getSize(size)
                cardImgView.setImageBitmap(makeCode128Bitmap(barCode, size.x, 1))
                cardImgView.scaleType = ImageView.ScaleType.FIT_XY
            }
        } catch (e1: WriterException) {
            AppLog.logInfo("showQR", e1.message)
        }

    }

    /**
     * Scans the formats in CODE_TYPES with camera 0, no beep and a locked orientation.
     */
    private fun startScanner(activity: Activity) {
        val scanIntegrator = BarcodeScanIntegrator(activity)
        scanIntegrator.setDesiredBarcodeFormats(BarcodeScanIntegrator.CODE_TYPES)
        scanIntegrator.setCameraId(0)
        scanIntegrator.setBeepEnabled(false)
        scanIntegrator.setOrientationLocked(true)
        scanIntegrator.initiateScan()
    }

    /**
     * Locks portrait before building the dialog. Any earlier card dialog is dismissed so that only
     * one stays open.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @JvmStatic
    fun showCustomerCard(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (cardDialog != null) {
            cardDialog!!.dismiss()
        }
        // The dialog locks portrait again whenever it starts or shows and releases to FULL_USER
        // when it stops, so only the card screen is forced upright. The identity check in the
        // dismiss listener keeps a late dismissal of an older dialog from clearing a newer one.
        cardDialog = object : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            override fun onStart() {
                super.onStart()
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            override fun onStop() {
                super.onStop()
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
            }

            override fun show() {
                super.show()
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        // The closed card lets go of the dialog, and with it the activity.
        cardDialog?.setOnDismissListener { if (cardDialog === it) cardDialog = null }
        // requestFeature has to run before setContentView, which happens below.
        cardDialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        val barCode = sharedPreferences.getString(buildBarcodeKey(), null)
        var cardView: View? = null
        if (barCode != null) {
            cardView = buildCardView(activity, cardDialog, sharedPreferences, barCode)
        }
        // Without a stored barcode the no-card screen is used. buildCardView always returns a
        // view, so a stored code always shows the card.
        if (cardView == null) {
            cardView = buildNoCardView(activity, cardDialog)
        }
        cardDialog?.setContentView(cardView)
        cardDialog?.show()
    }

    /**
     * Accepts either an uppercase letter, nine digits, a space and five uppercase letters or
     * digits (for example A123456789 B1C2D), or a run of 19 or 20 digits. Only a match is stored.
     * Either way the card reopens, so after a rejected scan it shows the no-card screen or an
     * earlier stored code.
     */
    @JvmStatic
    fun saveBarcode(activity: Activity, barcode: String) {
        val pattern = Regex("^([A-Z][0-9]{9}) ([A-Z0-9]{5})$|^(\\d{19,20})$")
        if (barcode.matches(pattern)) {
            AnalyticsEvents.Companion.instance.trackEvent("cc_scan_success")
            DeviceUtils.ignoreMessage("Valid Barcode")
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
            sharedPreferences.edit().putString(buildBarcodeKey(), barcode).apply()
        } else {
            AnalyticsEvents.Companion.instance.trackEvent("cc_scan_failure")
            DeviceUtils.showToast(R.string.customer_card_invalid_barcode)
        }
        showCustomerCard(activity)
    }

    /**
     * Does nothing unless a card dialog is open, a non-empty barcode is stored and username is
     * non-empty. It then shows the customer id. When a pkpass URL is configured, it also shows a
     * button that opens the built URL with username as the uuid.
     */
    @JvmStatic
    fun showCustomerId(username: String) {
        if (cardDialog != null) {
            val decorView = cardDialog!!.findViewById<View>(android.R.id.content)
            if (decorView != null) {
                val context = decorView.context
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                val barcode = sharedPreferences.getString(buildBarcodeKey(), null)
                if (!barcode.isNullOrEmpty() && username.length > 0) {
                    if (!AppConfig.Companion.instance.pkpassUrl.isNullOrEmpty()) {
                        val pkpassButton = decorView.findViewById<ImageView>(R.id.pkpass_button)
                        pkpassButton.visibility = View.VISIBLE
                        pkpassButton.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // The URL is built on each click, so it uses the pkpass template
                                // configured at that moment.
                                val url = buildCardUrl(username, barcode)
                                AppLog.logDebug("popBarcode", url)
                                if (url.length > 0) {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    view.context.startActivity(intent)
                                }
                            }
                        })
                    }
                    val view = decorView.findViewById<TextView>(R.id.customer_id)
                    view.text = username
                    val customerIdContainer = decorView.findViewById<View>(R.id.customer_id_container)
                    customerIdContainer.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Asks for confirmation first. On yes, the stored barcode key is removed and the same dialog
     * switches to the no-card screen; on no, nothing changes.
     */
    private class RemoveCardClickListener(private val activity: Activity, private val sharedPreferences: SharedPreferences, private val cardDialog: Dialog?) : View.OnClickListener {

        override fun onClick(v: View) {
            AnalyticsEvents.Companion.instance.trackEvent("cc_card_screen_remove_card_prompt")
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.customer_card_remove_card_button)
            builder.setMessage(R.string.customer_card_confirm_card_removal)
            builder.setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    AnalyticsEvents.Companion.instance.trackEvent("cc_card_screen_remove_card")
                    sharedPreferences.edit().remove(buildBarcodeKey()).apply()
                    cardDialog?.setContentView(buildNoCardView(activity, cardDialog))
                }
            })
            builder.setNegativeButton(android.R.string.no, null)
            builder.show()
        }
    }

    /**
     * Cancelling the dialog also dismisses it, which runs the dismiss listener that clears
     * cardDialog.
     */
    private class DoneClickListener(private val cardDialog: Dialog?) : View.OnClickListener {
        override fun onClick(v: View) {
            AnalyticsEvents.Companion.instance.trackEvent("cc_card_screen_done")
            cardDialog?.cancel()
        }
    }

    /**
     * Starts the scanner for the activity that opened the card dialog.
     */
    private class AddCardClickListener(private val activity: Activity) : View.OnClickListener {
        override fun onClick(v: View) {
            AnalyticsEvents.Companion.instance.trackEvent("cc_no_card_screen_add_card")
            startScanner(activity)
        }
    }

}
