/*
 * Callback contract: one method for request data, one for failure.
 */
package com.pelraren.networklib.callback

interface ISimpleCallback<T> {


    /**
     * 返回对应的网络请求数据
     */
    fun onSuccess(data: T)


    /**
     * 请求失败接口
     */
    fun onError(throwable: Throwable)

}
