/*
 * Pairs an icon id with a name for one left-menu entry.
 */
package com.valvolio.xtvmanager.model

data class LeftMenuInfo(
        val menuIconId: Int,
        val menuName: String
)
