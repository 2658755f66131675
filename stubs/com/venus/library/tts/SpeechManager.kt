// Stand-in for the maker's speech SDK (a speech engine is not rebuilt): it records what it is
// asked to say, and scenes under a barrier stay silent.
package com.venus.library.tts

import android.content.Context
import com.venus.library.tts.config.Scene
import com.venus.library.tts.config.TtsConfig

object SpeechManager {
    val spoken = mutableListOf<String>()
    private val barriers = mutableSetOf<Scene>()
    var config: TtsConfig? = null
        private set

    fun init(context: Context, config: TtsConfig, onError: () -> Unit) {
        this.config = config
        if (config.appId.isEmpty()) onError()
    }

    fun speak(text: String, scene: Scene, priority: Int = 0) {
        if (scene !in barriers) spoken.add(text)
    }

    fun setBarrierForScene(scene: Scene) {
        barriers.add(scene)
    }

    fun clearBarrierForScene(scene: Scene) {
        barriers.remove(scene)
    }

    fun stop() {}

    fun release() {
        config = null
    }
}
