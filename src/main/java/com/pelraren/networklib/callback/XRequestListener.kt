/*
 * Extension point for custom error handling; the default still prints the stack trace.
 */
package com.pelraren.networklib.callback

/**
 * 用户可根据自己的实际需求对回调做额外的响应操作
 */
abstract class XRequestListener<JavaBean> : AbstractCallback<JavaBean>() {

    /**
     * 用户可自定义请求失败时的响应
     */
    override fun onError(throwable: Throwable) {
        super.onError(throwable)
    }
}
