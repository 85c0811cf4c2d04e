/*
 * Inflates a layout resource with the parent's context; by default the view is not attached to the
 * parent.
 */
package com.valvolio.xtvmanager.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

interface IFLayoutInflater {
    fun inflaterView(layoutRes: Int, parent: ViewGroup, attach: Boolean = false): View {
        return LayoutInflater.from(parent.context).inflate(layoutRes, parent, attach)
    }
}
