/*
 * Passes on ApkUtil.getAppList()'s installed apps as ApkPackageInfo items, with no caching in this
 * class.
 */
package com.valvolio.xtvmanager.viewmodel

import com.valvolio.xtvmanager.base.BaseViewModel
import com.valvolio.xtvmanager.model.ApkPackageInfo
import com.valvolio.xtvmanager.util.ApkUtil

class ChannelViewModel : BaseViewModel() {

    fun getInstalledAppList(): List<ApkPackageInfo> = ApkUtil.getAppList()
}
