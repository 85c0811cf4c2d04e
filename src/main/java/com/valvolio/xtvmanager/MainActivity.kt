/*
 * Hosts the main screen: a left ListView menu whose selected row drives a ViewPager of fragments
 * supplied by the view model. onCreate sets up the view model, wires the menu and the pager,
 * requests storage permission and installs focus handling. It then makes sure a channel id exists
 * and stores it on ChannelTool. A focus-search hook on the root layout steers D-pad movement
 * between the menu and the pages.
 */
package com.valvolio.xtvmanager

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.valvolio.xtvmanager.adapter.LeftMenuAdapter
import com.valvolio.xtvmanager.base.BaseActivity
import com.valvolio.xtvmanager.fragment.AppsFragment
import com.valvolio.xtvmanager.fragment.ChannelFragment
import com.valvolio.xtvmanager.util.ChannelDataUtil
import com.valvolio.xtvmanager.util.ChannelTool
import com.valvolio.xtvmanager.viewmodel.MainActivityModel
import com.valvolio.xtvmanager.widget.MainViewPager
import com.valvolio.xtvmanager.widget.SearchLinearLayout

class MainActivity : BaseActivity<MainActivityModel>() {
    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * Built on first access; the first read is in initView, which onCreate runs after
     * initViewModel.
     */
    private val mFragmentList by lazy {
        mViewModel.getFragmentList()
    }

    /**
     * Set to the menu position on each selection; stays -1 until the first one.
     */
    private var mFocusedMenuPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initViewModel()
        initView()
        checkPermissions()
        focusObserver()
        checkChannel(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Refreshes both fragments after returning from an install, and only when there are more
        // than two fragments; the casts rely on the first two list entries being an AppsFragment
        // and a ChannelFragment.
        if (requestCode == AppsFragment.INSTALLBACK && mFragmentList.size > 2){
            (mFragmentList.first() as AppsFragment).notifyDataSetChanged()
            (mFragmentList[1] as ChannelFragment).notifyDataSetChanged()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun checkChannel(context: Context) {
        var channelId = ChannelDataUtil.getChannelId(context)
        Log.d("checkChannel", channelId.toString())
        // -1 from ChannelDataUtil means no channel id is stored, so a new channel is created, and
        // a result of 0 is not saved; ChannelTool.channelId is assigned in every case.
        if (channelId == -1L) {
            try {
                channelId = ChannelTool.addChannel(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (channelId != 0L) {
                ChannelDataUtil.setChannelId(context, channelId)
            }
        }
        ChannelTool.channelId = channelId
    }

    private fun initView() {
        findViewById<ListView>(R.id.list_main).adapter = LeftMenuAdapter(mFragmentList.size > 2)
        // Allowing as many offscreen pages as there are fragments keeps every page alive, so
        // switching menu rows does not recreate a fragment.
        findViewById<MainViewPager>(R.id.viewpager_main).offscreenPageLimit = mFragmentList.size
        findViewById<MainViewPager>(R.id.viewpager_main).adapter = object : FragmentPagerAdapter(
            supportFragmentManager
        ) {
            override fun getItem(position: Int): Fragment {
                // Assumes every view-model entry is a Fragment; any other type throws
                // ClassCastException here.
                return mFragmentList[position] as Fragment
            }

            override fun getCount(): Int {
                return mFragmentList.size
            }
        }
        findViewById<ListView>(R.id.list_main).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Menu position maps one-to-one to the pager page, so moving through the list with
                // the D-pad switches pages.
                view?.requestFocus()
                mFocusedMenuPosition = position
                findViewById<MainViewPager>(R.id.viewpager_main).currentItem = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    private fun checkPermissions() {
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        // Runtime permission checks exist only from API 23; only the read permission is checked,
        // but both are requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    permissions[0]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(this, permissions, 0x141)
            }
        }
    }

    private fun focusObserver(){
        findViewById<SearchLinearLayout>(R.id.ll_main).viewTreeObserver.addOnGlobalFocusChangeListener(object : ViewTreeObserver.OnGlobalFocusChangeListener{
            override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
                Log.d("DDD","oldFocus:$oldFocus   \n    newFocus:$newFocus")
            }

        })
        findViewById<SearchLinearLayout>(R.id.ll_main).setOnFocusSearchListener(object : SearchLinearLayout.OnFocusSearchListener{
            override fun onFocusSearch(focused: View?, nextfocused: View?, direction: Int): View? {
                when(direction){
                    View.FOCUS_LEFT -> {
                        // A left move onto a RelativeLayout is redirected to the menu's selected
                        // row, so focus returns to the active menu entry.
                        return if (nextfocused is RelativeLayout) findViewById<ListView>(R.id.list_main).selectedView else nextfocused
                    }
                    View.FOCUS_RIGHT -> {
                        val pos = findViewById<ListView>(R.id.list_main).selectedItemPosition
                        val counts = findViewById<ListView>(R.id.list_main).childCount - 1
                        // When the selected position equals childCount - 1, e.g. position 2 with
                        // three children, focus stays on the current view and the right press goes
                        // nowhere; otherwise the default target is used.
                        return if (pos == counts) {
                            focused
                        }
                        else {
                            nextfocused
                        }
                    }
                    else -> {
                        return nextfocused
                    }
                }
            }

        })
    }
}
