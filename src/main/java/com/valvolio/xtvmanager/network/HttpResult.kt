package com.valvolio.xtvmanager.network

/**
 * The server's reply: code 200 with data is success (NetworkManager.request).
 */
data class HttpResult<out T>(val code: Int, val message: String?, val data: T?)
