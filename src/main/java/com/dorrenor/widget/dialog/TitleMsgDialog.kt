/*
 * Wraps SkioAlertDialog.Builder under cancel and confirm names. Each setter forwards to the
 * wrapped builder and returns this Builder for chaining; build() creates the dialog.
 */
package com.dorrenor.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.dorrenor.widget.dialog.loading.SkioAlertDialog

/** A titled SkioAlertDialog whose two buttons both close it; confirm calls its listener first. */
object TitleMsgDialog {
    fun interface Listener { fun onClick(dialog: Dialog, button: View) }

    class Builder(context: Context) {
        private val builder = SkioAlertDialog.Builder(context)

        fun setTitle(title: String) = apply { builder.title = title }
        fun setMessage(message: String) = apply { builder.setMessage(message) }
        fun setCancelText(text: String) = apply { builder.setNegativeText(text) }
        fun setCancelColor(color: Int) = apply { builder.negativeColor = color }
        fun setConfirmText(text: String) = apply { builder.setPositiveText(text) }
        /**
         * The wrapped listener dismisses after l returns. Without this setter the confirm button
         * does nothing, since SkioAlertDialog's positive button only calls its listener.
         */
        fun setOnConfirmListener(l: Listener) = apply { builder.setOnConfirmListener { d, v -> l.onClick(d, v); d.dismiss() } }
        fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }
        /**
         * Each call creates a new dialog from the current settings.
         */
        fun build(): Dialog = builder.create()
    }
}
