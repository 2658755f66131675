package com.dorrenor.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.torsavio.module.business.R

/** A dialog at the bottom of the screen, full width; the caller sets its content. */
class BottomDialog(context: Context) : Dialog(context, R.style.widget_dialog) {
    /**
     * The caller sets the content before show, and onCreate runs at the first show.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After setContentView, which resets a floating window to wrap its content.
        window!!.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The window is full width, as tall as its content, and sits at the bottom.
            setGravity(Gravity.BOTTOM)
        }
    }
}
