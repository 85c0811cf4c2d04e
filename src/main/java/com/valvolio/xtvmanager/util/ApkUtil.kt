/*
 * Reads installed-package data from the package manager, using XTVApp.instance() for its context.
 * getAppList builds an entry for each launchable, non-system package: its label, icon, a resource
 * URI for its banner or icon, and a program id from ChannelDataUtil. The checkAppState overloads
 * compare each AppInfo's version_code with the installed versionCode and write the result into
 * that AppInfo's state.
 */
package com.valvolio.xtvmanager.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri

import com.pelraren.downloader.util.logd
import com.valvolio.xtvmanager.XTVApp
import com.valvolio.xtvmanager.model.ApkPackageInfo
import com.valvolio.xtvmanager.model.AppInfo
import com.valvolio.xtvmanager.model.AppState

object ApkUtil {

    /**
     * Returns this app's own PackageInfo, or null when the lookup throws.
     */
    fun getPackageInfo(context: Context): PackageInfo? {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packageInfo
    }

    fun getAppList(): List<ApkPackageInfo> {
        val appPackages = ArrayList<ApkPackageInfo>()
        val pm = XTVApp.instance().packageManager

        // 过滤出满足条件的包
        val filter: (pi: PackageInfo) -> Boolean =
            { (it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) <= 0
                    && it.packageName != XTVApp.instance().packageName
                    && (pm.getLaunchIntentForPackage(it.packageName) != null
                    || pm.getLeanbackLaunchIntentForPackage(it.packageName) != null)
            }

        // Keeps a package only if FLAG_SYSTEM is clear, it is not this app, and it has a normal or
        // a leanback launch intent.
        pm.getInstalledPackages(0).filter(filter).forEach {

            var isTvIcon = false
            val icon = if (it.applicationInfo.banner == 0) {
                it.applicationInfo.icon
            } else {
                isTvIcon = true
                it.applicationInfo.banner
            }
            logd("wtf", icon.toString())
            // programId is -1 when no preview program id has been stored for the package.
            appPackages.add(
                ApkPackageInfo(
                    appName = it.applicationInfo.loadLabel(pm).toString(),
                    pkgName = it.packageName,
                    appIcon = it.applicationInfo.loadIcon(pm),
                    appIconUri = Uri.parse("android.resource://${it.packageName}/$icon"),
                    bannerFlag = isTvIcon,
                    programId = ChannelDataUtil.getProgramId(XTVApp.instance(), it.packageName)
                )
            )
        }
        return appPackages
    }


    /**
     * Shares one PackageManager across all apps and changes each AppInfo in place.
     */
    fun checkAppState(appList: List<AppInfo>) {
        val pkgManager = XTVApp.instance().packageManager
        for (app in appList) {
            checkAppState(pkgManager, app)
        }
    }

    fun checkAppState(
        pkgManager: PackageManager = XTVApp.instance().packageManager,
        app: AppInfo
    ) {
        try {
            logd("checkAppState", app.package_name)
            // Throws NameNotFoundException when the package is not installed, and the catch below
            // marks it UNINSTALL.
            val version = pkgManager.getPackageInfo(app.package_name, 0).versionCode
            // A listed version_code above the installed one, e.g. 12 against 10, gives
            // NEED_UPDATE. An equal or lower code gives INSTALLED.
            app.state = if (app.version_code > version) {
                AppState.NEED_UPDATE
            } else {
                AppState.INSTALLED
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            logd("checkAppState", "error: ${app.state}")
            app.state = AppState.UNINSTALL
        }
    }


}
