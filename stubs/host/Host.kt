// Does the part of an Android TV device that Robolectric, this project's host for the app, leaves
// out: the TV system's provider and input service, the content providers that the manifest
// declares, and free storage where the downloads go. The launcher and the tests call it before
// they start an activity.
package stubs

import android.app.Activity
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.media.tv.ITvInputManager
import android.content.pm.PackageManager
import androidx.core.content.FileProvider
import com.pelraren.downloader.DownloadConfig
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers
import java.io.File

object Host {

    /**
     * Registers the TV provider stand-in and a plain TV input service (it takes
     * requestChannelBrowsable and does nothing), creates the manifest's providers, gives free
     * storage. FileProvider keeps its roots statically, and each test has its own storage folder,
     * so they are read anew.
     */
    fun prepare(): TvProviderStub {
        val tvProvider = TvProviderStub.register()
        ShadowServiceManager.addBinderService(
            Context.TV_INPUT_SERVICE, ITvInputManager::class.java,
            ReflectionHelpers.createDeepProxy(ITvInputManager::class.java)
        )
        val app: Context = RuntimeEnvironment.getApplication()
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
        }
        ShadowStatFs.registerStats(File(DownloadConfig.defaultSavePath), 262144, 131072, 131072)
        return tvProvider
    }

    /**
     * Starts the activity that [intent] resolves to through the manifest, as the system would, and
     * lets it settle for [settleMillis].
     */
    fun start(intent: Intent, settleMillis: Long = 1500): Activity {
        val info = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo
        intent.setClassName(info.packageName, info.name)
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup().get()
        settle(settleMillis)
        return activity
    }

    /** Runs the main looper until the app's background work has had [millis] to come back. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        do {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        ShadowLooper.idleMainLooper()
    }
}
