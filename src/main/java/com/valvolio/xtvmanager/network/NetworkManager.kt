/*
 * Holds the shared base URL and common request parameters, plus helpers to build API clients and
 * run calls. createApi builds a client for a reified interface type at the fixed log level; one
 * request overload passes a suspend call to networkRequest with a retry count, and the other
 * unwraps an XResult of HttpResult into success or failed callbacks.
 */
package com.valvolio.xtvmanager.network

import android.os.Build
import com.pelraren.networklib.NetworkFactory
import com.pelraren.networklib.coroutine.XResult
import com.pelraren.networklib.coroutine.networkRequest

object NetworkManager {
    var BASE_URL: String = "https://api.vendor.example/"

    /**
     * Each call builds a new map that mixes device build fields with fixed values.
     */
    fun getHttpPublicParams(): Map<String, String> {
        val mParams: MutableMap<String, String> = HashMap()

        mParams.put("gimiPid", "PRODUCT_ID_PLACEHOLDER")
        mParams.put("gimiDevice", Build.PRODUCT)
        mParams.put("pelrarenDeviceName", Build.PRODUCT)
        mParams.put("deviceMac", "00:00:5e:00:53:01")
        mParams.put("systemVersion", Build.VERSION.INCREMENTAL)
        mParams.put("appName", "com.pelraren.networklib")
        mParams.put("appVersion", "1.0_1")
        mParams.put("uiVersion", "unknown")

        return mParams
    }

    /**
     * 是否打印日志
     */
    const val isOpenLog: Boolean = true

    /**
     * 日志等级
     */
    const val logLevel: Int = 3

    /**
     * 创建全局api对象
     */
    inline fun <reified T : Any> createApi(baseUrl: String, isOpenLog: Boolean = true): T {
        // The isOpenLog argument, not the constant of the same name, decides whether logging is
        // on; the level always comes from logLevel.
        return NetworkFactory()
            .setLogLevel(isOpenLog, logLevel)
            .setupComplete()
            .setApi(T::class.java)
            .setBaseUrl(baseUrl)
            .create()
    }

    /**
     * 网络请求统一封装
     */
    suspend inline fun <T> request(retry: Int = 0, noinline call: suspend () -> T): XResult<T> = networkRequest(retry) {
        call.invoke()
    }

    /**
     * 网络请求统一封装
     * @param api 网络请求接口
     * @param success 请求成功的回调
     * @param failed 请求失败的回调
     */
    suspend inline fun <T> request(
        noinline api: suspend () -> XResult<HttpResult<T?>>,
        success: suspend (T?) -> Unit,
        noinline failed: (suspend (Throwable) -> Unit)? = null
    ) {
        // Both api and success run inside the try, so an exception thrown by the success callback
        // also reaches failed.
        try {
            val result = api.invoke()
            if (result is XResult.Success) {
                val baseResponse = result.data
                //判断业务码
                val data = baseResponse?.data
                // For example, code 200 with null data, or code 500, both reach failed with the
                // response message.
                if (baseResponse?.code == 200 && data != null) {
                    success(data)
                } else {
                    //网络请求成功，但是业务码失败
                    failed?.invoke(Exception(baseResponse?.message))
                }
            } else if (result is XResult.Error) {
                failed?.invoke(result.throwable)
            }
        } catch (throwable: Throwable) {
            //网络请求失败
            failed?.invoke(throwable)
        }
    }
}
