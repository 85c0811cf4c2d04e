/*
 * Supplies the side-menu rows to a BaseAdapter list. The constructor flag picks a fixed array of
 * two or three icon-and-label entries. getView inflates a new LeftMenuViewHolder or reuses one
 * from a recycled view, then binds the entry at that position.
 */
package com.valvolio.xtvmanager.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.valvolio.xtvmanager.R
import com.valvolio.xtvmanager.model.LeftMenuInfo
import com.valvolio.xtvmanager.util.getString

class LeftMenuAdapter(showApps: Boolean) : BaseAdapter() {
    private val menuData : Array<LeftMenuInfo>
    init {
        // With showApps true, positions 0, 1 and 2 are apps, channel and about. Otherwise channel
        // is 0 and about is 1. Code that handles clicks by position must allow for this shift.
        menuData = if (showApps){
            arrayOf(
                LeftMenuInfo(R.mipmap.ic_menu_discovery, getString(R.string.menu_apps)),
                LeftMenuInfo(R.mipmap.ic_menu_channel, getString(R.string.menu_channel)),
                LeftMenuInfo(R.mipmap.ic_menu_about, getString(R.string.menu_about))
            )
        }else{
            arrayOf(
                LeftMenuInfo(R.mipmap.ic_menu_channel, getString(R.string.menu_channel)),
                LeftMenuInfo(R.mipmap.ic_menu_about, getString(R.string.menu_about))
            )
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The holder is kept in the view's tag so a recycled view can reach it and bind its new
        // position.
        return if (convertView == null){
            val holder = LeftMenuViewHolder.create(parent)
            holder.itemView.tag = holder
            holder.setData(menuData[position])
            holder.itemView
        }else{
            (convertView.tag as LeftMenuViewHolder).apply { setData(menuData[position]) }.itemView
        }
    }

    override fun getItem(position: Int): Any? {
        return menuData[position]
    }

    override fun getCount(): Int {
        return menuData.size
    }

    override fun getItemId(position: Int): Long {
        // The position serves as the id because menuData is set once in init.
        return position.toLong()
    }
}
