/*
 * Shows apps from the view model's LiveData in a grid with ROW spans, passing each non-null
 * emitted list to AppsAdapter. initView must run before initData, because initData binds the
 * adapter that initView creates. appList keeps the latest emission, and notifyDataSetChanged
 * reuses it: the view model checks it, and then every row is redrawn.
 */
package com.valvolio.xtvmanager.fragment

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.valvolio.xtvmanager.R
import com.valvolio.xtvmanager.adapter.AppsAdapter
import com.valvolio.xtvmanager.base.BaseFragment
import com.valvolio.xtvmanager.model.AppInfo
import com.valvolio.xtvmanager.viewmodel.AppsViewModel
import kotlinx.android.synthetic.main.fragment_apps.view.*

class AppsFragment : BaseFragment<AppsViewModel>() {

    companion object {
        const val ROW = 3
        const val INSTALLBACK = 20086
    }

    private lateinit var appList: List<AppInfo>
    private lateinit var adapter: AppsAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_apps
    }

    override fun initView(context:Context) {
        adapter = AppsAdapter(this)
    }

    override fun initData(context:Context) {

        view!!.rv_apps.adapter = adapter
        view!!.rv_apps.layoutManager = GridLayoutManager(context, ROW)

        // Observed for the view's lifetime; each new view observes again. Each emission replaces
        // appList.
        viewModel.appListData.observe(viewLifecycleOwner) {
            it?.let { list ->
                appList = list
                adapter.submitData(appList)
            }
        }

    }

    // Needs at least one non-null emission first, or reading the lateinit appList throws.
    fun notifyDataSetChanged(){
        viewModel.checkApkFile(appList)
        adapter.submitData(appList)
        adapter.notifyItemRangeChanged(0,appList.size)
    }

}
