package com.dorrenor.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.dorrenor.widget.dialog.loading.SkioAlertDialog

/** A titled SkioAlertDialog whose two buttons both close it; confirm calls its listener first. */
object TitleMsgDialog {
    fun interface Listener { fun onClick(dialog: Dialog, button: View) }

    class Builder(context: Context) {
        private val b = SkioAlertDialog.Builder(context)

        fun setTitle(title: String) = apply { b.title = title }
        fun setMessage(message: String) = apply { b.setMessage(message) }
        fun setCancelText(text: String) = apply { b.setNegativeText(text) }
        fun setCancelColor(color: Int) = apply { b.negativeColor = color }
        fun setConfirmText(text: String) = apply { b.setPositiveText(text) }
        fun setOnConfirmListener(l: Listener) = apply { b.setOnConfirmListener { d, v -> l.onClick(d, v); d.dismiss() } }
        fun setCancelable(cancelable: Boolean) = apply { b.setCancelable(cancelable) }
        fun build(): Dialog = b.create()
    }
}
