package com.pelraren.downloader.util

import android.content.pm.PackageInstaller
import com.pelraren.downloader.TaskBean
import com.pelraren.networklib.ContextManager
import com.pelraren.util.apk.ApkControlListener
import com.pelraren.util.apk.ApkManager

object ApkUtils {
    private const val APK_MIME_TYPE = "application/vnd.android.package-archive"

    /**
     * True when the task's mime type, name or URL says it is an apk.
     */
    fun determinesApk(taskBean: TaskBean): Boolean =
        taskBean.mimeType == APK_MIME_TYPE ||
                taskBean.name.endsWith(".apk", true) ||
                taskBean.url.endsWith(".apk", true)

    /**
     * Installs the finished file through ApkManager. ApkControlListener carries no code, so
     * PackageInstaller.STATUS_SUCCESS or STATUS_FAILURE is passed on as returnCode.
     */
    fun installApk(taskBean: TaskBean, listener: IApkStateListener) {
        val path = DefaultTaskUtil.finishedFile(taskBean).path
        ApkManager.install(ContextManager.getContext()!!, path, object : ApkControlListener {
            override fun onSuccess(packageName: String?) {
                listener.onSuccess(packageName ?: taskBean.packageName, PackageInstaller.STATUS_SUCCESS)
            }

            override fun onError(packageName: String?, errorMsg: String?) {
                listener.onError(packageName ?: taskBean.packageName, PackageInstaller.STATUS_FAILURE, errorMsg ?: "")
            }
        })
    }

    interface IApkStateListener {
        fun onSuccess(packageName: String, returnCode: Int)
        fun onError(packageName: String, returnCode: Int, errorMsg: String)
    }
}
