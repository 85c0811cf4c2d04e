/*
 * Gives repositories helpers that wrap their work in results: network calls go through
 * NetworkManager.request, and local reads are caught and returned as XResult.Success or
 * XResult.Error.
 */
package com.valvolio.xtvmanager.base

import com.pelraren.networklib.coroutine.XResult
import com.valvolio.xtvmanager.network.HttpResult
import com.valvolio.xtvmanager.network.NetworkManager

open class BaseRepository {
    suspend fun <T : Any> request(
        retry: Int = 0, call: suspend () -> T
    ) = NetworkManager.request(retry) { call() }

    suspend fun <T : Any> database(
        read: suspend () -> T
    ) = try {
        XResult.Success(read.invoke())
    } catch (e: Throwable) {
        e.printStackTrace()
        XResult.Error(e)
    }

    suspend fun <T : Any> request(
        api: suspend () -> XResult<HttpResult<T>>, success: suspend (T) -> Unit,
        failed: suspend (Throwable) -> Unit
    ) {
        // The payload is passed on with !!, and any failure is rewrapped as a plain Exception that
        // keeps only the original message, not its type or stack.
        NetworkManager.request(
            api = { api() }, success = { data: T? -> success(data!!) },
            failed = { ex: Throwable -> failed(Exception(ex.message)) },
        )
    }
}
