/*
 * Names the install and update states an app can be in.
 */
package com.valvolio.xtvmanager.model

enum class AppState {
    UNINSTALL, DOWNLOADED, INSTALLED, NEED_UPDATE, UPDATE_DOWNLOADED,
}
