// Stand-in for the maker's base SDK: check points of a flow, written to the log.
package com.venus.library.baselibrary.log

import android.util.Log

object ErrorCheckUtil {
    fun check(tag: String, msg: String) {
        Log.i("ErrorCheck", "$tag: $msg")
    }
}
