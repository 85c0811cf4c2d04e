package com.pelraren.networklib

import com.pelraren.networklib.domain.IRequestInit
import com.pelraren.networklib.domain.RequestInit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Sets up the OkHttpClient that the apis are built on; setupComplete hands it on as IRequestInit.
 */
class NetworkFactory {
    private val builder = OkHttpClient.Builder()

    /**
     * Adds a logging interceptor when isOpenLog; level 0 NONE, 1 BASIC, 2 HEADERS, 3 BODY.
     */
    fun setLogLevel(isOpenLog: Boolean, level: Int): NetworkFactory {
        if (isOpenLog) {
            val logLevel = when (level) {
                0 -> HttpLoggingInterceptor.Level.NONE
                1 -> HttpLoggingInterceptor.Level.BASIC
                2 -> HttpLoggingInterceptor.Level.HEADERS
                else -> HttpLoggingInterceptor.Level.BODY
            }
            builder.addInterceptor(HttpLoggingInterceptor().setLevel(logLevel))
        }
        return this
    }

    fun setupComplete(): IRequestInit = RequestInit(builder.build())
}
