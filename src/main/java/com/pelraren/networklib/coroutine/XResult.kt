/*
 * Result type of networkRequest: Success carries the data, Error the throwable; toString prints
 * either in brackets.
 */
package com.pelraren.networklib.coroutine

sealed class XResult<out T> {
    data class Success<out T>(val data: T) : XResult<T>()
    data class Error(val throwable: Throwable) : XResult<Nothing>()

    override fun toString(): String = when (this) {
        is Success -> "Success[data=$data]"
        is Error -> "Error[throwable=$throwable]"
    }

}
