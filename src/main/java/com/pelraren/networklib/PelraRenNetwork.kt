/*
 * Entry point that hands the application context to ContextManager and builds CacheFactory lazily
 * on first use.
 */
package com.pelraren.networklib

import android.content.Context

import com.pelraren.networklib.domain.cache.CacheFactory

object PelraRenNetwork {

    val cacheFactory by lazy { CacheFactory() }


    /**
     * 绑定应用上下文实例，完成项目对象的初始化
     * @param context 传递上下文实例
     */
    fun register(context: Context) {
        // The application context outlives any Activity passed in.
        ContextManager.setContext(context.applicationContext)
    }

    /**
     * 解除我们的上下文实例绑定关系
     */
    fun unregister() {
        ContextManager.unRegister()
    }
}
