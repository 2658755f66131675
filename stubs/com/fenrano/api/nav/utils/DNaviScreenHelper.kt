// Stand-in for the navigation SDK (keeps the screen on during navigation; lock state only).
package com.fenrano.api.nav.utils

import android.content.Context

class DNaviScreenHelper private constructor() {
    var isScreenUnlocked = false
        private set
    var isWakeLockHeld = false
        private set

    fun unlockScreen() { isScreenUnlocked = true }
    fun acquireWakeLock() { isWakeLockHeld = true }
    fun releseWakeLock() { isWakeLockHeld = false }
    fun destroy() { instance = null }

    companion object {
        private var instance: DNaviScreenHelper? = null

        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context) = instance ?: DNaviScreenHelper().also { instance = it }
    }
}
