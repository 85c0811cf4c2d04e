/*
 * Runs the whole app as a TV device would. AppCase installs fake packages in the shadow package
 * manager, serves a catalogue from a temporary folder through StoreServer, and launches
 * MainActivity through the manifest via Host, whose settle loop gives background requests and
 * downloads time to come back. The tests then read the menu and the apps and channel lists by
 * their views, click rows, and inspect started intents, saved files and view models. Each test
 * serves before it launches, so the app's list request goes to that test's server.
 */
package com.valvolio.xtvmanager

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.pelraren.downloader.DownloadConfig
import com.valvolio.xtvmanager.adapter.AppsAdapter
import com.valvolio.xtvmanager.adapter.AppsViewHolder
import com.valvolio.xtvmanager.base.BaseFragment
import com.valvolio.xtvmanager.base.BaseViewModel
import com.valvolio.xtvmanager.fragment.AppsFragment
import com.valvolio.xtvmanager.network.NetworkManager
import com.valvolio.xtvmanager.viewmodel.AppsViewModel
import com.valvolio.xtvmanager.viewmodel.MainActivityModel
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemProperties
import stubs.Host
import stubs.StoreServer
import java.io.File
import java.util.concurrent.TimeUnit.MILLISECONDS

/** The app launched through the manifest, with a store serving a temp folder. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
abstract class AppCase {
    /**
     * TemporaryFolder gives each test a fresh folder for the catalogue and apk files and removes
     * it afterwards; the getter target is what lets JUnit find the rule on a Kotlin property.
     */
    @get:Rule
    val dir = TemporaryFolder()
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * This stays null until serve runs, so tearDown only stops a server that a test actually
     * started.
     */
    private var store: StoreServer? = null

    @After
    fun tearDown() {
        store?.stop()
        // Robolectric keeps this flag statically across tests.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
    }

    /** Serves package -> version_code, each apk holding its package name. */
    fun serve(apps: Map<String, Int>) {
        // Icon and apk are named after the package, so mapOf("p.a" to 2) lists file p.a.apk at
        // version_code 2, and StoreServer adds download_url, icon and apk_md5 to each entry on
        // every request.
        val list = apps.map { (p, v) -> mapOf("name" to p, "package_name" to p, "version_code" to v, "icon" to "$p.png", "file" to "$p.apk") }
        dir.newFile("apps.json").writeText(Gson().toJson(list))
        // Each apk's content is its own package name, so a downloaded copy can be compared with
        // its source by text.
        apps.keys.forEach { dir.newFile("$it.apk").writeText(it) }
        // StoreServer's default port 0 lets the system pick a free port, and the returned base URL
        // goes into the app's global NetworkManager.BASE_URL.
        store = StoreServer(dir.root).also { NetworkManager.BASE_URL = it.start() }
    }

    fun stopServer() = store!!.stop()

    /**
     * Registers package p at version v with a Main activity whose MAIN filter carries the given
     * category, so it resolves as a launchable activity of that kind.
     */
    fun install(p: String, v: Int, category: String = Intent.CATEGORY_LAUNCHER) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = p; versionCode = v })
        val c = ComponentName(p, "$p.Main")
        pm.addActivityIfNotPresent(c)
        pm.addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(category) })
    }

    fun launch(named: Boolean = true): MainActivity {
        // The device name is what brings the Apps page: unnamed launches show only Channel and
        // About, as the first test checks.
        if (named) ShadowSystemProperties.override("ro.product.device", MainActivityModel.DEVICENAME)
        Host.prepare()
        return Host.start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName)) as MainActivity
    }

    /**
     * Only attached children are returned, so rows scrolled off screen are absent and the list
     * follows the current scroll.
     */
    fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.rv_apps).let { rv -> List(rv.childCount) { rv.getChildAt(it) } }

    /**
     * This drains every activity the shadow recorded as started, so a second call right after
     * returns an empty set; only the actions are kept.
     */
    fun started(a: Activity) = generateSequence { shadowOf(a).nextStartedActivity?.action }.toSet()

    fun saved(p: String) = File(DownloadConfig.defaultSavePath, "$p.apk")

    /**
     * Polls up to 100 times with at least 100 ms of settling between checks, then fails if done is
     * still false.
     */
    fun await(done: () -> Boolean) {
        repeat(100) { if (!done()) Host.settle(100) }
        assertTrue(done())
    }
}

class AppPagesTest : AppCase() {
    private val View.btn get() = findViewById<Button>(R.id.btn_install)
    private val View.mark get() = findViewById<View>(R.id.img_appMark).visibility
    /**
     * Calls BaseFragment's non-public getViewModel by reflection; the cast to T is unchecked, so a
     * wrong type fails only where the result is used.
     */
    private fun <T> viewModel(f: Fragment) =
        BaseFragment::class.java.getDeclaredMethod("getViewModel").apply { isAccessible = true }.invoke(f) as T
    private fun menu(a: Activity) = a.findViewById<ListView>(R.id.list_main).let { l ->
        List(l.childCount) { l.getChildAt(it).findViewById<TextView>(R.id.tv_menu_item).text.toString() }
    }

    @Test
    fun menuSelectsPageAndAboutShowsVersion() {
        val a = launch(named = false)
        assertEquals(listOf("Channel", "About"), menu(a))
        a.findViewById<ListView>(R.id.list_main).setSelection(1)
        Host.settle(200)
        assertEquals(1, a.findViewById<ViewPager>(R.id.viewpager_main).currentItem)
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals(app.getString(R.string.app_version) + version, a.findViewById<TextView>(R.id.tvVersion_abt).text.toString())
    }

