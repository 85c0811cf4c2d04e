package com.valvolio.xtvmanager.util

import java.io.File
import java.security.MessageDigest

object MD5Utils {

    /**
     * The MD5 of the file's bytes as 32 lowercase hex digits, the form of the store's apk_md5.
     */
    fun getFileMD5String(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read != -1) {
                digest.update(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
