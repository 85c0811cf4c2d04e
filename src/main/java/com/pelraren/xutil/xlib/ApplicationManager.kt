/*
 * Drives package install and uninstall through PackageInstaller and reports each result to the
 * caller's observer as one int. installPackage copies the apk into a new session through
 * PackageInstallerAndroidPUtils and commits it, while deletePackage asks the installer to
 * uninstall by name. Both hand the installer an IntentSender from resultSender, whose own receiver
 * opens the confirmation screen when the user must act, and otherwise unregisters and passes on 1
 * or a failure code. getInstallFailedMsg turns such a code into readable names.
 */
package com.pelraren.xutil.xlib

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageInstaller
import com.pelraren.util.apk.p.PackageInstallerAndroidPUtils

/**
 * Installs and deletes packages on API 26 and 27 through a PackageInstaller session. Results carry
 * PackageManager's codes: 1 (INSTALL_SUCCEEDED / DELETE_SUCCEEDED) or an INSTALL_FAILED_* /
 * DELETE_FAILED_* number.
 */
class ApplicationManager(private val context: Context) {

    /**
     * Gets the package name from the result, which may be null when the result carries none, and 1
     * or a negative failure code.
     */
    interface OnInstalledPackaged {
        fun packageInstalled(packageName: String?, status: Int)
    }

    /**
     * The name passed on falls back to the one deletePackage was given when the result has none.
     */
    interface OnDeletedPackaged {
        fun packageDeleted(packageName: String?, status: Int)
    }

    /**
     * The session id is also the PendingIntent request code. The session is closed right after
     * commit, and the outcome arrives later through the registered receiver.
     */
    fun installPackage(path: String, observer: OnInstalledPackaged) {
        val sessionId = PackageInstallerAndroidPUtils.writeSession(context, path)
        context.packageManager.packageInstaller.openSession(sessionId).use {
            // -110 is the code reported when a failed result carries no legacy status.
            it.commit(resultSender(sessionId, INSTALL_FAILED_INTERNAL_ERROR) { packageName, status ->
                observer.packageInstalled(packageName, status)
            })
        }
    }

    fun deletePackage(packageName: String, observer: OnDeletedPackaged) {
        // packageName.hashCode() is the request code, so repeated deletes of one package reuse a
        // single PendingIntent, which FLAG_UPDATE_CURRENT refreshes.
        context.packageManager.packageInstaller.uninstall(
            packageName,
            resultSender(packageName.hashCode(), DELETE_FAILED_INTERNAL_ERROR) { name, status ->
                observer.packageDeleted(name ?: packageName, status)
            })
    }

