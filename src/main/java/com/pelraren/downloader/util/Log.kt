/*
 * Debug logging through android.util.Log under the caller's tag.
 */
package com.pelraren.downloader.util

import android.util.Log

fun logd(tag: String, msg: String) {
    Log.d(tag, msg)
}
