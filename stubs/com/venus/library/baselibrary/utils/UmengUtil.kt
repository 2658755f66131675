// Stand-in for the maker's analytics (not rebuilt): it records the counted events.
package com.venus.library.baselibrary.utils

object UmengUtil {
    val events = mutableListOf<Int>()

    fun stat(eventRes: Int) {
        events.add(eventRes)
    }
}
