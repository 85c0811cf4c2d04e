/*
 * Shows installed apps from the view model in a four-span grid. Unlike AppsFragment, it asks the
 * view model for the list directly instead of observing it. So the list changes only when initData
 * or notifyDataSetChanged fetches it again. initView must run before initData, which uses its
 * adapter.
 */
package com.valvolio.xtvmanager.fragment

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.valvolio.xtvmanager.R
import com.valvolio.xtvmanager.adapter.ChannelApkAdapter
import com.valvolio.xtvmanager.base.BaseFragment
import com.valvolio.xtvmanager.viewmodel.ChannelViewModel
import kotlinx.android.synthetic.main.fragment_channel.view.*

class ChannelFragment : BaseFragment<ChannelViewModel>() {

    companion object {
        const val ROW = 4
    }

    private lateinit var adapter: ChannelApkAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_channel
    }

    override fun initView(context: Context) {
        adapter = ChannelApkAdapter()
    }

    override fun initData(context: Context) {

        view!!.rv_channel.adapter = adapter
        view!!.rv_channel.layoutManager = GridLayoutManager(context, ROW)

        adapter.submitData(viewModel.getInstalledAppList())

    }

    fun notifyDataSetChanged(){
        adapter.submitData(viewModel.getInstalledAppList())
        // Rebinds every row, because the newly fetched list may differ in size or order.
        adapter.notifyDataSetChanged()
    }

}
