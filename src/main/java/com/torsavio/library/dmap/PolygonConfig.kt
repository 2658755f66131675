package com.torsavio.library.dmap

/** Polygon style ([strokeWidth] in dp) and the route colours by traffic state (smooth, slow, jammed). */
class PolygonConfig(
    val fillColor: Int = 0x3307AFFF,
    val strokeColor: Int = 0xFF07AFFF.toInt(),
    val strokeWidth: Float = 2f,
    val routeColors: List<Int> = listOf(0xFF34B36B.toInt(), 0xFFF5A623.toInt(), 0xFFE64545.toInt())
)
