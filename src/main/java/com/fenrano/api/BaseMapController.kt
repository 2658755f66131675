package com.fenrano.api

import android.graphics.Bitmap
import com.torsavio.library.dmap.PolygonManager
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.ParallelRoadState
import com.torsavio.library.map.entity.RouteLine

/** Base of a map controller: its listeners, its logger and the overlays drawn through the overlay manager. */
abstract class BaseMapController : IMapController {
    /** Told about navigation: arrival, back to light navigation, zoom level, parallel road, distance and time left, voice text. */
    interface NavListener {
        /**
         * Every event has an empty default, so a listener overrides only the ones it needs.
         */
        fun onArriveDestination() {}
        fun onBackToLightNav() {}
        fun onZoomLevelChange(level: Int) {}
        fun onParallelRoad(state: ParallelRoadState) {}
        fun onLeftDistanceAndTime(leftDistance: Int, leftTime: Int) {}
        fun onTtsText(text: String?) {}
    }

    var navListener: NavListener? = null
    protected var mapLoadedListener: OnMapLoadedListener? = null
        private set
    protected var cameraListener: CameraChangeListener? = null
        private set
    protected var clickListener: MapClickListener? = null
        private set
    /**
     * Null until setOverlayManager runs, so markers and route lines added before then are dropped.
     */
    private var overlays: PolygonManager? = null
    /**
     * Built on first read rather than in the constructor, so a subclass's own fields are set
     * before createLogger runs.
     */
    protected val logger: MapLogger? by lazy { createLogger() }

    protected abstract fun createLogger(): MapLogger?

    open fun setCameraChangeListener(listener: CameraChangeListener) { cameraListener = listener }
    open fun setMapClickListener(listener: MapClickListener) { clickListener = listener }
    protected fun setOverlayManager(manager: PolygonManager) { overlays = manager }

    /** Removes the route lines drawn through the overlay manager. */
    protected fun clearRouteLines() { overlays?.clearRouteLines() }

    /** Initialises the map view with no camera position. */
    fun resetCamera() = initMapView(null)
    fun setMapLoadedListener(listener: OnMapLoadedListener) { mapLoadedListener = listener }

    // Overlays need the loaded map: before it, nothing is drawn.
    fun addMarker(pos: LatLon, icon: Bitmap) { overlays?.addMarker(pos, icon) }
    fun addRouteLine(line: RouteLine) { overlays?.addRouteLine(line) }
}
