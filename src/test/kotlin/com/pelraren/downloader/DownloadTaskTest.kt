/*
 * Robolectric tests of DownloadTask against a local StoreServer that serves files written into the
 * cache dir. Each test records listener callbacks into a list ("start", Int percentages, EndState
 * values) and pumps the main looper until the awaited end state appears. setUp re-registers
 * PelraRenNetwork with the application for every test, and tearDown stops the server and turns
 * autoInstall off again, so no test inherits another's state.
 */
package com.pelraren.downloader

import com.pelraren.downloader.state.EndState
import com.pelraren.downloader.state.Status
import com.pelraren.networklib.PelraRenNetwork
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.Host
import stubs.StoreServer
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadTaskTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * 1 shl 19 = 524288 bytes, the 512 KiB of zeros most test files hold.
     */
    private val size = 1 shl 19
    private val events = mutableListOf<Any>()
    private fun recorder(events: MutableList<Any>) = object : TaskListener {
        override fun taskStart(task: TaskBean) { events += "start" }
        override fun taskEnd(task: TaskBean, state: EndState, error: Exception?) { events += state }
        override fun progress(task: TaskBean, percent: Int) { events += percent }
    }
    private val listener = recorder(events)
    private lateinit var server: StoreServer
    private lateinit var base: String

    @Before
    fun setUp() {
        Host.prepare()
        PelraRenNetwork.unregister()
        PelraRenNetwork.register(app)
        server = StoreServer(app.cacheDir)
        base = server.start() + "files/"
    }

    @After
    fun tearDown() {
        server.stop()
        DownloadConfig.autoInstall = false
    }

    /**
     * Writes size zero bytes to cacheDir/name, which the server serves under files/, and returns
     * that URL.
     */
    private fun url(name: String, size: Int) = base + name.also { File(app.cacheDir, it).writeBytes(ByteArray(size)) }

    /**
     * Tries up to 300 times, each time advancing the main looper by 50 ms and sleeping 10 ms, so
     * callbacks posted to the main thread are delivered. If the state never arrives, it fails and
     * lists the events seen.
     */
    private fun waitFor(state: EndState) {
        repeat(300) {
            if (state in events) return
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        fail("no $state in $events")
    }

    // Download, then a second start: EXISTS and auto-install (the installer reports success at commit).
    @Test
    fun downloadCompletesThenExistsAndInstalls() {
        val url = url("app.apk", size)
        val task = DownloadTask(url)
        task.start(listener)
        waitFor(EndState.COMPLETED)
        assertEquals("start", events.first())
        assertTrue(events.any { it is Int })
        assertEquals(size.toLong(), File(DownloadConfig.defaultSavePath, "app.apk").length())
        assertEquals(Status.COMPLETED, task.getState())
        events.clear()
        // A second task on the same URL finds the file already there: it ends EXISTS, then,
        // because autoInstall is on, INSTALLING and INSTALLED, with no start or progress events.
        DownloadConfig.autoInstall = true
        DownloadTask(url).start(listener)
        waitFor(EndState.INSTALLED)
        assertEquals(listOf(EndState.EXISTS, EndState.INSTALLING, EndState.INSTALLED), events)
    }

    @Test
    fun stateBeforeStartWhileRunningAndCancel() {
        // 32 shl 20 is 32 MiB, large enough for the task to still be RUNNING when cancel() is
        // called.
        val task = DownloadTask(url("big.apk", 32 shl 20))
        assertEquals(Status.UNKNOWN, task.getState())
        val replaced = mutableListOf<Any>()
        task.start(recorder(replaced))
        assertEquals(Status.RUNNING, task.getState())
        // The cancel end goes only to the replacing listener, so the replaced recorder must never
        // see CANCELED.
        task.replaceListener(listener)
        task.cancel()
        waitFor(EndState.CANCELED)
        assertFalse(EndState.CANCELED in replaced)
    }

    @Test
    fun taskBeansAreTheSameTaskByUrl() {
        // Two beans with the same url and different names make one set element, so equality
        // depends on url alone.
        assertEquals(1, setOf(TaskBean(url = "u", name = "a"), TaskBean(url = "u", name = "b")).size)
    }

    // start() without a listener renames the finished file; a listener attached afterwards gets the end.
    @Test
    fun startWithoutListenerThenAttach() {
        val task = DownloadTask(url("bare.apk", size))
        task.start()
        task.attachListener(listener)
        waitFor(EndState.COMPLETED)
        assertTrue(File(DownloadConfig.defaultSavePath, "bare.apk").exists())
    }
}
