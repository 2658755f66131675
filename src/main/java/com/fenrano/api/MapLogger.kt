/*
 * Debug and error logging; MapLoggerFactory sends both to android.util.Log.
 */
package com.fenrano.api

interface MapLogger {
    fun log(msg: String)
    fun error(msg: String)
}
