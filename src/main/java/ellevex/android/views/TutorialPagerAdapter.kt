/*
 * A three-page tutorial pager in which each page shows a title, a body text and a Lottie
 * animation, picked by position from parallel resource arrays. The animation view of each created
 * page is kept in a map by position and removed when the pager destroys that page. Only page 0
 * starts playing on creation.
 */
package ellevex.android.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.airbnb.lottie.LottieAnimationView
import ellevex.android.R
import java.util.HashMap

class TutorialPagerAdapter(context : Context) : PagerAdapter() {
    /**
     * Holds only the pages currently instantiated; getAnimationViews returns this same map, not a
     * copy.
     */
    private var animationViews : MutableMap<Int, LottieAnimationView> = HashMap()
    private val animationIds: IntArray = intArrayOf(R.string.tutorial_animation, R.string.tutorial_animation_2, R.string.tutorial_animation_3)
    private val titleIds: IntArray = intArrayOf(R.string.push_notifications_first_page_title, R.string.push_notifications_second_page_title, R.string.push_notifications_third_page_title)
    private val subtitleIds: IntArray = intArrayOf(R.string.push_notifications_first_page_subtitle, R.string.push_notifications_second_page_subtitle, R.string.push_notifications_third_page_subtitle)
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        // The page count comes from animationIds, so titleIds and subtitleIds must be at least as
        // long.
        return animationIds.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val contentView = inflater.inflate(R.layout.tutorial_content, container, false)
        (contentView.findViewById<View>(R.id.tutorial_title) as TextView).apply {
            setText(titleIds[position])
        }
        (contentView.findViewById<View>(R.id.tutorial_body) as TextView).apply {
            setText(subtitleIds[position])
        }
        (contentView.findViewById<View>(R.id.tutorial_animation) as LottieAnimationView).apply {
            // The string resource's value is passed to Lottie as the animation asset name.
            setAnimation(contentView.context.getString(animationIds[position]))
            container.addView(contentView)
            animationViews[position] = this
            // Only the first page plays on creation; other pages stay idle until something plays
            // them through the map.
            if (position == 0) {
                playAnimation()
            }
        }
        return contentView
    }
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The page's root view must be a LinearLayout for this cast.
        container.removeView(`object` as LinearLayout)
        animationViews.remove(position)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page key is the inflated view itself, so an identity check is the match.
        return view === `object`
    }

    fun getAnimationViews() : MutableMap<Int, LottieAnimationView> {
       return animationViews
    }


}
