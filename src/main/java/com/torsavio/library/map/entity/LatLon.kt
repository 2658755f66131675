/*
 * A latitude-longitude pair; PolygonManager converts it into the map's LatLng.
 */
package com.torsavio.library.map.entity

data class LatLon(val lat: Double, val lon: Double)
