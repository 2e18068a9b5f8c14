/*
 * Runs a paged tutorial in a ViewPager whose pages come from TutorialPagerAdapter, with a circle
 * indicator, a next arrow, and skip and done buttons. onCreateView inflates the layout, and
 * onActivityCreated then wires the adapter and every listener onto it. Each page selection plays
 * that page's Lottie animation, swaps the arrow and done button, and records the page in
 * currentPage. onConfigurationChanged rebuilds the adapter and returns to that page. Skip and done
 * remove the fragment and notify the host activity, which must implement ShowPushTutorialListener.
 */
package ellevex.android.views

import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.viewpagerindicator.CirclePageIndicator
import ellevex.android.R

class TutorialWizardFragment : Fragment() {

    /**
     * The host activity must implement this, because the done listener casts the activity to it
     * without a check.
     */
    interface ShowPushTutorialListener {
        fun onTutorialFinished()
    }

    /**
     * Set on every page selection and read only by onConfigurationChanged to restore the page.
     */
    private var currentPage: Int = 0

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view exists here only because onCreateView returned it, so this must run after
        // onCreateView.
        val viewPager = view!!.findViewById<View>(R.id.pager) as ViewPager
        viewPager.adapter = context?.let { TutorialPagerAdapter(it) }

        // One listener serves both skip and done, so both leave the tutorial the same way.
        val doneListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                val activity = activity

                if (activity != null) {
                    val fragmentManager = activity!!.supportFragmentManager

                    if (fragmentManager != null) {
                        val fragmentTransaction = fragmentManager!!.beginTransaction()

                        if (fragmentTransaction != null) {
                            // The removal is committed before the host is told the tutorial
                            // finished.
                            fragmentTransaction!!.remove(this@TutorialWizardFragment)
                            fragmentTransaction!!.commit()
                        }
                    }
                }

                (getActivity() as ShowPushTutorialListener).onTutorialFinished()
            }
        }

        (view!!.findViewById<View>(R.id.text_done) as UbuntuTextView).setOnClickListener(doneListener)
        (view!!.findViewById<View>(R.id.text_skip) as UbuntuTextView).setOnClickListener(doneListener)
        (view!!.findViewById<View>(R.id.next_arrow) as ImageView).setOnClickListener( object : View.OnClickListener {
            // ViewPager clamps an index past the last page, so extra taps on the last page do
            // nothing.
            override fun onClick(v: View) {
                val wrapper = view!!.findViewById<View>(R.id.pager) as ViewPager
                wrapper.setCurrentItem(wrapper.currentItem + 1)
            }
        })

        val indicator = view!!.findViewById<View>(R.id.indicator) as CirclePageIndicator
        indicator.setViewPager(view!!.findViewById<View>(R.id.pager) as ViewPager)
        // The indicator forwards the pager's page changes to this listener.
        indicator.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(arg0: Int) {

            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

            }

            override fun onPageSelected(position: Int) {
                val adapter = (view!!.findViewById<View>(R.id.pager) as ViewPager).adapter as TutorialPagerAdapter

                // A page with no animation view skips both the animation and the button swap, but
                // currentPage is still updated.
                val animationView: LottieAnimationView? = adapter.getAnimationViews()[position]

                if (animationView != null) {
                    animationView.playAnimation()

                    // The last page swaps the next arrow for the done button
                    if (position == 2) {
                        view!!.findViewById<View>(R.id.next_arrow).visibility = View.GONE
                        view!!.findViewById<View>(R.id.text_done).visibility = View.VISIBLE
                    } else {
                        view!!.findViewById<View>(R.id.text_done).visibility = View.GONE
                        view!!.findViewById<View>(R.id.next_arrow).visibility = View.VISIBLE
                    }
                }

                currentPage = position
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // A fresh adapter starts at page 0, so the saved currentPage is set again after the
        // rebuild.
        if (view?.findViewById<View>(R.id.pager) != null) {
            (view!!.findViewById<View>(R.id.pager) as ViewPager).adapter = context?.let { TutorialPagerAdapter(it) }
            (view!!.findViewById<View>(R.id.pager) as ViewPager).currentItem = currentPage
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false, so the fragment manager adds the layout to the container.
        val layout = inflater.inflate(R.layout.tutorial_wizard, container, false) as RelativeLayout

        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(): TutorialWizardFragment {
            return TutorialWizardFragment()
        }

        /**
         * Returns true only if the key exists and holds true, so the default passed to getBoolean
         * never decides the result.
         */
        fun isPushTutorialViewed(preferences: SharedPreferences): Boolean {
            return preferences.contains("PUSH_TUTORIAL_VIEWED") && preferences.getBoolean("PUSH_TUTORIAL_VIEWED", true)
        }
    }
}
