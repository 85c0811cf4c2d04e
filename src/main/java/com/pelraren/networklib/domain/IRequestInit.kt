/*
 * Turns one built OkHttpClient into Retrofit api objects in steps: RequestInit shares that client
 * with every ApiInit it starts, and each ApiInit keeps its own base URL until create() builds a
 * new Retrofit around client, URL and api class.
 */
package com.pelraren.networklib.domain

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * setApi(api), then setBaseUrl(url), then create() gives a Retrofit api (Gson bodies).
 */
interface IRequestInit {
    fun <T> setApi(api: Class<T>): IApiInit<T>
}

interface IApiInit<T> {
    fun setBaseUrl(baseUrl: String): IApiInit<T>

    fun create(): T
}

internal class RequestInit(private val client: OkHttpClient) : IRequestInit {
    override fun <T> setApi(api: Class<T>): IApiInit<T> = ApiInit(client, api)
}

internal class ApiInit<T>(private val client: OkHttpClient, private val api: Class<T>) : IApiInit<T> {
    /**
     * Starts empty, so setBaseUrl must be called before create(); setBaseUrl changes this same
     * object and returns it for chaining.
     */
    private var baseUrl = ""

    override fun setBaseUrl(baseUrl: String): IApiInit<T> {
        this.baseUrl = baseUrl
        return this
    }

    override fun create(): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(api)
}
