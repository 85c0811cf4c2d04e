/*
 * Checks the main screen's custom widgets: SearchLinearLayout's D-pad focus rules between the menu
 * list and the current page, MainViewPager ignoring D-pad paging, and the page transformer's fade
 * and shift at fixed positions.
 */
package com.valvolio.xtvmanager.widget

import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import com.valvolio.xtvmanager.AppCase
import com.valvolio.xtvmanager.R
import org.junit.Assert.*
import org.junit.Test
import stubs.Host

class WidgetsTest : AppCase() {
    @Test
    fun dpadFollowsFocusRulesAndDoesNotPage() {
        serve(mapOf("p.a" to 1, "p.b" to 1))
        val a = launch()
        val ll = a.findViewById<SearchLinearLayout>(R.id.ll_main)
        val list = a.findViewById<ListView>(R.id.list_main)
        val pager = a.findViewById<MainViewPager>(R.id.viewpager_main)
        val (left, right) = rows(a)
        // Moving left from an app row returns to the selected menu item, and moving right from the
        // menu leaves it for the page.
        assertSame(list.selectedView, ll.focusSearch(right, View.FOCUS_LEFT))
        assertNotSame(list.selectedView, ll.focusSearch(list.selectedView, View.FOCUS_RIGHT))
        // dispatchKeyEvent returns false and the page stays at 0, so D-pad right does not turn the
        // pager.
        assertFalse(pager.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)))
        assertEquals(0, pager.currentItem)
        list.setSelection(2)
        Host.settle(200)
        // With About, position 2, selected, moving right from the menu stays on the selected item.
        assertSame(list.selectedView, ll.focusSearch(list.selectedView, View.FOCUS_RIGHT))
        // A listener's null falls back to the default search.
        ll.setOnFocusSearchListener(object : SearchLinearLayout.OnFocusSearchListener {
            override fun onFocusSearch(focused: View?, nextFocused: View?, direction: Int): View? = null
        })
        list.setSelection(0)
        Host.settle(200)
        assertSame(left, ll.focusSearch(right, View.FOCUS_LEFT))
    }

    @Test
    fun transformerFadesAndShiftsPages() {
        val page = View(app).apply { layout(0, 0, 100, 200) }
        val t = MainViewPager.MainTransformer()
        t.transformPage(page, 0.25f)
        // On a 100 by 200 page at 0.25, alpha is 0.75 and the shifts are -25 and 50, a quarter of
        // the width and height; at -0.25, alpha is again 0.75 but the shifts are -75 and 150,
        // three quarters.
        assertEquals(listOf(0.75f, -25f, 50f), listOf(page.alpha, page.translationX, page.translationY))
        t.transformPage(page, -0.25f)
        assertEquals(listOf(0.75f, -75f, 150f), listOf(page.alpha, page.translationX, page.translationY))
    }
}
