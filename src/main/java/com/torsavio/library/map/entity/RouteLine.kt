package com.torsavio.library.map.entity

/** A line along [points], [width] pixels wide, coloured per segment by traffic state (0 smooth, 1 slow, 2 jammed). */
class RouteLine(val points: List<LatLon>, val width: Double, val trafficStates: List<Int>)
