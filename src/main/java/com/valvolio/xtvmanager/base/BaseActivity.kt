/*
 * Gives activities a view model built from their own generic type argument, plus a required layout
 * id.
 */
package com.valvolio.xtvmanager.base

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {
    protected lateinit var mViewModel: VM

    protected fun initViewModel() {
        // Reads VM from the direct superclass, so subclasses must extend BaseActivity<SomeVM>
        // directly. Call this before reading mViewModel.
        val type = javaClass.genericSuperclass as ParameterizedType
        mViewModel = ViewModelProvider.NewInstanceFactory().create(type.actualTypeArguments.first() as Class<VM>)
    }

    abstract fun getLayoutId(): Int
}
