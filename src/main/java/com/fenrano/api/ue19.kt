package com.fenrano.api

import android.util.Log

/** Makes a logger writing to android.util.Log under a tag. */
object ue19 {
    fun 䱮(tag: String): u4127 = object : u4127 {
        override fun log(msg: String) { Log.d(tag, msg) }
        override fun error(msg: String) { Log.e(tag, msg) }
    }
}
