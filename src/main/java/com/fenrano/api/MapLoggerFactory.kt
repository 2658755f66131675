package com.fenrano.api

import android.util.Log

/** Makes a logger writing to android.util.Log under a tag. */
object MapLoggerFactory {
    /**
     * Each call returns a new logger that writes log at debug level and error at error level.
     */
    fun create(tag: String): MapLogger = object : MapLogger {
        override fun log(msg: String) { Log.d(tag, msg) }
        override fun error(msg: String) { Log.e(tag, msg) }
    }
}
