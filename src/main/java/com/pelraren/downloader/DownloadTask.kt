/*
 * Wraps one okdownload task and its TaskBean, runs it through the shared listener manager and
 * reports to a TaskListener. Both start methods first look for the final file, which is the
 * download file's name with its last extension removed (app.apk.tmp becomes app.apk). If that file
 * exists, they skip the download and go straight to autoInstall. Otherwise the task is enqueued,
 * and the inner DownloadListener turns okdownload callbacks into TaskListener calls. On completion
 * autoInstall renames the file to its final name, so getState treats that file as proof of
 * completion.
 */
package com.pelraren.downloader

import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.DownloadListener2
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import com.pelraren.downloader.state.EndState
import com.pelraren.downloader.state.Status
import com.pelraren.downloader.util.ApkUtils
import com.pelraren.downloader.util.DefaultTaskUtil
import com.pelraren.downloader.util.logd
import java.io.File

class DownloadTask {
    /**
     * Every TaskListener call receives this bean; the url constructor builds a fresh one.
     */
    private val taskBean: TaskBean
    private val taskBox: com.liulishuo.okdownload.DownloadTask

    constructor(url: String) {
        this.taskBean = TaskBean(url = url)
        this.taskBox = DefaultTaskUtil.create(url)
    }

    constructor(taskBean: TaskBean) {
        this.taskBean = taskBean
        this.taskBox = DefaultTaskUtil.create(taskBean)
    }

    fun cancel() {
        taskBox.cancel()
    }

    fun start(listener: TaskListener) {
        // When taskBox.file is null the existence check is skipped and the download proceeds. A
        // name without a dot maps to itself.
        taskBox.file?.apply {
            val fileEntity = File(parent, name.substringBeforeLast('.'))
            if (fileEntity.exists()) {
                logd(TAG, "file is EXISTS")
                // EXISTS is reported before autoInstall, so INSTALLING and an install result may
                // follow it.
                listener.taskEnd(taskBean, EndState.EXISTS,null)
                autoInstall(listener)
                return
            }
        }
        val downloadListener = DownloadListener(listener).apply { setAlwaysRecoverAssistModelIfNotSet(true) }
        // Registered before enqueueing, so listeners for this task id are dropped when it ends and
        // do not pile up over repeated starts.
        ListenerManager.manager.addAutoRemoveListenersWhenTaskEnd(taskBox.id)
        ListenerManager.manager.enqueueTaskWithUnifiedListener(taskBox, downloadListener)
    }

    fun start() {
        taskBox.file?.apply {
            val fileEntity = File(parent, name.substringBeforeLast('.'))
            if (fileEntity.exists()) {
                logd(TAG, "file is EXISTS")
                autoInstall(null)
                return
            }
        }
        ListenerManager.manager.addAutoRemoveListenersWhenTaskEnd(taskBox.id)
        // With no caller listener, this one only logs and auto-installs on COMPLETED.
        ListenerManager.manager.enqueueTaskWithUnifiedListener(taskBox, object : DownloadListener2() {
            override fun taskStart(task: com.liulishuo.okdownload.DownloadTask) {
                logd(TAG, "taskStart")
            }

            override fun taskEnd(
                task: com.liulishuo.okdownload.DownloadTask,
                cause: EndCause,
                realCause: Exception?
            ) {
                logd(TAG, "taskEnd ${cause.name}")
                if (cause == EndCause.COMPLETED) {
                    autoInstall(null)
                }
                realCause?.printStackTrace()
            }
        })
    }

    fun getState(): Status {
        // okdownload's COMPLETED and UNKNOWN are both settled by whether the renamed final file
        // exists.
        return when (StatusUtil.getStatus(taskBox)) {
            StatusUtil.Status.COMPLETED, StatusUtil.Status.UNKNOWN -> {
                taskBox.file?.run {
                    val fileEntity = File(parent, name.substringBeforeLast('.'))
                    if (fileEntity.exists()) {
                        Status.COMPLETED
                    } else {
                        Status.UNKNOWN
                    }
                } ?: Status.UNKNOWN
            }
            // IDLE is reported as CANCEL.
            StatusUtil.Status.IDLE -> Status.CANCEL
            StatusUtil.Status.PENDING -> Status.PENDING
            StatusUtil.Status.RUNNING -> Status.RUNNING
            else -> Status.UNKNOWN
        }
    }

