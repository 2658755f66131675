/*
 * Holds at most one overlay TextView in window. startService builds it and adds it through the
 * WindowManager; stopService removes it and clears the field, so a later start can add a new one.
 * Both use the application context, so the view is not tied to any activity.
 */
package com.torsavio.module.business.ui.window

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.torsavio.module.business.R

/**
 * While the app is in the background, a small floating window (when the driver allows overlays)
 * shows it still runs; a tap brings the app back.
 */
object SuspendWindowManager {
    private var window: TextView? = null

    fun startService(context: Context) {
        // Returns early when a window is already shown or overlay permission is missing, so
        // repeated calls add nothing.
        if (window != null || !Settings.canDrawOverlays(context)) return
        val app = context.applicationContext
        window = TextView(app).apply {
            text = app.getString(R.string.app_name)
            setBackgroundResource(R.color.colorPrimary)
            setOnClickListener {
                // NEW_TASK is needed because the start comes from the application context, not
                // from an activity.
                app.packageManager.getLaunchIntentForPackage(app.packageName)
                    ?.let { app.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            }
        }
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.END or Gravity.CENTER_VERTICAL }
        (app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(window, params)
    }

    fun stopService(context: Context) {
        val view = window ?: return
        (context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(view)
        window = null
    }
}
