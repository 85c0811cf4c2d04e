package com.pelraren.downloader

import android.os.Environment
import java.io.File

object DownloadConfig {
    /**
     * Install an apk through ApkUtils when its download finishes. Off: the app installs through
     * its own intent.
     */
    var autoInstall = false

    /**
     * Folder on external storage where tasks without a savePath are saved; made when missing.
     */
    val defaultSavePath: String
        get() = File(Environment.getExternalStorageDirectory(), "XTVManager/download").apply {
            if (!exists()) mkdirs()
        }.path
}
