/*
 * Shows a list of AppInfo rows, each built by AppsViewHolder with the hosting fragment. The diff
 * callback treats rows with the same package_name as the same item. A row is rebound only when its
 * version_code or state changes. A row whose holder is mid-download is left untouched, so its
 * progress display survives list updates.
 */
package com.valvolio.xtvmanager.adapter

import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import com.pelraren.downloader.util.logd
import com.valvolio.xtvmanager.base.BaseRVAdapter
import com.valvolio.xtvmanager.model.AppInfo

class AppsAdapter(private val fragment: Fragment) : BaseRVAdapter<AppInfo, AppsViewHolder>() {
    /**
     * Item identity is the package name alone. Content also compares version_code and state, so a
     * move from UNINSTALL to INSTALLED for the same package counts as changed content and triggers
     * a rebind.
     */
    override fun getMDiffCallback(): DiffUtil.ItemCallback<AppInfo> {
        return object : DiffUtil.ItemCallback<AppInfo>() {
            override fun areItemsTheSame(oldItem: AppInfo, newItem: AppInfo): Boolean {
                Log.d("areItemsTheSame", "${newItem.package_name}  ${oldItem.package_name == newItem.package_name}")
                return oldItem.package_name == newItem.package_name
            }

            override fun areContentsTheSame(oldItem: AppInfo, newItem: AppInfo): Boolean {
                val same: Boolean = oldItem.package_name == newItem.package_name &&
                        oldItem.version_code == newItem.version_code &&
                        oldItem.state == newItem.state
                logd("areContentsTheSame", "${newItem.package_name}  $same")
                return same
            }
        }
    }

    override fun onBindViewHolder(holder: AppsViewHolder, position: Int) {
        // While a download runs, setData would reset the button and click handler, so the bind is
        // skipped and the holder keeps showing progress.
        if (!holder.isDownload) {
            logd("onBindViewHolder", data.currentList[position].name + " " + data.currentList[position].state)
            holder.setData(data.currentList[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppsViewHolder {
        return AppsViewHolder.create(parent, fragment)
    }

}
