// Stand-in for the maker's speech SDK: the engine's keys.
package com.venus.library.tts.config

class TtsConfig(val appId: String, val appKey: String, val appSecret: String, val sn: String, val debug: Boolean)
