package com.fenrano.api

import android.graphics.Bitmap
import com.torsavio.library.dmap.PolygonManager
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.ParallelRoadState
import com.torsavio.library.map.entity.RouteLine

/** Base of a map controller: its listeners, its logger and the overlays drawn through the overlay manager. */
abstract class u3db : u3656 {
    /** Told about navigation: arrival, back to light navigation, zoom level, parallel road, distance and time left, voice text. */
    interface NavListener {
        fun onArriveDestination() {}
        fun 䱮() {}
        fun 䱮(level: Int) {}
        fun 䱮(state: ParallelRoadState) {}
        fun onLeftDistanceAndTime(leftDistance: Int, leftTime: Int) {}
        fun 䱮(text: String?) {}
    }

    var navListener: NavListener? = null
    private var mapLoadedListener: OnMapLoadedListener? = null
    private var cameraListener: u3407? = null
    private var clickListener: u3dd9? = null
    private var overlays: PolygonManager? = null
    private val logger by lazy { 䈄() }

    protected abstract fun 䈄(): u4127?
    protected fun 䱮(): u4127? = logger
    protected fun ⵕ() = navListener
    protected fun 㗕() = mapLoadedListener
    protected fun ࡄ() = cameraListener
    protected fun ᆪ() = clickListener

    open fun 䱮(listener: u3407) { cameraListener = listener }
    open fun 䱮(listener: u3dd9) { clickListener = listener }
    protected fun 䱮(manager: PolygonManager) { overlays = manager }

    /** Removes the route lines drawn through the overlay manager. */
    protected fun 㢩() { overlays?.clearRouteLines() }

    /** Initialises the map view with no camera position. */
    fun resetCamera() = 䱮(null as LatLon?)
    fun setMapLoadedListener(listener: OnMapLoadedListener) { mapLoadedListener = listener }

    // Overlays need the loaded map: before it, nothing is drawn.
    fun addMarker(pos: LatLon, icon: Bitmap) { overlays?.addMarker(pos, icon) }
    fun addRouteLine(line: RouteLine) { overlays?.addRouteLine(line) }
}
