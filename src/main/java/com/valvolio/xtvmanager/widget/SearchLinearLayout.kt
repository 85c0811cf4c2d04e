/*
 * A LinearLayout that lets a listener override where focus moves next. focusSearch first gets the
 * normal candidate, then passes it to the listener, and a non-null answer from the listener wins.
 */
package com.valvolio.xtvmanager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class SearchLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Only one listener is kept, and setting another replaces it.
     */
    private var mOnFocusSearchListener: OnFocusSearchListener? = null

    fun setOnFocusSearchListener(cb: OnFocusSearchListener) {
        mOnFocusSearchListener = cb
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        val nextFocus = super.focusSearch(focused, direction)
        return if (mOnFocusSearchListener != null) {
            val result: View? =
                mOnFocusSearchListener!!.onFocusSearch(focused, nextFocus, direction)
            // A null answer from the listener keeps the default candidate.
            result ?: nextFocus
        } else {
            nextFocus
        }
    }

    interface OnFocusSearchListener {
        fun onFocusSearch(focused: View?, nextFocused: View?, direction: Int): View?
    }
}
