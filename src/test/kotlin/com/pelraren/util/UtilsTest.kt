/*
 * Robolectric tests of the util helpers: ProductUtils reading system properties with defaults,
 * SafeExc sending Exceptions and Errors to different handlers, and DeviceUtils reading
 * connectivity and memory through shadowed system services.
 */
package com.pelraren.util

import android.app.ActivityManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import com.pelraren.util.device.DeviceUtils
import com.pelraren.util.product.ProductUtils
import com.pelraren.util.safe.SafeExc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun productUtilsProps() {
        // An empty key and an unset key both fall back to the given default.
        assertEquals("d", ProductUtils.getProp("", "d"))
        assertEquals("d", ProductUtils.getProp("pelraren.unset", "d"))
        assertEquals(Build.PRODUCT, ProductUtils.getProductName())
        // With both properties set, pelraren.product.name wins over ro.pelraren.product.name; with
        // neither set, as just above, Build.PRODUCT is returned.
        ShadowSystemProperties.override("ro.pelraren.product.name", "B")
        ShadowSystemProperties.override("pelraren.product.name", "A")
        assertEquals("A", ProductUtils.getProductName())
        // A non-numeric value gives 0, and a numeric one gives its Int value.
        ShadowSystemProperties.override("pelraren.api.version", "x")
        assertEquals(0, ProductUtils.getPelrarenApiVersion())
        ShadowSystemProperties.override("pelraren.api.version", "7")
        assertEquals(7, ProductUtils.getPelrarenApiVersion())
    }

    @Test
    fun safeExcRoutesFailures() {
        // funcWithReturn returns the fallback for an Error as well as for an Exception. func sends
        // an Exception to its second argument and an Error to its third.
        assertEquals(5, SafeExc.funcWithReturn({ throw IllegalStateException() }, 5))
        assertEquals(5, SafeExc.funcWithReturn({ throw AssertionError() }, 5))
        val seen = mutableListOf<String>()
        for (t in listOf(IllegalStateException(), AssertionError())) {
            SafeExc.func({ throw t }, { seen += "exception" }, { seen += "throwable" })
        }
        assertEquals(listOf("exception", "throwable"), seen)
    }

    @Test
    fun deviceNetworkAndMemory() {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val state = NetworkInfo.DetailedState.CONNECTED
        // The last newInstance argument is isConnected: true makes the network available, false
        // does not, and no active network also reads as unavailable.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, true))
        assertTrue(DeviceUtils.isNetworkAvailable(app))
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, false))
        assertFalse(DeviceUtils.isNetworkAvailable(app))
        cm.setActiveNetworkInfo(null)
        assertFalse(DeviceUtils.isNetworkAvailable(app))
        // Wi-Fi switched on but not connected.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, false))
        assertFalse(DeviceUtils.isWifiConnected(app))
        // (100 shl 20) + 5 = 104857605 bytes comes back as 100, so getAvailMemory gives whole
        // megabytes and drops the remainder.
        val memory = ActivityManager.MemoryInfo().apply { availMem = (100L shl 20) + 5 }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(memory)
        assertEquals(100L, DeviceUtils.getAvailMemory(app))
    }
}
