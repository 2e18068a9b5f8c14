/*
 * Shows a non-cancelable star-rating dialog, records the chosen value through analytics and app
 * settings, and passes ratings of 1 to 3 stars to the host activity. The host must implement
 * LowRatingListener, which is captured in onAttach and dropped in onDetach. onCreateDialog builds
 * the view, restores any saved rating and keeps the positive button disabled while the rating is
 * zero. submitRating and onCancel both read the rating back from the shown dialog and send it as
 * the "star" parameter.
 */
package ellevex.android.views

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.analytics.AnalyticsEvents
import butterknife.ButterKnife
import butterknife.Unbinder
import ellevex.android.R
import ellevex.android.utils.AppLog
import ellevex.android.utils.AppSettings
import java.util.HashMap

class RateDialogFragment : DialogFragment() {
    private var listener: LowRatingListener? = null

    private var unbinder: Unbinder? = null

    /**
     * Compares exactly against whole stars, so a half-step value such as 2.5 is not low, and
     * neither is -1 when the bar is not found.
     */
    private fun isLowRating(rating: Float): Boolean {
        return rating == 1f || rating == 2f || rating == 3f
    }

    interface LowRatingListener {
        fun onLowRating(rating: Float)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // The host activity is the only source of the listener; a host that does not implement
            // the interface makes attach fail with a message naming it.
            listener = activity as LowRatingListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement LowRatingListener")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the same fragment instance across configuration changes instead of recreating it.
        retainInstance = true
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val act = activity
        var builder: AlertDialog.Builder? = null
        if (act != null) {
            builder = AlertDialog.Builder(act)
        }
        @SuppressLint("InflateParams")
        val dialogView = act?.layoutInflater?.inflate(R.layout.fragment_rate_dialog, null)
        unbinder = if (dialogView != null) ButterKnife.bind(this, dialogView) else null
        // Restores the value stored by onSaveInstanceState, such as 4.0 after a rotation. The
        // change listener is not attached yet, so this restore does not fire it.
        if (savedInstanceState != null && savedInstanceState.containsKey(RATE_VALUE_KEY)) {
            dialogView?.findViewById<RatingBar>(R.id.rating_bar)?.rating = savedInstanceState.getFloat(RATE_VALUE_KEY)
        }
        // Each change enables the positive button for any non-zero rating and disables it when the
        // bar is cleared to 0.
        dialogView?.findViewById<RatingBar>(R.id.rating_bar)?.setOnRatingBarChangeListener { _, rating, _ ->
            val ad = dialog as AlertDialog
            ad.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = rating != 0f
        }
        val inflater = LayoutInflater.from(act)
        val titleView = inflater.inflate(R.layout.view_rate_dialog_title, null) as TextView
        // Not cancelable, so back presses and outside touches do not close it. Only the negative
        // button reaches onCancel and the cancel event. The fragment's own flag is passed to the
        // dialog it shows, so it is cleared too.
        isCancelable = false
        val dialog = builder!!.setView(dialogView)
                .setCustomTitle(titleView)
                .setPositiveButton(getString(R.string.app_rate_star_positive)) { dialog, id ->
                    submitRating()
                }
                .setNegativeButton(getString(R.string.app_rate_star_negative)) { dialog, _ ->
                    onCancel(dialog)
                }
                .setCancelable(false)
                .create()
        // AlertDialog buttons exist only once the dialog is shown, so the initial disabled state
        // for a zero rating is applied here rather than at build time.
        dialog?.setOnShowListener {
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            if (positiveButton != null) {
                val rating = dialogView?.findViewById<RatingBar>(R.id.rating_bar)?.rating
                if (rating != null && rating == 0f) {
                    positiveButton.isEnabled = false
                }
            }
        }
        return dialog!!
    }


    override fun onDestroyView() {
        if (unbinder != null) {
            unbinder!!.unbind()
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved under RATE_VALUE_KEY for onCreateDialog to restore.
        outState.putFloat(RATE_VALUE_KEY, (dialog?.findViewById<View>(R.id.rating_bar) as RatingBar).rating)
        super.onSaveInstanceState(outState)
    }

    private fun submitRating() {
        val ratingBar = dialog?.findViewById<RatingBar>(R.id.rating_bar)
        // -1 marks a missing rating bar and reaches analytics as "-1.0".
        val rating = ratingBar?.rating ?: -1f

        AppLog.logDebug(TAG, "Selected rate value is: $rating")

        // The app is flagged as rated for every submitted value, high or low.
        activity?.let {
            AppSettings.Companion.getInstance(it).isAppRated = true
        }
        val params = HashMap<String, String>()
        // Float.toString gives values such as "4.0" for four stars.
        params["star"] = rating.toString()
        AnalyticsEvents.Companion.getInstance().trackEvent("app_review_rating", params)
        // For 1 to 3 stars the host is told. Without a listener, the failure event is tracked
        // instead, with the same params.
        if (isLowRating(rating)) {
            if (listener != null) {
                listener!!.onLowRating(rating)
            } else {
                AnalyticsEvents.Companion.getInstance().trackEvent("app_review_feedback_email_failed", params)
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // Uses the fragment's own dialog, not the parameter, to find the bar; -1 means the bar was
        // not found.
        val rating = this.dialog?.findViewById<RatingBar>(R.id.rating_bar)?.rating ?: -1f
        super.onCancel(dialog)
        AppLog.logDebug(TAG, "Rate dialog was canceled.")
        AppLog.logDebug(TAG, "Selected rate value is: $rating")
        val params = HashMap<String, String>()
        params["star"] = rating.toString()
        AnalyticsEvents.Companion.getInstance().trackEvent("app_review_cancel", params)
    }

    companion object {

        private val TAG = RateDialogFragment::class.java.simpleName
        private const val RATE_VALUE_KEY = "key_rate_value"


        fun newInstance(): RateDialogFragment {
            val fragment = RateDialogFragment()
            // An empty arguments bundle; no options are passed in.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
