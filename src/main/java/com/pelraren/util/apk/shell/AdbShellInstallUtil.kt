package com.pelraren.util.apk.shell

import com.pelraren.util.apk.ApkControlListener

/**
 * Installs and uninstalls through the `pm` shell command; "Success" in its output is success,
 * otherwise the command's error text goes to onError.
 */
object AdbShellInstallUtil {

    fun install(path: String, listener: ApkControlListener?) {
        exec(arrayOf("pm", "install", "-r", path), null, listener)
    }

    fun unInstall(packageName: String, listener: ApkControlListener?) {
        exec(arrayOf("pm", "uninstall", packageName), packageName, listener)
    }

    private fun exec(command: Array<String>, packageName: String?, listener: ApkControlListener?) {
        val process = Runtime.getRuntime().exec(command)
        val output = process.inputStream.bufferedReader().use { it.readText() }
        val error = process.errorStream.bufferedReader().use { it.readText() }
        process.waitFor()
        if (output.contains("Success")) {
            listener?.onSuccess(packageName)
        } else {
            listener?.onError(packageName, error.ifEmpty { output })
        }
    }
}
