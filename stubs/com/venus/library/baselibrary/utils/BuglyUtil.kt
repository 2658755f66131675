// Stand-in for the maker's crash report (not rebuilt): errors go to the log.
package com.venus.library.baselibrary.utils

import android.util.Log

object BuglyUtil {
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
