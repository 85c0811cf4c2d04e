// Starts XTV Manager as the launcher of an Android TV would, with Robolectric as its host: the
// app-store stand-in serves the folder given as -Dstore=FOLDER on 127.0.0.1 and NetworkManager is
// pointed at it; -Ddevice=NAME names the device (ro.product.device). It prints the texts on the
// screen and writes a PNG screenshot of the main screen (-Dscreenshot=FILE, by default
// target/xtvmanager.png). Run: mvn test -Dtest=XtvLauncher -Dstore=FOLDER
package stubs

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valvolio.xtvmanager.network.NetworkManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemProperties
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class XtvLauncher {

    @Test
    fun launch() {
        val store = StoreServer(File(System.getProperty("store") ?: error("Name the store folder: -Dstore=FOLDER")))
        NetworkManager.BASE_URL = store.start()
        System.getProperty("device")?.let { ShadowSystemProperties.override("ro.product.device", it) }
        Host.prepare()
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName)
        val activity = Host.start(intent, 3000)
        val screen = activity.window.decorView
        println("---- ${activity.javaClass.simpleName} shows:")
        printTexts(screen)
        val png = File(System.getProperty("screenshot") ?: "target/xtvmanager.png")
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screenshot: ${png.absolutePath}")
        store.stop()
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
