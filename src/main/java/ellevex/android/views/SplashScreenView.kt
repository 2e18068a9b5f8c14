/*
 * A full-screen splash layer that animates the app logo and then shows either a progress spinner
 * or a no-connection sequence ending in a retry button. The sequence is chained through animation
 * end callbacks: logo, exclamation mark, no-connection text, then retry button. The shared
 * noNetworkConnection flag decides which branch runs after the logo. Each loaded animation is kept
 * in a field so resetAnimations can cancel them before a new state is shown. The retry button
 * fades the error views, shows progress and calls the RetryListener; a separate upgrade button
 * installs a downloaded APK or starts its download.
 */
package ellevex.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import app.update.ApkDownloadTask
import app.update.UpgradeCheck
import com.github.rahatarmanahmed.cpv.CircularProgressView
import ellevex.android.R
import ellevex.android.utils.AppDirectories
import ellevex.android.utils.AppLog
import ellevex.android.utils.ScreenUtils
import java.io.File

open class SplashScreenView : RelativeLayout {

    /**
     * Set by showOffline and cleared by showOnline and by retry. It is read only when the logo
     * animation ends, so a change made mid-animation still picks the branch.
     */
    protected var noNetworkConnection = false
    private var logoAnimation: Animation? = null
    private var exclMarkAnimation: Animation? = null
    private var connectionTextAnimation: Animation? = null
    private var retryAnimation: Animation? = null
    private var hideAnimation: Animation? = null
    private var listener: RetryListener? = null

    interface RetryListener {
        fun onRetry()
    }

    /**
     * setupView must run first, since setupClickListeners looks up buttons in the layout it
     * inflates. Because setupView is open and runs from the constructor, an override runs before
     * the subclass's own property initializers.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupView(context)
        setupClickListeners()
    }

    open fun setupView(context: Context?) {
        val inflater = LayoutInflater.from(context)
        // Attaches the splash layout directly to this view, so later findViewById calls search it.
        inflater.inflate(R.layout.view_splash_layer, this, true)

        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        setLayoutParams(layoutParams)
        setBackgroundResource(R.drawable.splash_screen)
        // the partner store build marks its version with an "f" suffix
        val versionName = if ("sportStoreExample" == "partnerstore") "v%sf" else "v%s"
        // With the literal compared above, the check is false and the text reads "v4.1.10".
        val versionTextView = findViewById<View>(R.id.version_textView) as TextView?
        versionTextView?.text = String.format(versionName, "4.1.10")
    }

    /**
     * Skips the logo and starts straight at the exclamation mark, showing the given string instead
     * of the default no-connection text.
     */
    fun showNoConnection(context: Context?, @StringRes textResId: Int) {
        resetAnimations()
        animateExclMark(context, textResId)
    }

    /**
     * Fields that are still null, because that step never started, are skipped by cancelAnimation.
     */
    fun resetAnimations() {
        hideProgress()
        cancelLogoAnimation()
        cancelExclMarkAnimation()
        cancelNoConnectionAnimation()
        cancelRetryAnimation()
        cancelHideAnimation()
    }

    /**
     * Clears the flag before the logo animation, so its end shows progress instead of the error
     * sequence.
     */
    fun showOnline(context: Context?) {
        noNetworkConnection = false
        animateLogo(context)
    }

