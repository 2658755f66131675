// Stand-in for the maker's logging library, on android.util.Log.
package com.venus.library.log

import android.util.Log

object LogUtil {
    private const val TAG = "LogUtil"

    @JvmStatic
    fun i(tag: String, vararg msg: Any?) {
        Log.i(tag, msg.joinToString(""))
    }

    @JvmStatic
    fun e(msg: Any?) {
        if (msg is Throwable) Log.e(TAG, msg.message, msg) else Log.e(TAG, msg.toString())
    }
}
