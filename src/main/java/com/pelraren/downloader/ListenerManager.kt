/*
 * Holds one process-wide okdownload UnifiedListenerManager shared by all download tasks.
 */
package com.pelraren.downloader

import com.liulishuo.okdownload.UnifiedListenerManager

object ListenerManager {
    internal val manager = UnifiedListenerManager()
}
