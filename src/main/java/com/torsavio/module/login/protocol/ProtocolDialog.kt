/*
 * Builds the consent dialog from the content's spannable text and routes each button through a
 * click-aspect wrapper that dismisses the dialog and then runs the matching callback.
 */
package com.torsavio.module.login.protocol

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.torsavio.module.business.R

/**
 * Asks for consent to the protocols of the content; the driver agrees or leaves.
 */
class ProtocolDialog(
    activity: Activity,
    private val content: ProtocolContent,
    private val onAgree: () -> Unit,
    private val onDisagree: () -> Unit
) : Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_protocol)
        // Without a button choice, the dialog cannot be dismissed by back or by an outside tap.
        setCancelable(false)
        findViewById<TextView>(R.id.tv_protocol_content).apply {
            text = content.spannableText
            // Lets the clickable spans in the text react to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<View>(R.id.btn_protocol_agree).setOnClickListener(`ProtocolDialog$1` {
            dismiss()
            onAgree()
        })
        findViewById<View>(R.id.btn_protocol_disagree).setOnClickListener(`ProtocolDialog$2` {
            dismiss()
            onDisagree()
        })
    }
}
