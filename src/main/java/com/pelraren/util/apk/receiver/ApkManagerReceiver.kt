/*
 * Receives the result broadcast of a package install or uninstall and maps the PackageInstaller
 * status extras to ApkControlListener calls. On API 21+ it can also hand a pending user action to
 * PackageInstallerAndroidPUtils.confirm. setListener must be called before the broadcast arrives;
 * otherwise results are dropped without notice.
 */
package com.pelraren.util.apk.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.os.Build
import android.util.Log
import com.pelraren.util.apk.ApkControlListener
import com.pelraren.util.apk.p.PackageInstallerAndroidPUtils

/**
 * Handles one operation's final result and then unregisters itself, so each operation needs a new
 * instance registered with getIntentFilter().
 */
class ApkManagerReceiver : BroadcastReceiver() {
    private var listener: ApkControlListener? = null

    fun setListener(listener: ApkControlListener?) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            listener?.onError(null, "intent is empty")
            return
        }
        // Below API 21 no listener method is called, but the receiver is still unregistered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // status is Int? and is null when the intent has no extras; null matches neither case,
            // so it falls to the else branch and is reported as an error.
            val status = intent.extras?.getInt(PackageInstaller.EXTRA_STATUS)
            val packageName = intent.extras?.getString(PackageInstaller.EXTRA_PACKAGE_NAME)
            when (status) {
                PackageInstaller.STATUS_SUCCESS -> {
                    Log.e(TAG, "Apk安装或卸载.Success:$packageName")
                    listener?.onSuccess(packageName)
                }
                // Returns before unregistering, so this same instance stays registered and
                // receives the final success or failure broadcast after the user answers the
                // prompt.
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                    context?.let { PackageInstallerAndroidPUtils.confirm(it, intent) }
                    return
                }
                else -> {
                    Log.e(TAG, "Apk安装或卸载.Error:$packageName")
                    val errorMsg =
                        intent.extras?.getString(PackageInstaller.EXTRA_STATUS_MESSAGE)
                    listener?.onError(packageName, errorMsg)
                }
            }
        }
        // 安装完成后，取消广播
        try {
            // unregisterReceiver throws if this instance is not registered on that context, for
            // example on a second delivery; the catch keeps onReceive from crashing.
            context?.unregisterReceiver(this)
            Log.e(TAG, "解除动态注册广播成功")
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e(TAG, "解除动态注册广播失败")
        }
    }

    companion object {

        @JvmStatic
        fun getIntentFilter(): IntentFilter {
            val intentFilter = IntentFilter()
            // Only broadcasts whose action equals ACTION pass this filter.
            intentFilter.addAction(ACTION)
            return intentFilter
        }

        const val ACTION = "ApkControl"
        private const val TAG = "ApkManagerReceiver"
    }

}