    protected fun animateExclMark(context: Context?, @StringRes textResId: Int) {

        // Loads a fresh animation on each call and keeps it in exclMarkAnimation for cancelling;
        // the mark becomes visible only when the animation starts.
        exclMarkAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_excl_mark_show)?.also { animExclMark ->
            animExclMark.setAnimationListener(object : AnimationAdapter() {
                override fun onAnimationStart(animation: Animation) {
                    ScreenUtils.setViewVisibility(findViewById<View>(R.id.ic_exclamation_mark) as ImageView?, View.VISIBLE)
                }

                override fun onAnimationEnd(animation: Animation) {
                    // Passes the text resource on to the next step of the chain.
                    animateNoConnectionText(context, textResId)
                }
            })
            startAnimation(findViewById<View>(R.id.ic_exclamation_mark) as ImageView?, animExclMark)
        }


    }

    protected open fun cancelLogoAnimation() {
        cancelAnimation(logoAnimation)
    }

    /**
     * Hides the spinner and clears any view animation on it; resetAnimations and hideContent both
     * use it.
     */
    protected open fun hideProgress() {
        (findViewById<View>(R.id.progress_view) as CircularProgressView?)?.also { progressView ->
            progressView.visibility = View.GONE
            progressView.clearAnimation()
        }
    }

    protected open fun animateLogo(context: Context?) {

        logoAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_logo)?.also { animLogo ->
            animLogo.setAnimationListener(object : AnimationAdapter() {
                override fun onAnimationStart(animation: Animation) {
                    ScreenUtils.setViewVisibility(findViewById<View>(R.id.app_logo) as ImageView?, View.VISIBLE)
                }

                override fun onAnimationEnd(animation: Animation) {
                    // Picks the branch from the flag's value at the end of the logo animation: the
                    // error sequence with the default text, or progress.
                    if (noNetworkConnection) {
                        animateExclMark(context, R.string.no_connection_text)
                    } else {
                        showProgress()
                    }
                }
            })
            startAnimation(findViewById<View>(R.id.app_logo) as ImageView?, animLogo)
        }

    }

    private fun animateNoConnectionText(context: Context?, @StringRes textResId: Int) {

        connectionTextAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_no_connection_text)?.also { animNoConnectionText ->
            animNoConnectionText.setAnimationListener(object : AnimationAdapter() {
                override fun onAnimationStart(animation: Animation) {
                    (findViewById<View>(R.id.text_no_connection) as TextView?)?.setText(textResId)
                    ScreenUtils.setViewVisibility(findViewById<View>(R.id.text_no_connection) as TextView?, View.VISIBLE)
                }

                override fun onAnimationEnd(animation: Animation) {
                    animateRetryButton(context)
                }
            })
            startAnimation(findViewById<View>(R.id.text_no_connection) as TextView?, animNoConnectionText)
        }

    }

    private fun animateRetryButton(context: Context?) {

        // Last step of the chain. It re-enables the button, which a retry click disables while a
        // listener handles it.
        retryAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_retry_btn_show)?.also { retryAnimation ->
            retryAnimation.setAnimationListener(object : AnimationAdapter() {
                override fun onAnimationStart(animation: Animation) {
                    (findViewById<View>(R.id.button_retry) as TextView?)?.setText(R.string.generic_retry)
                    ScreenUtils.setViewVisibility(findViewById<View>(R.id.button_retry) as TextView?, View.VISIBLE)
                    setViewEnabled(findViewById<View>(R.id.button_retry), true)
                }
            })
            startAnimation(findViewById<View>(R.id.button_retry) as TextView?, retryAnimation)
        }

    }

    private fun animateHideContent(context: Context) {

        // One animation object is started on all three error views. At its end they are set to
        // GONE and progress is shown.
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_hide_alpha)?.also { hideAnimation ->
            hideAnimation.setAnimationListener(object : AnimationAdapter() {
                override fun onAnimationEnd(animation: Animation) {
                    ScreenUtils.setViewVisibility(findViewById<View>(R.id.ic_exclamation_mark) as ImageView?, View.GONE)
                    ScreenUtils.setViewVisibility(findViewById<View>(R.id.text_no_connection) as TextView?, View.GONE)
                    ScreenUtils.setViewVisibility(findViewById<View>(R.id.button_retry) as TextView?, View.GONE)
                    showProgress()
                }
            })

            startAnimation(findViewById<View>(R.id.ic_exclamation_mark) as ImageView?, hideAnimation)
            startAnimation(findViewById<View>(R.id.text_no_connection) as TextView?, hideAnimation)
            startAnimation(findViewById<View>(R.id.button_retry) as TextView?, hideAnimation)
        }
    }


    private fun startAnimation(view: View?, animation: Animation?) {
        if (null != view) {
            view.startAnimation(animation)
        }
    }

    private fun cancelAnimation(animation: Animation?) {
        animation?.cancel()
    }

    private fun cancelExclMarkAnimation() {
        cancelAnimation(exclMarkAnimation)
    }

    private fun cancelNoConnectionAnimation() {
        cancelAnimation(connectionTextAnimation)
    }

    private fun cancelRetryAnimation() {
        cancelAnimation(retryAnimation)
    }

    private fun cancelHideAnimation() {
        cancelAnimation(hideAnimation)
    }

    private fun setViewEnabled(view: View?, isEnabled: Boolean) {
        if (null != view) {
            view.isEnabled = isEnabled
        }
    }

    private fun setupClickListeners() {

        // Both buttons must exist in the inflated layout, because these casts are not nullable.
        val button_retry = findViewById<View>(R.id.button_retry) as TextView
        button_retry.setOnClickListener { v ->
            AppLog.logDebug(TAG, "Retrying to load a webview...");
            // Clearing the flag first means a later logo animation ends in progress unless
            // showOffline sets the flag again.
            noNetworkConnection = false

            val context = v.context
            animateHideContent(context)

            // The button is disabled only when a listener is set, and only after onRetry returns;
            // animateRetryButton enables it again on the next error sequence.
            listener?.apply {
                this.onRetry()
                setViewEnabled(findViewById<View>(R.id.button_retry), false)
            }
        }

        val button_upgrade_required = findViewById<View>(R.id.button_upgrade_required) as TextView
        button_upgrade_required.setOnClickListener { v ->
            val downloadDir = AppDirectories.getDownloadDir(context)
            val outputFile = File(downloadDir, "example-app.apk")

            if (outputFile.exists()) {
                AppLog.logDebug(TAG, "Executing InstallTask from force upgrade flow!")
                ApkDownloadTask.install(context, outputFile)
            } else {
                AppLog.logDebug(TAG, "Executing DownloadTask from force upgrade flow!")
                UpgradeCheck.downloadApk(v.context)
            }

        }
    }

    @SuppressWarnings("unused")
    private open class AnimationAdapter : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {

        }

        override fun onAnimationRepeat(animation: Animation) {
        }
    }

    /**
     * Runs the same logo animation as showOnline; the set flag makes its end start the error
     * sequence.
     */
    fun showOffline(context: Context?) {
        noNetworkConnection = true

        // let's act like regular flow and animate a logo
        animateLogo(context)
    }

    /**
     * Hides the logo, error views and spinner at once with no animation; the stored animations are
     * not cancelled.
     */
    fun hideContent() {
        ScreenUtils.setViewVisibility(findViewById<View>(R.id.app_logo) as ImageView?, View.GONE)
        ScreenUtils.setViewVisibility(findViewById<View>(R.id.ic_exclamation_mark) as ImageView?, View.GONE)
        ScreenUtils.setViewVisibility(findViewById<View>(R.id.text_no_connection) as TextView?, View.GONE)
        ScreenUtils.setViewVisibility(findViewById<View>(R.id.button_retry) as TextView?, View.GONE)
        hideProgress()
    }

    /**
     * Cancels the stored animations and hides the spinner before showing the upgrade text and
     * button.
     */
    fun showUpgradeRequired() {
        resetAnimations()
        ScreenUtils.setViewVisibility(findViewById<View>(R.id.description_upgrade_required) as TextView?, View.VISIBLE)
        ScreenUtils.setViewVisibility(findViewById<View>(R.id.button_upgrade_required) as TextView?, View.VISIBLE)
    }

    /**
     * Expects the parent to be a ViewGroup; the view detaches itself from it.
     */
    fun removeFromParent() {
        (parent as ViewGroup).removeView(this)
    }

    /**
     * Counterpart of hideProgress; subclasses may override both.
     */
    protected open fun showProgress() {
        (findViewById<View>(R.id.progress_view) as CircularProgressView?)?.apply {
            visibility = View.VISIBLE
            startAnimation()
        }
    }

    companion object {
        private val TAG = SplashScreenView::class.java.simpleName
    }

    /**
     * Null clears the listener, and then a retry click no longer disables the button.
     */
    fun setListener(retryListener: RetryListener?) {
        listener = retryListener
    }
}
