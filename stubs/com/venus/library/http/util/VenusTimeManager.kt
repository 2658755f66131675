// Stand-in for the maker's http library: server time, from the offset of the last answer's Date.
package com.venus.library.http.util

class VenusTimeManager {
    var offset = 0L

    val serverTime: Long
        get() = System.currentTimeMillis() + offset

    companion object {
        val INSTANCE = VenusTimeManager()
    }
}
