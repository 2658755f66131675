package com.fenrano.api

import com.venus.library.tts.SpeechManager

/**
 * The spoken tip given on going to the background is cut off when the app comes back.
 */
object BackgroundTipManager {
    /**
     * Cuts off the spoken tip through the speech manager when the app comes back.
     */
    fun stop() = SpeechManager.stop()
}
