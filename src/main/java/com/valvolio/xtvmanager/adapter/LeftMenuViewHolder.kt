/*
 * Holds one side-menu row and fills its icon and label from a LeftMenuInfo. create inflates the
 * row layout without attaching it, so the list adds it.
 */
package com.valvolio.xtvmanager.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valvolio.xtvmanager.R
import com.valvolio.xtvmanager.model.LeftMenuInfo
import com.valvolio.xtvmanager.util.getDrawable

class LeftMenuViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    fun setData(info: LeftMenuInfo){
        // The resource id is turned into a drawable first, and Glide then loads that drawable into
        // the row's image view.
        Glide.with(view).load(getDrawable(info.menuIconId))
            .into(view.findViewById<ImageView>(R.id.iv_menu_item))
        view.findViewById<TextView>(R.id.tv_menu_item).text = info.menuName
    }

    companion object{
        fun create(parent: ViewGroup): LeftMenuViewHolder{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.lv_menu_item, parent, false)
            return LeftMenuViewHolder(view)
        }
    }
}
