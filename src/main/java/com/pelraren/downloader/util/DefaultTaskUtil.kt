package com.pelraren.downloader.util

import com.liulishuo.okdownload.DownloadTask
import com.pelraren.downloader.DownloadConfig
import com.pelraren.downloader.TaskBean
import java.io.File

/**
 * Builds okdownload tasks. The task writes to "<name>.tmp"; DownloadTask strips the last
 * extension when done, leaving [finishedFile].
 */
object DefaultTaskUtil {
    private const val TEMP_EXTENSION = ".tmp"
    private const val PROGRESS_INTERVAL_MS = 200

    fun create(url: String): DownloadTask = create(TaskBean(url = url))

    fun create(taskBean: TaskBean): DownloadTask {
        val file = finishedFile(taskBean)
        return DownloadTask.Builder(taskBean.url, file.parentFile!!)
            .setFilename(file.name + TEMP_EXTENSION)
            .setMinIntervalMillisCallbackProcess(PROGRESS_INTERVAL_MS)
            // One connection: okdownload 1.0.7's split downloads of 1 MB and more can end in ERROR.
            .setConnectionCount(1)
            .build()
    }

    /**
     * The downloaded file: in taskBean.savePath or else DownloadConfig.defaultSavePath, named
     * taskBean.name or else the URL's last segment.
     */
    fun finishedFile(taskBean: TaskBean): File = File(
        taskBean.savePath.ifEmpty { DownloadConfig.defaultSavePath },
        taskBean.name.ifEmpty { taskBean.url.substringAfterLast('/') }
    )
}
