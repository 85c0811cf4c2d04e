/*
 * Reads and writes Android system properties by reflection on the hidden SystemProperties class,
 * and derives a product name, a version string and an API level from them. getProp is the shared
 * reader that the getters call. Each getter falls back to a default when a property is missing,
 * empty or the reflection fails.
 */
package com.pelraren.util.product

import android.os.Build
import android.util.Log

object ProductUtils {
    /**
     * Read once when the object is first initialised, so getGmuiVersion does not see later changes
     * to the property.
     */
    private val gmuiVersion = getProp("ro.pelraren.gmui.version")

    fun getProductName(): String{
        // The unprefixed key is tried before the ro. one; the first non-empty value is returned,
        // otherwise Build.PRODUCT.
        val productNames = arrayOf(
            getProp("pelraren.product.name"),
            getProp("ro.pelraren.product.name")
        )
        for (name in productNames){
            name?.let {
                if (it.isNotEmpty()){
                    return it
                }
            }
        }
        return Build.PRODUCT
    }
    fun getGmuiVersion(): String?{
        return gmuiVersion
    }
    /**
     * Returns 0 when the property is absent or empty; "12" gives 12, while "abc" throws
     * NumberFormatException, which is printed, and 0 is kept.
     */
    fun getPelrarenApiVersion(): Int{
        var version = 0
        try {
            getProp("pelraren.api.version")?.let {
                if (it.isNotEmpty()) {
                    version = it.toInt()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return version
    }
    fun getProp(key:String?,defaultValue: String? = null): String?{
        if (key.isNullOrEmpty()) return defaultValue
        return try {
            // SystemProperties is a hidden API, reached through reflection
            val getMethod = Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java, String::class.java)
            val value = getMethod.invoke(null, key, defaultValue)
            if (value is String){
                // An empty result becomes defaultValue, so a missing property and an empty one
                // look the same to callers.
                value.takeIf { value.isNotEmpty() } ?: defaultValue
            }else if (value!=null){
                value as String
            }else defaultValue
        } catch (e: Throwable) {
            // Any reflection failure, such as the class or method not being found, yields
            // defaultValue.
            defaultValue
        }
    }
    fun setProp(key:String?, value:String? = null){
        if (key.isNullOrEmpty()) {
            Log.e("setProp","key is empty")
            return
        }
        // Errors are printed and swallowed, and nothing is returned, so callers cannot tell
        // whether the write took effect.
        try {
            val setMethod = Class.forName("android.os.SystemProperties")
                .getMethod("set", String::class.java, String::class.java)
            setMethod.invoke(null, key, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }catch (e: Throwable) {
            e.printStackTrace()
        }

    }
}
