package com.torsavio.module.business.toptip

import android.os.Handler
import android.os.Looper

/**
 * The tips shown at the top of the screen; stop drops those still waiting to show.
 */
class TopTipManager private constructor() {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * A null token removes every callback and message this handler holds.
     */
    fun stop() = handler.removeCallbacksAndMessages(null)

    companion object {
        private val shared by lazy { TopTipManager() }

        fun getInstance() = shared
    }
}
