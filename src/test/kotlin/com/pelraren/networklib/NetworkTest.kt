/*
 * Robolectric tests of the network layer. An AppApi from NetworkManager.createApi is called
 * against a StoreServer serving stubs/example-store, networkRequest's retry count is checked by
 * counting calls, and NetworkManager.request is fed ready XResult values to see which callback
 * each one reaches. The first test also checks that ContextManager keeps the application behind a
 * registered wrapper and returns null after unregister.
 */
package com.pelraren.networklib

import android.content.ContextWrapper
import com.pelraren.networklib.coroutine.XResult
import com.pelraren.networklib.coroutine.networkRequest
import com.valvolio.xtvmanager.network.AppApi
import com.valvolio.xtvmanager.network.HttpResult
import com.valvolio.xtvmanager.network.NetworkManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StoreServer
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    // createApi against the store, through networkRequest and request's success, and the context.
    @Test
    fun apiRequestAndContext() = runBlocking {
        val server = StoreServer(File("stubs/example-store"))
        val api = NetworkManager.createApi<AppApi>(server.start())
        var names: List<String>? = null
        NetworkManager.request({ networkRequest { api.getAppList("p") } }, { list -> names = list!!.map { it.name } })
        server.stop()
        assertEquals(listOf("Weather Now", "Photo Frame", "Music Box"), names)
        val app = RuntimeEnvironment.getApplication()
        PelraRenNetwork.unregister()
        PelraRenNetwork.register(ContextWrapper(app))
        assertSame(app, ContextManager.getContext())
        PelraRenNetwork.unregister()
        assertNull(ContextManager.getContext())
    }

    private suspend fun attempts(times: Int, failures: Int): Pair<XResult<String>, Int> {
        var calls = 0
        // The pair's right side is read only after networkRequest returns, so it holds the final
        // count; failures is how many leading calls throw.
        return networkRequest(times) { if (++calls <= failures) throw IOException("down"); "ok" } to calls
    }

    @Test
    fun retryCountsCalls() = runBlocking {
        // times is the total number of calls, with at least one: 0 still calls once, 2 stops after
        // two failures, and with one failure the second call gives Success("ok").
        assertEquals(1, attempts(0, 9).let { assertTrue(it.first is XResult.Error); it.second })
        assertEquals(2, attempts(2, 9).let { assertTrue(it.first is XResult.Error); it.second })
        assertEquals(XResult.Success("ok") to 2, attempts(2, 1))
    }

    @Test
    fun requestChecksBusinessCodeAndData() = runBlocking {
        val seen = mutableListOf<String?>()
        // Code 500 reaches the error callback with "bad", and code 200 with null data reaches it
        // with "empty". Only 200 with data calls success, and an XResult.Error ends in the error
        // callback with the exception's message.
        for (r in listOf(HttpResult(500, "bad", "x"), HttpResult(200, "empty", null), HttpResult(200, "ok", "data"))) {
            NetworkManager.request<String>({ XResult.Success(r) }, { seen += it }, { seen += it.message })
        }
        NetworkManager.request<String>({ XResult.Error(IOException("down")) }, { seen += it }, { seen += it.message })
        assertEquals(listOf("bad", "empty", "data", "down"), seen)
    }
}
