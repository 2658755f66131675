package com.torsavio.library.map.entity

/** A calculated route: [distance] in metres, [time] in minutes, [description] the readable distance. */
class NavRoute {
    /**
     * Stays 0 until set, so an unset distance or time reads as 0.
     */
    var distance = 0
    var description: String? = null
    var time = 0
    var points: MutableList<LatLon>? = null
}