    /**
     * An IntentSender whose result reaches [onResult] once, as 1 on success, else the session's
     * legacy status ([failedCode] when it has none).
     */
    private fun resultSender(requestCode: Int, failedCode: Int, onResult: (String?, Int) -> Unit): IntentSender {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context, intent: Intent) {
                // A result without a status is read as STATUS_FAILURE and so takes the failure
                // path.
                val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                // A pending user action is not a result: as in ApkManagerReceiver, the user confirms
                // first and the result follows.
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    PackageInstallerAndroidPUtils.confirm(receiverContext, intent)
                    return
                }
                // Only a final result unregisters the receiver, so each receiver passes on one
                // result. A pending user action leaves it listening for the broadcast that follows
                // confirmation.
                receiverContext.unregisterReceiver(this)
                // Example: STATUS_SUCCESS gives 1, and a failure carrying legacy -25 gives -25
                // (INSTALL_FAILED_VERSION_DOWNGRADE). A failure with no legacy status gives -110
                // for an install or -1 for a delete.
                val code = if (status == PackageInstaller.STATUS_SUCCESS) 1
                else intent.getIntExtra(EXTRA_LEGACY_STATUS, failedCode)
                onResult(intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME), code)
            }
        }
        // The receiver is registered here, before commit or uninstall is called, so it is already
        // listening when the result is broadcast.
        return PackageInstallerAndroidPUtils.resultSender(context, requestCode, receiver, IntentFilter(ACTION))
    }

    companion object {
        /**
         * Action of the result broadcast, which resultSender also limits to this app's package.
         */
        private const val ACTION = "com.pelraren.xutil.xlib.ApplicationManager.RESULT"
        /** PackageInstaller.EXTRA_LEGACY_STATUS (hidden): the PackageManager code of the result. */
        private const val EXTRA_LEGACY_STATUS = "android.content.pm.extra.LEGACY_STATUS"
        /**
         * These two failure codes match the internal-error entries of INSTALL_FAILED and
         * DELETE_FAILED, so getInstallFailedMsg names them.
         */
        private const val INSTALL_FAILED_INTERNAL_ERROR = -110
        private const val DELETE_FAILED_INTERNAL_ERROR = -1

        /**
         * Maps negative install codes to their names. -114 has no entry in either map, so it
         * prints as "UNKNOWN (-114)".
         */
        private val INSTALL_FAILED = mapOf(
            -1 to "INSTALL_FAILED_ALREADY_EXISTS",
            -2 to "INSTALL_FAILED_INVALID_APK",
            -3 to "INSTALL_FAILED_INVALID_URI",
            -4 to "INSTALL_FAILED_INSUFFICIENT_STORAGE",
            -5 to "INSTALL_FAILED_DUPLICATE_PACKAGE",
            -6 to "INSTALL_FAILED_NO_SHARED_USER",
            -7 to "INSTALL_FAILED_UPDATE_INCOMPATIBLE",
            -8 to "INSTALL_FAILED_SHARED_USER_INCOMPATIBLE",
            -9 to "INSTALL_FAILED_MISSING_SHARED_LIBRARY",
            -10 to "INSTALL_FAILED_REPLACE_COULDNT_DELETE",
            -11 to "INSTALL_FAILED_DEXOPT",
            -12 to "INSTALL_FAILED_OLDER_SDK",
            -13 to "INSTALL_FAILED_CONFLICTING_PROVIDER",
            -14 to "INSTALL_FAILED_NEWER_SDK",
            -15 to "INSTALL_FAILED_TEST_ONLY",
            -16 to "INSTALL_FAILED_CPU_ABI_INCOMPATIBLE",
            -17 to "INSTALL_FAILED_MISSING_FEATURE",
            -18 to "INSTALL_FAILED_CONTAINER_ERROR",
            -19 to "INSTALL_FAILED_INVALID_INSTALL_LOCATION",
            -20 to "INSTALL_FAILED_MEDIA_UNAVAILABLE",
            -21 to "INSTALL_FAILED_VERIFICATION_TIMEOUT",
            -22 to "INSTALL_FAILED_VERIFICATION_FAILURE",
            -23 to "INSTALL_FAILED_PACKAGE_CHANGED",
            -24 to "INSTALL_FAILED_UID_CHANGED",
            -25 to "INSTALL_FAILED_VERSION_DOWNGRADE",
            -100 to "INSTALL_PARSE_FAILED_NOT_APK",
            -101 to "INSTALL_PARSE_FAILED_BAD_MANIFEST",
            -102 to "INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION",
            -103 to "INSTALL_PARSE_FAILED_NO_CERTIFICATES",
            -104 to "INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES",
            -105 to "INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING",
            -106 to "INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME",
            -107 to "INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID",
            -108 to "INSTALL_PARSE_FAILED_MANIFEST_MALFORMED",
            -109 to "INSTALL_PARSE_FAILED_MANIFEST_EMPTY",
            -110 to "INSTALL_FAILED_INTERNAL_ERROR",
            -111 to "INSTALL_FAILED_USER_RESTRICTED",
            -112 to "INSTALL_FAILED_DUPLICATE_PERMISSION",
            -113 to "INSTALL_FAILED_NO_MATCHING_ABIS",
            -115 to "INSTALL_FAILED_ABORTED"
        )

        private val DELETE_FAILED = mapOf(
            -1 to "DELETE_FAILED_INTERNAL_ERROR",
            -2 to "DELETE_FAILED_DEVICE_POLICY_MANAGER",
            -3 to "DELETE_FAILED_USER_RESTRICTED",
            -4 to "DELETE_FAILED_OWNER_BLOCKED",
            -5 to "DELETE_FAILED_ABORTED",
            -6 to "DELETE_FAILED_USED_SHARED_LIBRARY"
        )

        /**
         * Names a failure status. Install and delete codes share numbers, so both names are given
         * where both exist, e.g. "INSTALL_FAILED_ALREADY_EXISTS / DELETE_FAILED_INTERNAL_ERROR (-1)".
         */
        @JvmStatic
        fun getInstallFailedMsg(status: Int): String {
            // Examples: -110 gives "INSTALL_FAILED_INTERNAL_ERROR (-110)", -6 gives
            // "INSTALL_FAILED_NO_SHARED_USER / DELETE_FAILED_USED_SHARED_LIBRARY (-6)", and 1
            // gives "UNKNOWN (1)".
            val names = listOfNotNull(INSTALL_FAILED[status], DELETE_FAILED[status])
            return "${names.ifEmpty { listOf("UNKNOWN") }.joinToString(" / ")} ($status)"
        }
    }
}
