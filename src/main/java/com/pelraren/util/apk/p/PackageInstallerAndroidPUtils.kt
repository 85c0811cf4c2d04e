package com.pelraren.util.apk.p

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageInstaller
import android.os.Build
import com.pelraren.util.apk.ApkControlListener
import com.pelraren.util.apk.receiver.ApkManagerReceiver
import java.io.File

/**
 * Installs and uninstalls through PackageInstaller. Each call registers a new ApkManagerReceiver,
 * which passes the installer's result to the listener and unregisters itself.
 */
object PackageInstallerAndroidPUtils {

    fun install(context: Context, path: String, listener: ApkControlListener?) {
        val sessionId = writeSession(context, path)
        context.packageManager.packageInstaller.openSession(sessionId).use {
            it.commit(resultSender(context, sessionId, receiver(listener), ApkManagerReceiver.getIntentFilter()) {
                putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
            })
        }
    }

    fun uninstall(context: Context, packageName: String, listener: ApkControlListener?) {
        context.packageManager.packageInstaller.uninstall(
            packageName,
            resultSender(context, packageName.hashCode(), receiver(listener), ApkManagerReceiver.getIntentFilter()) {
                putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName)
            }
        )
    }

    private fun receiver(listener: ApkControlListener?) =
        ApkManagerReceiver().apply { setListener(listener) }

    /**
     * Creates a full-install session holding the apk at [path] and returns its id.
     */
    internal fun writeSession(context: Context, path: String): Int {
        val installer = context.packageManager.packageInstaller
        val sessionId = installer.createSession(
            PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        )
        val apk = File(path)
        installer.openSession(sessionId).use { session ->
            session.openWrite(apk.name, 0, apk.length()).use { out ->
                apk.inputStream().use { it.copyTo(out) }
                session.fsync(out)
            }
        }
        return sessionId
    }

    /**
     * Opens the installer's confirmation screen that a STATUS_PENDING_USER_ACTION [result] carries;
     * the final status comes in a later broadcast.
     */
    internal fun confirm(context: Context, result: Intent) {
        result.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.let {
            context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * Registers [receiver] with [filter] on the application context and returns an IntentSender
     * that broadcasts the result, with the filter's action, to it. [extras] name the operation, so
     * the result carries extras even when the installer adds none.
     */
    internal fun resultSender(
        context: Context,
        requestCode: Int,
        receiver: BroadcastReceiver,
        filter: IntentFilter,
        extras: Intent.() -> Unit = {}
    ): IntentSender {
        val appContext = context.applicationContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            appContext.registerReceiver(receiver, filter)
        }
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val intent = Intent(filter.getAction(0)).setPackage(appContext.packageName).apply(extras)
        return PendingIntent.getBroadcast(appContext, requestCode, intent, flags).intentSender
    }
}
