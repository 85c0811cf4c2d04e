/*
 * Drives ApkManager and ApkManagerReceiver against Robolectric's package manager and installer
 * shadows. One listener appends "ok" on success and the error message on failure to a shared list,
 * so each test checks the order of outcomes with a single assertion. The first test runs an
 * install, then an uninstall whose result comes back as a status intent, then two calls refused
 * before any installer result. The second test feeds the receiver intents directly.
 */
package com.pelraren.util.apk

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.os.Looper
import com.pelraren.util.apk.receiver.ApkManagerReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApkManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Both listener callbacks share this list; JUnit makes a new test instance per test method, so
     * it starts empty each time.
     */
    private val results = mutableListOf<String?>()
    private val listener = object : ApkControlListener {
        override fun onSuccess(packageName: String?) { results += "ok" }
        override fun onError(packageName: String?, errorMsg: String?) { results += errorMsg }
    }

    // Install succeeds at commit, an uninstall fails through its status receiver, then refusals.
    @Test
    fun installAndUninstallReportThroughReceiver() {
        val apk = File(app.cacheDir, "a.apk").apply { writeText("apk") }
        ApkManager.install(app, apk.path, listener)
        // Idling the main looper lets the install report to the listener, so "ok" is first in the
        // list before the uninstall runs.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.old" })
        ApkManager.uninstall(app, "com.old", listener)
        // This replays the status receiver the shadow installer kept for com.old with a failure
        // intent, as the system would after a refused uninstall, and its message "refused" becomes
        // the listener's error.
        shadowOf(app.packageManager.packageInstaller).getLastUninstalledStatusReceiver("com.old").sendIntent(
            app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "refused"), null, null
        )
        shadowOf(Looper.getMainLooper()).idle()
        ApkManager.install(app, "", listener)
        // The package was never installed in the shadow, so the call is refused with "packageName
        // is not install".
        ApkManager.uninstall(app, "com.not.there", listener)
        assertEquals(listOf("ok", "refused", "path is empty", "packageName is not install"), results)
    }

    // A pending user action opens the installer's confirmation and waits; other failure codes report.
    @Test
    fun receiverConfirmsPendingAndReportsFailures() {
        val receiver = ApkManagerReceiver().apply { setListener(listener) }
        val confirm = Intent("confirm")
        // A pending user action only starts the confirmation intent as an activity; the final list
        // shows it adds no listener entry.
        receiver.onReceive(app, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirm))
        assertEquals("confirm", shadowOf(app).nextStartedActivity.action)
        receiver.onReceive(app, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_CONFLICT)
            .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "conflict"))
        receiver.onReceive(app, null)
        assertEquals(listOf("conflict", "intent is empty"), results)
    }
}
