/*
 * Creates each requested ViewModel by reflectively calling its no-argument constructor, so classes
 * without one cannot be built here.
 */
package com.valvolio.xtvmanager.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory : ViewModelProvider.NewInstanceFactory() {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        return modelClass.newInstance()
    }
}
