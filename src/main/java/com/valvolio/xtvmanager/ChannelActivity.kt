/*
 * Launches the app whose package name comes from the path of the launching URI, then finishes
 * every task of this app. If the package has no launch intent, its stored program is deleted
 * through ChannelTool.
 */
package com.valvolio.xtvmanager

import android.app.ActivityManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valvolio.xtvmanager.util.ChannelDataUtil
import com.valvolio.xtvmanager.util.ChannelTool

class ChannelActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // A path of "/com.example.app" gives "com.example.app" after substringAfter('/').
        val packageName = intent.data?.path?.substringAfter('/')
        if (packageName == null) {
            finishTask()
        } else {
            startApp(packageName)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel)
    }

    private fun startApp(pkg:String){
        var intent = packageManager.getLaunchIntentForPackage(pkg)
        if (intent == null) {
            // Fallback for TV apps that declare only a leanback launcher activity.
            intent = packageManager.getLeanbackLaunchIntentForPackage(pkg)
        }
        if (intent == null) {
            val id = ChannelDataUtil.getProgramId(this,pkg)
            ChannelTool.deleteProgram(this,id)
            finishTask()
        }else{
            startActivity(intent)
        }
        finishTask()
    }

    private fun finishTask(){
        val am = applicationContext.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // appTasks lists this app's own tasks, so the task holding this activity is closed as
        // well.
        am.appTasks.forEach {
            it.finishAndRemoveTask()
        }
    }
}
