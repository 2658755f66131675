/*
 * Small helpers for click handling, showing a view, short toasts and formatting epoch milliseconds
 * as date or time text.
 */
package com.fenrano.api

import android.content.Context
import android.view.View
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

fun View.bind(action: () -> Unit) = onClick(action)

fun View.visible() {
    visibility = View.VISIBLE
}

fun showToast(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

/**
 * Both formatters use a fixed Locale.CHINA and the device's default time zone.
 */
fun formatDate(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))

/**
 * HH gives 24-hour time, so 9:05 pm prints as "21:05".
 */
fun formatTime(millis: Long): String = SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(millis))
