/*
 * Binds one installed-app row (icon, name, mark) and adds or removes a program for that app when
 * the row is clicked. setData fills the row and sets a click listener. That listener either calls
 * ChannelTool.addProgram with ChannelTool.channelId and saves the returned id through
 * ChannelDataUtil, or deletes the program and saves -1. The mutable info.programId holds the
 * state, with -1 meaning no program, and updateMark shows it as the mark icon.
 */
package com.valvolio.xtvmanager.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.valvolio.xtvmanager.R
import com.valvolio.xtvmanager.model.ApkPackageInfo
import com.valvolio.xtvmanager.util.ChannelDataUtil
import com.valvolio.xtvmanager.util.ChannelTool

class ChannelApkViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    fun setData(info: ApkPackageInfo){
        Glide.with(view).load(info.appIcon)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
            .into(view.findViewById<ImageView>(R.id.iv_item_apk))
        view.findViewById<TextView>(R.id.tv_item_appName).text = info.appName
        updateMark(info.programId)

        view.findViewById<ConstraintLayout>(R.id.cl_item_apk).setOnClickListener {
            val ctx = view.context
            // -1 means no program. A row holding id 7 is deleted and reset to -1. A -1 row gets
            // whatever id addProgram returns.
            if(info.programId == -1L){
                val id = ChannelTool.addProgram(ctx, info, ChannelTool.channelId)
                ChannelDataUtil.setProgramId(ctx, info.pkgName, id)
                // info is changed in place so the next click on this binding sees the new state
                // and takes the other branch.
                info.programId = id
            }else{
                ChannelTool.deleteProgram(ctx, info.programId)
                ChannelDataUtil.setProgramId(ctx, info.pkgName,-1)
                info.programId = -1
            }
            updateMark(info.programId)
        }
    }

    private fun updateMark(programId: Long){
        val imageView = view.findViewById<ImageView>(R.id.iv_item_pushMark)
        // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift on
        // toggle.
        imageView.visibility = if (programId != -1L) View.VISIBLE else View.INVISIBLE
    }

    companion object{
        fun create(parent: ViewGroup): ChannelApkViewHolder{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_installed, parent, false)
            return ChannelApkViewHolder(view)
        }
    }
}
