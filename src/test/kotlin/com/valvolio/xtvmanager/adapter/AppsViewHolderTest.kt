/*
 * Puts a damaged apk at the download path before launch and clicks its row. The file fails the MD5
 * check against the catalogue, so it is deleted with a download_error toast and no install intent
 * is sent. A second click then downloads the served file again.
 */
package com.valvolio.xtvmanager.adapter

import android.content.Intent
import com.valvolio.xtvmanager.AppCase
import com.valvolio.xtvmanager.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class AppsViewHolderTest : AppCase() {
    @Test
    fun md5MismatchDeletesFileAndRowDownloadsAgain() {
        serve(mapOf("p.a" to 1))
        saved("p.a").writeText("damaged")
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val a = launch()
        rows(a)[0].performClick()
        assertFalse(saved("p.a").exists())
        assertEquals(app.getString(R.string.download_error), ShadowToast.getTextOfLatestToast())
        assertFalse(Intent.ACTION_VIEW in started(a))
        rows(a)[0].performClick()
        await { saved("p.a").isFile }
        assertEquals(File(dir.root, "p.a.apk").readText(), saved("p.a").readText())
    }
}
