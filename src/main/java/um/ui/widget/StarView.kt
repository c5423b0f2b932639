/*
 * A five-star rating row. The init block adds five star images spaced 43 dp apart plus a spacer
 * view, then plays a staggered pop-in that ends with every star drawn empty. Pressing a star
 * scales it up to 1.6x. Releasing scales it back, and when that ends the stars up to the pressed
 * one turn full and its index goes to the registered TouchListener. Every animation created is
 * kept in one list so cancelAnimations can stop them.
 */
package um.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import com.free.vpn.unblock.proxy.surfvpn.R
import um.util.DensityUtils

class StarView(private val context: Context, attrs: AttributeSet?, defStyle: Int) :
    RelativeLayout(context, attrs, defStyle) {
    /**
     * Holds every intro and press animation started so far, so cancelAnimations can reach them.
     */
    private val animations = ArrayList<Animation>()

    private lateinit var mOnTouchListener: TouchListener

    init {
        for (i in 0..4) {
            val img = ImageView(context)
            img.setImageResource(R.drawable.star_full)
            img.visibility = View.INVISIBLE
            val params =
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Star i sits at 43i + 16 dp from the left, so star 0 is at 16 dp and star 4 is at 188
            // dp.
            params.leftMargin = DensityUtils.dpToPx(43f) * i + DensityUtils.dpToPx(16f)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            addView(img, params)
        }
        // The spacer becomes child 5. It is 16 dp wide and 100 px tall, placed at 215 dp, past the
        // last star.
        val params = RelativeLayout.LayoutParams(DensityUtils.dpToPx(16f), 100)
        params.leftMargin = DensityUtils.dpToPx(43f) * 5
        val v = View(context)
        v.layoutParams = params
        addView(v)
        // Runs only after the children exist, because setupStars and playIntroAnimation look up
        // stars 0..4 by child index.
        setupStars()
    }


    private fun setupStars() {
        playIntroAnimation()
        for (i in 0..4) {
            val img = getChildAt(i)
            // The tag lets the shared lambda recover which star was touched.
            img.tag = i
            img.setOnTouchListener { v, event ->
                val index = v.tag as Int
                if (event.action == MotionEvent.ACTION_DOWN) {
                    scaleStar(v, 1.6f, index)
                } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    scaleStar(v, 1f, index)
                }
                // Returning true consumes the DOWN event, so the same star also receives the UP or
                // CANCEL that completes the rating.
                true
            }
        }
    }

    private fun scaleStar(view: View, value: Float, index: Int) {
        // With value 1, the release animation runs from 1x to 1x. It replaces the held 1.6x fill
        // at once and mainly delays the callback by 200 ms.
        val scaleAnimation = ScaleAnimation(1f, value, 1f, value,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animations.add(scaleAnimation)
        scaleAnimation.duration = 200
        scaleAnimation.fillAfter = true
        view.startAnimation(scaleAnimation)
        // Only the release (or a cancel) fills stars 0..index, empties the rest and reports the
        // index. setTouchListener must be called before any release, or the lateinit access throws.
        if (value == 1f) {
            scaleAnimation.setAnimationListener(object : AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    for (i in 0..4) {
                        if (i <= index) {
                            val imageView = getChildAt(i) as ImageView
                            imageView.setImageResource(R.drawable.star_full)
                        } else {
                            (getChildAt(i) as ImageView).setImageResource(R.drawable.star_null)
                        }
                    }
                    mOnTouchListener.touch(index)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }

    //开始的入场动画
    private fun playIntroAnimation() {
        for (i in 0..4) {
            val img = getChildAt(i)
            img.visibility = View.VISIBLE
            val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            animations.add(scaleAnimation)
            scaleAnimation.duration = 600
            // Each star starts 100 ms after the previous one, so star 4 starts at 400 ms and
            // finishes at 1000 ms.
            scaleAnimation.startOffset = (i * 100).toLong()
            img.startAnimation(scaleAnimation)
            // Only the last star's animation ends latest, so all stars switch to the empty
            // drawable once, after every star has popped in.
            if (i == 4) {
                scaleAnimation.setAnimationListener(object : AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        for (j in 0..4) {
                            val imageView = getChildAt(j) as ImageView
                            imageView.setImageResource(R.drawable.star_null)
                        }
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
        }
    }

    fun cancelAnimations() {
        for (a in animations) {
            a.cancel()
        }
    }

    fun setTouchListener(onTouchListener: TouchListener) {
        this.mOnTouchListener = onTouchListener
    }

    /**
     * The index is zero-based, 0 to 4.
     */
    interface TouchListener {
        fun touch(index: Int)
    }


}
