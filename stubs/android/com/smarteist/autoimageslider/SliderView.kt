// Stand-in for the auto image slider library, which no registry here serves: shows the
// adapter's pages one at a time and, after startAutoCycle(), turns to the next on a timer.
// Pages change without the library's transition and indicator animations.
package com.smarteist.autoimageslider

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import slider.SliderAdapter

class SliderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var sliderAdapter: SliderAdapter? = null
        set(value) {
            field = value
            currentPagePosition = 0
            showPage()
        }

    private var currentPagePosition = 0

    private val turn: Runnable = Runnable {
        val count = sliderAdapter?.getItemCount() ?: 0
        if (count > 0) {
            currentPagePosition = (currentPagePosition + 1) % count
            showPage()
        }
        startAutoCycle()
    }

    fun setSliderTransformAnimation(animation: SliderAnimations) {}

    fun setIndicatorAnimation(animation: IndicatorAnimationType) {}

    fun startAutoCycle() {
        removeCallbacks(turn)
        // Waits a fixed three seconds, whereas the library waits the time set with
        // setScrollTimeInSec.
        postDelayed(turn, 3000L)
    }

    private fun showPage() {
        removeAllViews()
        val adapter = sliderAdapter ?: return
        if (adapter.getItemCount() == 0) return
        val holder = adapter.onCreateHolder(this)
        adapter.onBindHolder(holder, currentPagePosition)
        addView(holder.itemView)
    }
}
