/*
 * Chooses the fragments the main screen shows, depending on whether the device name equals
 * DEVICENAME. check reads system properties by reflection and may also change
 * NetworkManager.BASE_URL, which affects every later reader of that URL.
 */
package com.valvolio.xtvmanager.viewmodel

import com.valvolio.xtvmanager.base.BaseFragment
import com.valvolio.xtvmanager.base.BaseViewModel
import com.valvolio.xtvmanager.fragment.AboutFragment
import com.valvolio.xtvmanager.fragment.AppsFragment
import com.valvolio.xtvmanager.fragment.ChannelFragment
import com.valvolio.xtvmanager.network.NetworkManager

class MainActivityModel : BaseViewModel() {

    companion object {
        const val DEVICENAME = "xgimiapollo"
    }

    fun getFragmentList(): List<BaseFragment<out BaseViewModel>>  {
        if (check()) {
            return listOf(AppsFragment(), ChannelFragment(), AboutFragment())
        }
        return listOf(ChannelFragment(), AboutFragment())
    }

    fun check() : Boolean {
        try {
            // SystemProperties is not in the public SDK, so it is looked up by reflection; any
            // failure falls into the catch and check returns false.
            val c = Class.forName("android.os.SystemProperties")
            val getDeviceName = c.getMethod("get", String::class.java)
            val devicename = getDeviceName.invoke(c, "ro.product.device") as String
            val ev_dev = getDeviceName.invoke(c, "evctrl_xtvmanager")
            if (ev_dev == "1001") {
                NetworkManager.BASE_URL = "http://backend.example/"
            }
            return DEVICENAME == devicename
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
