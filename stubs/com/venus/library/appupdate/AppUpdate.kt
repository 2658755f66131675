// Stand-in for the maker's app update service (not rebuilt): it records the checks it is asked for.
package com.venus.library.appupdate

import android.app.Activity

class AppUpdate private constructor() {
    var appUpdateInfo: Any? = null
    val checks = mutableListOf<String>()

    fun checkUpdate(activity: Activity, showTip: Boolean) {
        checks.add("checkUpdate:" + activity.javaClass.simpleName)
    }

    fun checkForceUpdate(activity: Activity, showTip: Boolean, showLoading: Boolean) {
        checks.add("checkForceUpdate:" + activity.javaClass.simpleName)
    }

    companion object {
        private val instance = AppUpdate()

        fun instance() = instance
    }
}
