/*
 * Base fragment that inflates getLayoutId() without attaching it to the container. Once the view
 * exists, it calls initView and then initData, both with the view's context, and it creates its
 * view model lazily on first access.
 */
package com.valvolio.xtvmanager.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<VM : BaseViewModel> : Fragment() {

    /**
     * Made from the class's type argument, as BaseActivity does it, so the concrete fragment must
     * extend BaseFragment directly.
     */
    protected val viewModel: VM by lazy {
        // For a fragment declared as BaseFragment<ChannelViewModel>, the first type argument is
        // ChannelViewModel::class.java, which ViewModelFactory turns into the instance.
        val type = javaClass.genericSuperclass as ParameterizedType
        ViewModelFactory().create(type.actualTypeArguments.first() as Class<VM>)
    }

    abstract fun getLayoutId(): Int

    abstract fun initView(context: Context)

    abstract fun initData(context: Context)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before initData, so initData can rely on views set up there.
        initView(view.context)
        initData(view.context)
    }
}
