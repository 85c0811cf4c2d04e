/*
 * Top-level helpers that resolve string and drawable resource ids through the application
 * instance, so callers need no Context.
 */
package com.valvolio.xtvmanager.util

import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.valvolio.xtvmanager.XTVApp

fun getString(@StringRes id: Int): String = XTVApp.instance().getString(id)


fun getDrawable(@DrawableRes id: Int): Drawable? = XTVApp.instance().getDrawable(id)
