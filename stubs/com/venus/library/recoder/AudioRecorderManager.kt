// Stand-in for the maker's trip audio recorder (audio recording is not rebuilt): it records the
// recorder calls it is asked for.
package com.venus.library.recoder

class AudioRecorderManager private constructor() {
    val stopped = mutableListOf<String>()
    val uploadsExcept = mutableListOf<List<String>>()

    fun stopRecorder(name: String) {
        stopped.add(name)
    }

    // Uploads every stored recording except those of the given orders
    fun uploadAllAudio(except: List<String>) {
        uploadsExcept.add(except)
    }

    companion object {
        private val instance = AudioRecorderManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
