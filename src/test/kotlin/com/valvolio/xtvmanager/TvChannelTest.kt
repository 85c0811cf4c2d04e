/*
 * Checks the app's TV channel and preview programs against TvProviderStub, which Host.prepare
 * registers before each test, by reading the provider's rows through the app's ContentResolver.
 * Launches go through the manifest with 500 ms of settling, and the ids the app keeps for its
 * channel and programs come from ChannelDataUtil. The tests cover creating one channel with a
 * logo, toggling a program from the channel page, a provider that stores nothing, and a program's
 * intent URI either opening the app or removing its program.
 */
package com.valvolio.xtvmanager

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.database.MatrixCursor
import android.graphics.drawable.ColorDrawable
import android.media.tv.TvContract
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.tvprovider.media.tv.TvContractCompat
import com.valvolio.xtvmanager.model.ApkPackageInfo
import com.valvolio.xtvmanager.util.ChannelDataUtil
import com.valvolio.xtvmanager.util.ChannelTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import stubs.Host

@RunWith(RobolectricTestRunner::class)
class TvChannelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pkg = "com.example.tv"

    @Before
    fun setUp() {
        Host.prepare()
    }

    /**
     * Passes 500 ms in place of Host.start's default 1500, so each launch settles for a shorter
     * time.
     */
    private fun launch() = Host.start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName), 500)

    private fun open(uri: String) = Host.start(Intent(Intent.ACTION_VIEW, Uri.parse(uri)), 500)

    /**
     * Reads _id and one column of every row into (id, value) pairs; use closes the cursor, and the
     * !! fails the test if the provider gives no cursor.
     */
    private fun rows(uri: Uri, column: String) = app.contentResolver.query(uri, arrayOf("_id", column), null, null, null)!!
        .use { c -> List(c.count) { c.moveToPosition(it); c.getLong(0) to c.getString(1) } }

    private fun programs() = rows(TvContractCompat.PreviewPrograms.CONTENT_URI, "intent_uri")

    /**
     * Makes pkg resolvable with a LAUNCHER main activity, so it gets a row on the channel page and
     * can be opened.
     */
    private fun installLaunchable() {
        val spm = shadowOf(app.packageManager)
        spm.installPackage(PackageInfo().apply { packageName = pkg })
        val main = ComponentName(pkg, "$pkg.Main")
        spm.addActivityIfNotPresent(main)
        spm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /**
     * single fails if pkg has no row among the attached children or has more than one.
     */
    private fun row(activity: Activity): View {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_channel)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tv_item_appName).text == pkg }
    }

    private fun mark(row: View) = row.findViewById<View>(R.id.iv_item_pushMark).visibility

    // A channel left in the provider without a stored id is deleted first.
    @Test
    fun startCreatesXtvChannelOnce() {
        app.contentResolver.insert(TvContract.Channels.CONTENT_URI, ContentValues().apply { put("display_name", "Old") })
        launch()
        val id = ChannelDataUtil.getChannelId(app)
        // Exactly one row, carrying the id the app stored, shows the old channel was removed and
        // no second channel was made.
        assertEquals(listOf(id to "XTV Channel"), rows(TvContract.Channels.CONTENT_URI, "display_name"))
        // The logo written for the new channel through the provider's openFile must have content.
        assertTrue(app.contentResolver.openInputStream(TvContract.buildChannelLogoUri(id))!!.use { it.readBytes() }.isNotEmpty())
        // A second launch with the id already stored keeps the same single channel.
        launch()
        assertEquals(listOf(id to "XTV Channel"), rows(TvContract.Channels.CONTENT_URI, "display_name"))
    }

    @Test
    fun channelPageTogglesProgram() {
        installLaunchable()
        // Clicking the row adds a preview program whose intent_uri names pkg, and the row's push
        // mark shows.
        val first = row(launch()).apply { performClick() }
        val id = ChannelDataUtil.getProgramId(app, pkg)
        assertEquals(listOf(id to "xtvchannels://com.google.android.xtvchannels/$pkg"), programs())
        assertEquals(View.VISIBLE, mark(first))
        // A fresh launch reads the program back and shows the mark again; a second click deletes
        // the program and hides the mark as INVISIBLE, not GONE.
        val again = row(launch())
        assertEquals(View.VISIBLE, mark(again))
        again.performClick()
        assertEquals(listOf<Any>(), programs())
        assertEquals(View.INVISIBLE, mark(again))
    }

    // A provider that inserts nothing: addProgram reports -1, and getChannelId closes its cursor.
    @Test
    fun refusedProgramAndClosedCursor() {
        val cursor = MatrixCursor(arrayOf("_id", "display_name"))
        // For the TV authority, this provider answers every query with the same empty cursor and
        // every insert with null.
        ShadowContentResolver.registerProviderInternal(TvContract.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = cursor
            override fun insert(u: Uri, v: ContentValues?): Uri? = null
            override fun getType(u: Uri): String? = null
            override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        // A null insert result makes addProgram return -1 in place of a row id.
        assertEquals(-1L, ChannelTool.addProgram(app, ApkPackageInfo("A", "com.a", ColorDrawable()), 1))
        ChannelDataUtil.getChannelId(app)
        assertTrue(cursor.isClosed)
    }

    @Test
    fun programIntentOpensAppOrRemovesProgram() {
        installLaunchable()
        val started = shadowOf(open("xtvchannels://com.google.android.xtvchannels/$pkg")).nextStartedActivity
        assertEquals(ComponentName(pkg, "$pkg.Main"), started.component)
        // com.gone is never installed; storing its program id lets the app find that program when
        // its URI is opened.
        val id = ChannelTool.addProgram(app, ApkPackageInfo("Gone", "com.gone", ColorDrawable()), 1)
        ChannelDataUtil.setProgramId(app, "com.gone", id)
        // Opening the URI of a package that is not installed deletes its program instead of
        // launching anything.
        open(programs().single().second)
        assertEquals(listOf<Any>(), programs())
    }
}
