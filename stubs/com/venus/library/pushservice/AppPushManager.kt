// Stand-in for the maker's push service (not rebuilt): it records whether push is on.
package com.venus.library.pushservice

import android.content.Context

object AppPushManager {
    var pushOn = true
        private set

    fun turnOffPush(context: Context) {
        pushOn = false
    }
}
