/*
 * Runs a suspending call with retries and wraps the outcome as XResult.Success or XResult.Error.
 */
package com.pelraren.networklib.coroutine

import android.util.Log

import java.util.Random

import kotlin.math.pow

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

suspend fun <T> retry(times: Int = 3, block: suspend () -> T): T {
    var curDelay = 0L
    var retryTimes = times - 1
    // times=3 gives two caught attempts plus a final uncaught one; times of 1 or less gives one
    // attempt.
    retryTimes = if (retryTimes <= 0) 0 else retryTimes
    repeat(retryTimes) {
        try {
            Log.e("NetRequest", "retry:${it + 1}")
            return block()
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e("NetRequest", "Throwable:" + e.message)
        }
        delay(curDelay)
        // The first wait is 0 ms; later ones are 1000 ms plus less than 2^times seconds.
        curDelay = (1000L + Random(System.nanoTime()).nextInt((2.0.pow(times) * 1000).toInt()))
    }
    return block()
}

suspend fun <T> networkRequest(retryTimes: Int = 0, method: suspend () -> T) = coroutineScope {
    try {
        val jobResult = retry(retryTimes) {
            method()
        }
        XResult.Success(jobResult)
    } catch (e: Throwable) {
        e.printStackTrace()
        XResult.Error(e)
    }
}
