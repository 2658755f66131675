package com.torsavio.library.dmap

/** The route colours by traffic state (smooth, slow, jammed). */
class PolygonConfig(val routeColors: List<Int> = listOf(0xFF34B36B.toInt(), 0xFFF5A623.toInt(), 0xFFE64545.toInt()))
