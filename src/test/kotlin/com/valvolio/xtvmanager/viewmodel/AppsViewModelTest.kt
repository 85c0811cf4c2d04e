/*
 * Calls AppsViewModel.checkApkFile directly on three AppInfo entries to check how a saved apk file
 * changes each entry's state.
 */
package com.valvolio.xtvmanager.viewmodel

import com.pelraren.downloader.DownloadConfig
import com.valvolio.xtvmanager.AppCase
import com.valvolio.xtvmanager.model.AppInfo
import com.valvolio.xtvmanager.model.AppState.*
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class AppsViewModelTest : AppCase() {
    @Test
    fun checkApkFilePromotesOnlyWhenAFileIsThere() {
        install("u", 1)
        install("i", 1)
        listOf("u", "i").forEach { File(DownloadConfig.defaultSavePath, "$it.apk").writeText(it) }
        // d.apk is a directory, so d stays UNINSTALL; u, offered at 2 over installed 1 with a file
        // present, becomes UPDATE_DOWNLOADED, and i stays INSTALLED.
        File(DownloadConfig.defaultSavePath, "d.apk").mkdir()
        val apps = listOf("u" to 2, "i" to 1, "d" to 1).map { (p, v) -> AppInfo(p, p, v, "http://h/f/$p.apk", "") }
        assertEquals(listOf(UPDATE_DOWNLOADED, INSTALLED, UNINSTALL), AppsViewModel().checkApkFile(apps)!!.map { it.state })
    }
}
