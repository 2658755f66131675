package com.dorrenor.widget.dialog.loading

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import android.view.View
import com.torsavio.module.business.R

/** A small spinner dialog, with the message below it when there is one. */
object LoadingDialog {
    fun create(activity: Activity, message: String?): Dialog = Dialog(activity, R.style.widget_dialog).apply {
        setContentView(R.layout.widget_loading_dialog)
        // A null message hides the text, while an empty one leaves an empty line visible.
        findViewById<TextView>(R.id.widget_loading_message)!!.apply { text = message; visibility = if (message == null) View.GONE else View.VISIBLE }
        // Back and outside touches don't close it; the caller must dismiss it.
        setCancelable(false)
    }
}
