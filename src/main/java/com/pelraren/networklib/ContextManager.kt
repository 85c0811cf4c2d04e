/*
 * Keeps one shared Context behind a soft reference that the garbage collector may clear.
 */
package com.pelraren.networklib

import android.content.Context

import java.lang.ref.SoftReference

object ContextManager {

    private var softContext: SoftReference<Context>? = null

    fun setContext(context: Context) {
        // Later calls are ignored while the held context is still alive.
        if (softContext?.get() != null) {
            return
        }
        softContext = SoftReference(context)
    }

    fun getContext(): Context? {
        return softContext?.get()
    }

    fun unRegister() {
        softContext?.clear()
        softContext = null
    }
}
