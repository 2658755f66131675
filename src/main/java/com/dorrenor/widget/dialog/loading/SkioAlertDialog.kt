/*
 * Alert dialog built from a Builder. create hands the builder itself to the private constructor,
 * and onCreate reads its title, message, colors, texts and callbacks when the dialog is first
 * created. Builder changes made after create but before that first show still apply; cancelable
 * does not, since init reads it at construction. Three listener forms feed the same two callbacks.
 */
package com.dorrenor.widget.dialog.loading

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.torsavio.module.business.R

/** A message (simple HTML allowed) with a positive and an optional negative button. */
class SkioAlertDialog private constructor(context: Context, private val builder: Builder) : Dialog(context, R.style.widget_dialog) {
    /**
     * Receives the dialog and the clicked button.
     */
    fun interface Listener { fun onClick(dialog: SkioAlertDialog, button: View) }
    /**
     * Receives the button's text and the dialog.
     */
    fun interface OnPositiveClickListener { fun onClick(text: String, dialog: SkioAlertDialog) }
    fun interface OnNegativeClickListener { fun onClick(text: String, dialog: SkioAlertDialog) }

    /**
     * Read once at construction; later Builder.setCancelable calls do not affect this dialog.
     */
    init { setCancelable(builder.cancelable) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.widget_alert_dialog)
        // A null title hides the title view.
        findViewById<TextView>(R.id.widget_alert_title)!!.apply { text = builder.title; visibility = if (builder.title == null) View.GONE else View.VISIBLE }
        findViewById<TextView>(R.id.widget_alert_message)!!.apply {
            // Legacy HTML mode, so "<b>x</b>" shows x in bold; the default "" shows nothing.
            text = HtmlCompat.fromHtml(builder.message, HtmlCompat.FROM_HTML_MODE_LEGACY)
            builder.messageColor?.let { setTextColor(it) }
        }
        findViewById<TextView>(R.id.widget_alert_positive)!!.apply {
            text = builder.positive
            // With no positive listener a click does nothing.
            setOnClickListener { builder.onPositive?.invoke(this@SkioAlertDialog, this) }
        }
        findViewById<TextView>(R.id.widget_alert_negative)!!.apply {
            // negative is null by default, so the button stays hidden unless a text is set.
            text = builder.negative; visibility = if (builder.negative == null) View.GONE else View.VISIBLE
            builder.negativeColor?.let { setTextColor(it) }
            // With no listener the negative button just closes the dialog.
            setOnClickListener { builder.onNegative?.invoke(this@SkioAlertDialog, this) ?: dismiss() }
        }
    }

    /** The positive button only calls its listener; the listener dismisses when it wants. */
    class Builder(private val context: Context) {
        /**
         * Null by default, which hides the title.
         */
        internal var title: String? = null
        internal var message = ""
        internal var messageColor: Int? = null
        /**
         * Empty by default, so the positive button has no label until one is set.
         */
        internal var positive = ""
        internal var negative: String? = null
        internal var negativeColor: Int? = null
        /**
         * Defaults to true, allowing back press and outside touch to close the dialog.
         */
        internal var cancelable = true
        /**
         * Written by both setOnPositiveClickListener and setOnConfirmListener; the last call wins.
         */
        internal var onPositive: ((SkioAlertDialog, TextView) -> Unit)? = null
        /**
         * Null leaves the negative button closing the dialog by itself.
         */
        internal var onNegative: ((SkioAlertDialog, TextView) -> Unit)? = null

        fun setMessage(message: String) = apply { this.message = message }
        fun setMessageColor(color: Int) = apply { messageColor = color }
        fun setPositiveText(text: String) = apply { positive = text }
        fun setConfirmText(text: String) = setPositiveText(text)
        fun setNegativeText(text: String) = apply { negative = text }
        fun setCancelText(text: String) = setNegativeText(text)
        /**
         * Clears any negative text, which hides the button again.
         */
        fun hideNegativeButton() = apply { negative = null }
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        /**
         * Passes the button's label at click time, not at setup.
         */
        fun setOnPositiveClickListener(l: OnPositiveClickListener) = apply { onPositive = { d, v -> l.onClick(v.text.toString(), d) } }
        fun setOnConfirmListener(l: Listener) = apply { onPositive = l::onClick }
        fun setOnNegativeClickListener(l: OnNegativeClickListener) = apply { onNegative = { d, v -> l.onClick(v.text.toString(), d) } }
        fun create() = SkioAlertDialog(context, this)
        /**
         * Same as create; each call makes a new dialog.
         */
        fun build() = create()
    }
}
