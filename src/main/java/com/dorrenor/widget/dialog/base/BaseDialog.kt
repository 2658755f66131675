package com.dorrenor.widget.dialog.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.torsavio.module.business.R

/** A dialog that shows the layout getContentViewResId() and then sets it up in initView(). */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.widget_dialog) {
    abstract fun getContentViewResId(): Int
    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewResId())
        // initView runs after setContentView, so findViewById finds the layout's views there.
        initView()
    }
}
