// Does the part of an Android TV device that Robolectric, this project's host for the app, leaves
// out: the TV system's provider and input service, the content providers that the manifest
// declares, and free storage where the downloads go. The launcher and the tests call it before
// they start an activity.
package stubs

import android.content.ContentProvider
import android.content.Context
import android.media.tv.ITvInputManager
import android.content.pm.PackageManager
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
     * storage.
     */
    fun prepare(): TvProviderStub {
        val tvProvider = TvProviderStub.register()
        ShadowServiceManager.addBinderService(
            Context.TV_INPUT_SERVICE, ITvInputManager::class.java,
            ReflectionHelpers.createDeepProxy(ITvInputManager::class.java)
        )
        val app: Context = RuntimeEnvironment.getApplication()
        for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
        }
        ShadowStatFs.registerStats(File(DownloadConfig.defaultSavePath), 262144, 131072, 131072)
        return tvProvider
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
