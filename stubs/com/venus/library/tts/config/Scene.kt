// Stand-in for the maker's speech SDK: what a text is spoken for.
package com.venus.library.tts.config

enum class Scene { Application, Push, Navigation }
