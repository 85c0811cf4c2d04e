/*
 * Installs or uninstalls an APK through one of three back ends chosen from the running SDK level:
 * PackageInstallerAndroidPUtils from API 28, ApplicationManager on API 26 and 27, and
 * AdbShellInstallUtil below that. Every path reports through the optional ApkControlListener. Bad
 * input, or any Throwable thrown while starting the operation, becomes an onError call instead of
 * propagating. On the API 26–27 path, the listener is called from ApplicationManager's callback,
 * which maps status 1 to onSuccess and any other status to onError with text from
 * getInstallFailedMsg.
 */
package com.pelraren.util.apk

import android.content.Context
import android.os.Build
import com.pelraren.util.apk.p.PackageInstallerAndroidPUtils
import com.pelraren.util.apk.shell.AdbShellInstallUtil
import com.pelraren.util.appinfo.CheckAppUtils
import com.pelraren.xutil.xlib.ApplicationManager

object ApkManager {

    /**
     *安装APK
     * @param context
     * @param path APK路径
     */
    @JvmOverloads
    fun install(context: Context, path: String?, listener: ApkControlListener? = null) {
        // Java callers can omit the listener because of @JvmOverloads; without a listener, an
        // empty path returns silently and exceptions are only printed.
        try {
            // Null and "" both count as empty, and the package name passed back is null because
            // none is known before an install.
            if (path.isNullOrEmpty()) {
                listener?.onError(null, "path is empty")
                return
            }
            // The levels are tested from newest to oldest, so each device takes exactly one
            // branch; for example, SDK 27 fails the first test and uses ApplicationManager.
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInstallerAndroidPUtils.install(context, path, listener)
            } else if (Build.VERSION.SDK_INT >= 26) {
                ApplicationManager(context).installPackage(
                    path,
                    object : ApplicationManager.OnInstalledPackaged {
                        override fun packageInstalled(packageName: String?, status: Int) {
                            // ApplicationManager 回调中 1 表示成功
                            if (status == 1) {
                                listener?.onSuccess(packageName)
                            } else {
                                listener?.onError(packageName, ApplicationManager.getInstallFailedMsg(status))
                            }
                        }

                    })
            } else {
                AdbShellInstallUtil.install(path, listener)
            }
        } catch (e: Throwable) {
            // Catching Throwable rather than Exception also turns Errors, not only Exceptions,
            // into an onError call.
            e.printStackTrace()
            listener?.onError(null, "error:${e.message}")
        }
    }

    /**
     *卸载APK
     * @param context
     * @param packageName 包名
     */
    @JvmOverloads
    fun uninstall(context: Context, packageName: String?, listener: ApkControlListener? = null) {
        try {
            // Checked before the installed test, so CheckAppUtils.isExist is never called with a
            // null or empty name.
            if (packageName.isNullOrEmpty()) {
                listener?.onError(packageName, "packageName is empty")
                return
            }
            // A package that is not present is reported as an error here and never reaches a back
            // end.
            if (!CheckAppUtils.isExist(context, packageName)) {
                listener?.onError(packageName, "packageName is not install")
                return
            }
            if (Build.VERSION.SDK_INT >= 28) {

                PackageInstallerAndroidPUtils.uninstall(context, packageName, listener)
            } else if (Build.VERSION.SDK_INT >= 26) {
                ApplicationManager(context).deletePackage(
                    packageName,
                    object : ApplicationManager.OnDeletedPackaged {
                        override fun packageDeleted(packageName: String?, status: Int) {
                            // ApplicationManager 回调中 1 表示成功
                            if (status == 1) {
                                listener?.onSuccess(packageName)
                            } else {
                                listener?.onError(packageName, ApplicationManager.getInstallFailedMsg(status))
                            }
                        }

                    })
            } else {
                AdbShellInstallUtil.unInstall(packageName, listener)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            // Unlike in install, the package name is known here, so it is passed back with the
            // error.
            listener?.onError(packageName, "error:${e.message}")
        }
    }


}
