package com.fenrano.api

import android.content.Context
import android.os.PowerManager
import com.venus.library.baselibrary.base.BaseApplication

/**
 * Keeps the CPU awake while the main screen works, so location reports go on with the screen off.
 */
object KeepAliveManager {
    private var wakeLock: PowerManager.WakeLock? = null

    fun start() {
        // A second start keeps the held lock instead of acquiring another.
        if (wakeLock != null) return
        val power = BaseApplication.getAppContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "driver:keepAlive").apply { acquire() }
    }

    fun stop() {
        // Does nothing if start never ran. Clearing the lock lets the next start acquire a fresh
        // one.
        wakeLock?.release()
        wakeLock = null
    }
}
