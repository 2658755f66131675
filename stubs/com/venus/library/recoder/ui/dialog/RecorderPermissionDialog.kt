// Stand-in for the maker's recorder permission screen (not rebuilt): a plain dialog whose button
// calls the listener.
package com.venus.library.recoder.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

class RecorderPermissionDialog {
    class Builder(private val activity: Activity) {
        private var cancelable = false
        private var listener: (() -> Unit)? = null

        fun setCanCancel(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setListener(listener: () -> Unit) = apply { this.listener = listener }

        fun build(): Dialog = AlertDialog.Builder(activity)
            .setMessage("请开启录音权限")
            .setPositiveButton("去设置") { _, _ -> listener?.invoke() }
            .setCancelable(cancelable)
            .create()
    }
}
