/*
 * Callback reporting whether an install or uninstall succeeded, by package.
 */
package com.pelraren.util.apk

interface ApkControlListener {

    fun onSuccess(packageName: String?)
    fun onError(packageName: String?, errorMsg: String?)

}
