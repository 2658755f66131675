/*
 * Debug and error logging under the fixed tag "DMap".
 */
package com.torsavio.library.dmap

import android.util.Log

private const val TAG = "DMap"

fun logDebug(msg: String) { Log.d(TAG, msg) }

fun logError(msg: String) { Log.e(TAG, msg) }
