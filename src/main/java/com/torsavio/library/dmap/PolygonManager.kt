/*
 * The Polyline of each added route line is kept, so clearRouteLines removes exactly the lines this
 * manager drew. Markers are not tracked, and polygons are only read through getPolygon.
 */
package com.torsavio.library.dmap

import android.content.Context
import android.graphics.Bitmap
import com.fenrano.api.maps.DiMap
import com.fenrano.api.maps.model.LatLng
import com.fenrano.api.maps.model.Polygon
import com.fenrano.api.maps.model.Polyline
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.RouteLine

/** Draws the controller's overlays on the map (markers and route lines) and keeps its polygons by id. */
class PolygonManager(context: Context, private val map: DiMap, private val config: PolygonConfig) {
    private val polygons = HashMap<String, Polygon>()
    private val routeLines = mutableListOf<Polyline>()

    fun getPolygon(polygonId: String) = polygons[polygonId]

    fun addMarker(pos: LatLon, icon: Bitmap) = map.addMarker(toLatLng(pos), icon)

    fun addRouteLine(line: RouteLine) {
        // Each segment's traffic state indexes config.routeColors: with the defaults, states [0,
        // 2] colour the segments with the first and third colours; a state past the end of the
        // list throws.
        routeLines += map.addPolyline(line.points.map(::toLatLng), line.width.toFloat(), line.trafficStates.map { config.routeColors[it] })
    }

    fun clearRouteLines() {
        routeLines.forEach { it.remove() }
        // Cleared after removal so that a later call does not remove the same lines again.
        routeLines.clear()
    }

    private fun toLatLng(pos: LatLon) = LatLng(pos.lat, pos.lon)
}
