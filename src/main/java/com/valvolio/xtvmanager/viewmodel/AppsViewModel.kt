/*
 * Loads the app list into a LiveData and marks apps whose APK file is already downloaded. A
 * successful result goes through checkApkFile before it is emitted; a failure is posted to the
 * inherited exception LiveData and nothing is emitted.
 */
package com.valvolio.xtvmanager.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.pelraren.downloader.DownloadConfig
import com.pelraren.networklib.coroutine.XResult
import com.valvolio.xtvmanager.base.BaseViewModel
import com.valvolio.xtvmanager.model.AppInfo
import com.valvolio.xtvmanager.model.AppState
import com.valvolio.xtvmanager.network.HttpResult
import com.valvolio.xtvmanager.repository.AppsRepository
import com.valvolio.xtvmanager.util.ApkUtil
import java.io.File

class AppsViewModel : BaseViewModel() {
    private val repository = AppsRepository()
    /**
     * 获取应用列表数据
     */
    val appListData = liveData {
        val result = repository.getAppList()
        if (result is XResult.Success) {
            val list = checkApkFile(result.data.data)
            emit(list)
        } else if (result is XResult.Error) {
            exception.postValue(result.throwable)
        }
    }

    /**
     * 检测 apk 文件存不存在，从而更新 state 状态
     */
    fun checkApkFile(appList: List<AppInfo>?): List<AppInfo>? {
        appList?.apply {
            ApkUtil.checkAppState(this)
            for (info in this) {
                // The file name is the text after the last slash, so ".../tv.apk" gives "tv.apk";
                // a URL with no slash uses the whole string.
                val name = info.download_url.substringAfterLast('/')
                val file = File("${DownloadConfig.defaultSavePath}/$name")
                if (!file.exists() || file.isDirectory) {
                    continue
                }
                // This runs after ApkUtil.checkAppState so that a file on disk can upgrade the
                // state it set; other states stay unchanged.
                when (info.state) {
                    AppState.NEED_UPDATE -> info.state = AppState.UPDATE_DOWNLOADED
                    AppState.UNINSTALL -> info.state = AppState.DOWNLOADED
                    else -> {}
                }
            }
            return this
        }
        return null
    }
}
