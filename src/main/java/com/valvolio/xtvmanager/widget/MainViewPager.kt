/*
 * A ViewPager that pages vertically by swapping the touch axes and offsetting pages vertically.
 * Each touch event is swapped before ViewPager sees it and swapped back afterwards, because
 * setLocation changes the caller's event in place.
 */
package com.valvolio.xtvmanager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class MainViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ViewPager(context, attrs) {
    init {
        this.setPageTransformer(true, MainTransformer())
    }

    class MainTransformer : PageTransformer {
        override fun transformPage(page: View, position: Float) {
            var position = position
            val alpha: Float
            // For position 0.3 the page gets alpha 0.7, translationX of -0.3 width, which cancels
            // ViewPager's own horizontal offset, and translationY of 0.3 height.
            if (position >= 0 && position <= 1) {
                alpha = 1 - position
            } else {
                alpha = position + 1
                position = alpha
            }
            page.alpha = alpha
            page.translationX = page.width * -position
            page.translationY = page.height * position
        }
    }

    // Swaps the x and y axes so that vertical gestures drive horizontal paging
    private fun swapEvent(event: MotionEvent): MotionEvent {
        val width = width.toFloat()
        val height = height.toFloat()
        // On a 1000x500 view, (400, 50) becomes (100, 200), and a second call maps it back to
        // (400, 50).
        event.setLocation(event.y / height * width,
            event.x / width * height)
        return event
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(swapEvent(ev))
        swapEvent(ev)
        return intercepted
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.onTouchEvent(swapEvent(ev))
        swapEvent(ev)
        return handled
    }

    override fun executeKeyEvent(event: KeyEvent): Boolean {
        // Returning false means the pager handles no key events, so arrow keys do not page
        // horizontally.
        return false
    }
}