    fun attachListener(listener: TaskListener) {
        // Adds this listener beside any already attached to this task id.
        ListenerManager.manager.attachListener(taskBox, DownloadListener(listener))
    }

    fun replaceListener(listener: TaskListener) {
        // Drops every listener for this task id first, so only the new one receives callbacks.
        ListenerManager.manager.detachListener(taskBox.id)
        ListenerManager.manager.attachListener(taskBox, DownloadListener(listener))
    }

    /**
     * Adapts okdownload's Listener1 callbacks to the caller's TaskListener, always passing the
     * outer taskBean.
     */
    private inner class DownloadListener(val listener: TaskListener) : DownloadListener1() {

        override fun taskStart(
            task: com.liulishuo.okdownload.DownloadTask,
            model: Listener1Assist.Listener1Model
        ) {
            listener.taskStart(taskBean)
        }

        override fun taskEnd(
            task: com.liulishuo.okdownload.DownloadTask,
            cause: EndCause,
            realCause: Exception?,
            model: Listener1Assist.Listener1Model
        ) {
            // Any cause other than the four listed is reported as PRE_ALLOCATE_FAILED. COMPLETED
            // goes out before autoInstall runs, so INSTALLING and an install result come after it.
            listener.taskEnd(
                taskBean, when (cause) {
                    EndCause.COMPLETED -> EndState.COMPLETED
                    EndCause.ERROR -> EndState.ERROR
                    EndCause.CANCELED -> EndState.CANCELED
                    EndCause.SAME_TASK_BUSY -> EndState.SAME_TASK_BUSY
                    else -> EndState.PRE_ALLOCATE_FAILED
                }, realCause
            )
            if (cause == EndCause.COMPLETED) {
                autoInstall(listener)
            }
        }

        override fun connected(
            task: com.liulishuo.okdownload.DownloadTask,
            blockCount: Int,
            currentOffset: Long,
            totalLength: Long
        ) {
        }

        override fun progress(
            task: com.liulishuo.okdownload.DownloadTask,
            currentOffset: Long,
            totalLength: Long
        ) {
            // The percent is truncated: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99. A
            // total length of 0 gives 0.
            listener.progress(taskBean, ((if (totalLength == 0L) 0.0 else currentOffset * 1.0 / totalLength) * 100).toInt())
        }

        override fun retry(task: com.liulishuo.okdownload.DownloadTask, cause: ResumeFailedCause) {
            logd(TAG, "retry ${cause.name}")
        }

    }

    /**
     * 自动安装
     */
    private fun autoInstall(listener: TaskListener?) {
        // The rename runs on every call, even when installing is off. Installing needs both
        // DownloadConfig.autoInstall and ApkUtils.determinesApk(taskBean). From the no-argument
        // start() the listener is null, so results are only logged.
        taskBox.file?.apply {
            renameTo(File(parent, name.substringBeforeLast('.')))
            if (DownloadConfig.autoInstall && ApkUtils.determinesApk(taskBean)) {
                listener?.taskEnd(taskBean, EndState.INSTALLING, null)
                // INSTALLED or INSTALL_FAILED follows INSTALLING through this callback, and an
                // error message is wrapped in an Exception.
                ApkUtils.installApk(taskBean, object : ApkUtils.IApkStateListener {
                    override fun onSuccess(packageName: String, returnCode: Int) {
                        listener?.taskEnd(taskBean, EndState.INSTALLED, null)
                        logd(TAG, "installApk onSuccess packageName:$packageName returnCode:$returnCode")
                    }

                    override fun onError(packageName: String, returnCode: Int, errorMsg: String) {
                        listener?.taskEnd(taskBean, EndState.INSTALL_FAILED, Exception(errorMsg))
                        logd(TAG, "installApk onError packageName:$packageName returnCode:$returnCode errorMsg:$errorMsg")
                    }

                })
            }
        }
    }

    companion object {
        private const val TAG = "DownloadTask"
    }
}
