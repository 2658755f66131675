// Stand-in for the map SDK (model types and camera updates).
package com.fenrano.api.maps.model

import android.graphics.Bitmap
import com.fenrano.api.maps.DiMap
import kotlin.math.log2
import kotlin.math.pow

data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float, val tilt: Float, val bearing: Float)

class Marker(val position: LatLng, val icon: Bitmap)

class Polyline(private val map: DiMap, val points: List<LatLng>, val width: Float, val colors: List<Int>) {
    fun remove() { map.lines.remove(this) }
}

class Polygon

/** Turns the current camera and the map's size in pixels into the new camera. */
class CameraUpdate internal constructor(internal val apply: (CameraPosition, Int, Int) -> CameraPosition)

object CameraUpdateFactory {
    private const val MAX_ZOOM = 20.0

    // Degrees per screen pixel at a zoom level (256 px tiles).
    private fun degPerPx(zoom: Double) = 360.0 / (256 * 2.0.pow(zoom))

    // Screen pixels: x to the east, y to the south.
    fun scrollBy(x: Float, y: Float) = CameraUpdate { c, _, _ ->
        val d = degPerPx(c.zoom.toDouble())
        c.copy(target = LatLng(c.target.latitude - y * d, c.target.longitude + x * d))
    }

    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { c, _, _ -> c.copy(target = latLng, zoom = zoom) }
    fun zoomTo(zoom: Float) = CameraUpdate { c, _, _ -> c.copy(zoom = zoom) }
    fun zoomIn() = CameraUpdate { c, _, _ -> c.copy(zoom = c.zoom + 1) }
    fun zoomOut() = CameraUpdate { c, _, _ -> c.copy(zoom = c.zoom - 1) }

    /** Fits the points into the map minus the padding, centred in the padded area. */
    fun newLatLngBoundsRect(points: List<LatLng>, left: Int, right: Int, top: Int, bottom: Int) = CameraUpdate { c, w, h ->
        val lats = points.map { it.latitude }
        val lons = points.map { it.longitude }
        val zoom = minOf(
            log2((w - left - right).coerceAtLeast(1) / ((lons.max() - lons.min()) * 256 / 360)),
            log2((h - top - bottom).coerceAtLeast(1) / ((lats.max() - lats.min()) * 256 / 360)),
            MAX_ZOOM
        )
        val d = degPerPx(zoom)
        c.copy(
            target = LatLng((lats.max() + lats.min()) / 2 - (bottom - top) / 2.0 * d, (lons.max() + lons.min()) / 2 + (right - left) / 2.0 * d),
            zoom = zoom.toFloat()
        )
    }
}
