/*
 * Holds one package's app name, package name and icon, plus an optional icon URI, a banner flag
 * and a mutable program id.
 */
package com.valvolio.xtvmanager.model

import android.graphics.drawable.Drawable
import android.net.Uri

data class ApkPackageInfo(
    val appName: String,
    val pkgName: String,
    val appIcon: Drawable,
    val appIconUri: Uri = Uri.EMPTY,
    val bannerFlag: Boolean = true,
    var programId: Long = -1L
)
