package com.valvolio.xtvmanager.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    /**
     * Failures of the view model's requests are posted here.
     */
    val exception = MutableLiveData<Throwable>()
}
