/*
 * Shows a rounded app icon and a version line on the about screen. initView does nothing, and
 * initData loads both, so it needs the fragment's view to exist already.
 */
package com.valvolio.xtvmanager.fragment

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.valvolio.xtvmanager.R
import com.valvolio.xtvmanager.base.BaseFragment
import com.valvolio.xtvmanager.util.ApkUtil
import com.valvolio.xtvmanager.util.getDrawable
import com.valvolio.xtvmanager.viewmodel.AboutViewModel
import kotlinx.android.synthetic.main.fragment_about.view.*

class AboutFragment : BaseFragment<AboutViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_about
    }

    override fun initView(context: Context) {

    }

    override fun initData(context: Context) {
        // RoundedCorners(20) rounds by 20 pixels. view!! throws if this runs before the view is
        // created or after it is destroyed.
        Glide.with(context)
            .load(getDrawable(R.mipmap.icon_xtv_simple))
            .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
            .into(view!!.iv_abt)

        loadAppInfo(context)
    }

    private fun loadAppInfo(context: Context) {
        val packageInfo = ApkUtil.getPackageInfo(context)
        packageInfo?.let { pac ->
            val version = getString(R.string.app_version)+pac.versionName
            view!!.tvVersion_abt.text = version
        }
    }

}
