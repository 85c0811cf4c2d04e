/*
 * Binds ApkPackageInfo items to ChannelApkViewHolder rows through BaseRVAdapter's diffing. The
 * callback lets DiffUtil keep a row whose pkgName is unchanged and rebind it only when the item as
 * a whole differs.
 */
package com.valvolio.xtvmanager.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.valvolio.xtvmanager.base.BaseRVAdapter
import com.valvolio.xtvmanager.model.ApkPackageInfo

/**
 * Adapter for the installed apps on the Channel page; rows are matched by package name.
 */
class ChannelApkAdapter : BaseRVAdapter<ApkPackageInfo, ChannelApkViewHolder>() {
    override fun getMDiffCallback(): DiffUtil.ItemCallback<ApkPackageInfo> {
        return object : DiffUtil.ItemCallback<ApkPackageInfo>() {
            override fun areItemsTheSame(oldItem: ApkPackageInfo, newItem: ApkPackageInfo): Boolean {
                return oldItem.pkgName == newItem.pkgName
            }

            /**
             * Uses ApkPackageInfo's own equals; a row is rebound only when that reports a change.
             */
            override fun areContentsTheSame(oldItem: ApkPackageInfo, newItem: ApkPackageInfo): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onBindViewHolder(holder: ChannelApkViewHolder, position: Int) {
        // Indexes data.currentList with the adapter position, so the position must refer to that
        // list.
        holder.setData(data.currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelApkViewHolder {
        return ChannelApkViewHolder.create(parent)
    }
}
