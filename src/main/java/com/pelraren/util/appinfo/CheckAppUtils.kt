/*
 * Checks whether a package is installed by asking PackageManager for its info and taking
 * NameNotFoundException as not installed.
 */
package com.pelraren.util.appinfo

import android.content.Context
import android.content.pm.PackageManager

object CheckAppUtils {

    /**
     * True when [packageName] is installed.
     */
    fun isExist(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
