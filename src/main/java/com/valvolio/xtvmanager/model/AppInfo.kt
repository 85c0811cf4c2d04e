/*
 * Describes one downloadable app; only state is mutable, starting as UNINSTALL.
 */
package com.valvolio.xtvmanager.model

data class AppInfo(
    val name:String,
    val package_name:String,
    val version_code:Int,
    val download_url:String,
    val icon:String,
    val apk_md5:String="",
    var state:AppState = AppState.UNINSTALL
)
