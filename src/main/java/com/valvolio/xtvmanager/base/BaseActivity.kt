package com.valvolio.xtvmanager.base

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {
    protected lateinit var mViewModel: VM

    protected fun initViewModel() {
        // The concrete activity must extend BaseActivity directly with a real type argument, or
        // this cast fails.
        val lifecycle = javaClass.genericSuperclass as ParameterizedType
        val vmType = lifecycle.actualTypeArguments.first()
        val cls = vmType as Class<VM>
        // NewInstanceFactory needs a no-arg constructor and returns a new instance each call, not
        // one kept in the ViewModelStore.
        mViewModel = ViewModelProvider.NewInstanceFactory().create(cls)
    }

    abstract fun getLayoutId(): Int
}