    @Test
    fun appsPageShowsStatesAndFailedRequestReachesException() {
        install("p.a", 1)
        install("p.b", 2)
        // p.a is installed at 1 and offered at 2, p.b is installed at the offered version and p.c
        // is not installed, which yields the update, installed and download rows in that order.
        serve(mapOf("p.a" to 2, "p.b" to 2, "p.c" to 1))
        val a = launch()
        assertEquals(listOf("Apps", "Channel", "About"), menu(a))
        val (update, installed, download) = rows(a)
        assertEquals(app.getString(R.string.update_now), update.btn.text)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(installed.mark, installed.btn.visibility))
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(download.mark, download.btn.visibility))
        assertEquals(app.getString(R.string.download), download.btn.text)
        // The installed row's holder bound to an app that is not installed shows the download look.
        val rv = a.findViewById<RecyclerView>(R.id.rv_apps)
        (rv.getChildViewHolder(installed) as AppsViewHolder).setData((rv.adapter as AppsAdapter).data.currentList[2])
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(installed.mark, installed.btn.visibility))
        // A destroyed view leaves no observer; the new view observes again.
        val fm = a.supportFragmentManager
        val page = fm.fragments.first { it is AppsFragment }
        fm.beginTransaction().detach(page).commitNow()
        assertFalse(viewModel<AppsViewModel>(page).appListData.hasObservers())
        fm.beginTransaction().attach(page).commitNow()
        // Settling lets the reattached view's list load come back before the rows are counted.
        Host.settle(300)
        assertEquals(3, rows(a).size)
        // With the server gone, the next launch's list request fails: the error lands in the
        // exception LiveData, the list stays empty and the activity keeps running.
        stopServer()
        val b = launch()
        val apps = b.supportFragmentManager.fragments.first { it is AppsFragment }
        assertNotNull(viewModel<BaseViewModel>(apps).exception.value)
        assertTrue(rows(b).isEmpty() && !b.isFinishing)
    }

    @Test
    fun downloadMakesRowInstallable() {
        serve(mapOf("p.a" to 1))
        // The install permission is switched off so that the second click, once the file exists,
        // takes the unknown-sources path.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val a = launch()
        rows(a)[0].performClick()
        await { saved("p.a").isFile }
        assertEquals(File(dir.root, "p.a.apk").readText(), saved("p.a").readText())
        // Runs main-looper tasks posted up to 600 ms ahead before the row is clicked again.
        ShadowLooper.idleMainLooper(600, MILLISECONDS)
        rows(a)[0].performClick()
        // Installable now: without the install permission it opens its setting and sends no install intent.
        val started = started(a)
        assertTrue(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES in started && Intent.ACTION_VIEW !in started)
    }

    @Test
    fun installSendsApkThroughFileProviderAndResultRefreshesPages() {
        serve(mapOf("p.a" to 1))
        // A copy of the served apk at the save path makes the row installable without a download,
        // and its MD5 matches the catalogue's.
        File(dir.root, "p.a.apk").copyTo(saved("p.a"))
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val a = launch()
        rows(a)[0].performClick()
        val sent = shadowOf(a).nextStartedActivityForResult
        // The install goes out through startActivityForResult under INSTALLBACK, as ACTION_VIEW of
        // a content URI from the app's own FileProvider authority rather than a file path.
        assertEquals(listOf(AppsFragment.INSTALLBACK, Intent.ACTION_VIEW, "content", "com.valvolio.xtvmanager"),
            listOf(sent.requestCode, sent.intent.action, sent.intent.data!!.scheme, sent.intent.data!!.authority))
        // Registering the package before RESULT_OK arrives lets the refresh see it installed; the
        // same result also fills one row on the channel page.
        install("p.a", 1)
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, null)
        Host.settle(300)
        assertEquals(View.VISIBLE, rows(a)[0].mark)
        assertEquals(1, a.findViewById<RecyclerView>(R.id.rv_channel).childCount)
    }

    @Test
    fun installedRowOpensTheApp() {
        install("p.a", 1)
        install("p.t", 1, Intent.CATEGORY_LEANBACK_LAUNCHER)
        serve(mapOf("p.a" to 1, "p.t" to 1))
        val a = launch()
        // An installed row opens its app whichever launcher category the app declares: p.a has
        // LAUNCHER and p.t only LEANBACK_LAUNCHER.
        rows(a).forEach { it.performClick() }
        assertEquals(listOf("p.a", "p.t").map { ComponentName(it, "$it.Main") }.toSet(), List(2) { shadowOf(a).nextStartedActivity.component }.toSet())
    }

    // Rows scrolled in while a download runs show their own apps.
    @Test
    fun scrollingDuringDownloadKeepsRowsOnTheirApps() {
        // Thirty rows are more than the screen holds, so scrolling recycles holders while the
        // first row's download runs.
        serve((0 until 30).associate { "p.$it" to 1 })
        val a = launch()
        rows(a)[0].performClick()
        val rv = a.findViewById<RecyclerView>(R.id.rv_apps)
        repeat(20) { rv.scrollBy(0, 100) }
        val shown = rows(a).map { it.findViewById<TextView>(R.id.tv_appName).text.toString() }
        // Package p.N sits at adapter position N, so each attached row must show the name for its
        // own position.
        assertEquals(rows(a).map { "p." + rv.getChildAdapterPosition(it) }, shown)
    }
}
