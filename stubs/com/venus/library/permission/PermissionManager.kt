// Stand-in for the maker's permission SDK (the permission screens are not rebuilt): what is
// granted already is answered at once; otherwise the request waits until answer() is called
// (the user has left the system dialog), and is answered from what the system then grants:
// onGranted when some are granted, onDenied with the refused ones, each with whether its
// rationale should be shown.
package com.venus.library.permission

import android.app.Activity
import android.content.pm.PackageManager

class PermissionManager private constructor() {
    class Callback {
        internal var granted: (() -> Unit)? = null
        internal var denied: ((List<Pair<String, Boolean>>) -> Unit)? = null

        fun onGranted(block: () -> Unit) {
            granted = block
        }

        fun onDenied(block: (List<Pair<String, Boolean>>) -> Unit) {
            denied = block
        }
    }

    private class Request(val activity: Activity, val permissions: Array<String>, val callback: Callback)

    private var pending: Request? = null
    val requested = mutableListOf<String>()

    fun requestPermission(activity: Activity, permission: String, callback: Callback.() -> Unit) =
        requestPermission(activity, arrayOf(permission), callback)

    fun requestPermission(activity: Activity, permissions: Array<String>, callback: Callback.() -> Unit) {
        requested.addAll(permissions)
        pending = Request(activity, permissions, Callback().apply(callback))
        if (permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) answer()
    }

    fun answer() {
        val request = pending ?: return
        pending = null
        val denied = request.permissions.filter { request.activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (denied.size < request.permissions.size) request.callback.granted?.invoke()
        if (denied.isNotEmpty()) request.callback.denied?.invoke(denied.map { it to request.activity.shouldShowRequestPermissionRationale(it) })
    }

    companion object {
        private val instance = PermissionManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
