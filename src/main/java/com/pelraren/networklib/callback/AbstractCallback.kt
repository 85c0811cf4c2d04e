/*
 * Base callback whose default error handling only prints the stack trace.
 */
package com.pelraren.networklib.callback

abstract class AbstractCallback<T>: ISimpleCallback<T> {

    override fun onError(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
