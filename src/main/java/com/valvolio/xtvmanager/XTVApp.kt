/*
 * Keeps the running Application in a static field and registers it with PelraRenNetwork at
 * startup.
 */
package com.valvolio.xtvmanager

import android.app.Application
import com.pelraren.networklib.PelraRenNetwork

class XTVApp : Application() {

    companion object{
        private var instance: XTVApp? = null
        /**
         * Throws NullPointerException if called before onCreate has run.
         */
        fun instance() = instance!!
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        PelraRenNetwork.register(this)
    }
}
