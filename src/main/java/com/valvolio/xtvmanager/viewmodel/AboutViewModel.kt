/*
 * A view model adding nothing to BaseViewModel beyond its exception LiveData.
 */
package com.valvolio.xtvmanager.viewmodel

import com.valvolio.xtvmanager.base.BaseViewModel

class AboutViewModel : BaseViewModel()
