/*
 * Declares the map and navigation operations a controller offers, plus hooks named after the
 * Android lifecycle callbacks. BaseMapController implements it as an abstract class and builds
 * resetCamera on top of initMapView.
 */
package com.fenrano.api

import android.graphics.Rect
import android.os.Bundle
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.Pos

/** The map operations a map controller implements. */
interface IMapController {
    /**
     * BaseMapController.resetCamera calls this with a null camera position.
     */
    fun initMapView(cameraPos: LatLon?)
    fun initNavigation(bundle: Bundle?): Boolean
    fun clearMap()
    fun requestRoute(start: LatLon, end: LatLon, callback: RouteCallback?)
    fun showRoutePlan(start: LatLon, end: LatLon, callback: RouteCallback?)
    fun startNavigation()
    fun exitFullNavigation()
    fun stopNavigation()
    fun scrollBy(disX: Float, dir: Pos)
    /**
     * animate defaults to false, so a caller may pass only the position.
     */
    fun moveCamera(pos: LatLon, animate: Boolean = false)
    fun zoomTo(zoom: Float)
    fun zoomIn()
    fun zoomOut()
    fun autoScaleNavViewToBestVisual(points: MutableList<LatLon>?)
    fun autoScaleNavView(points: List<LatLon>, padding: Rect?)
    fun setNavPadding(padding: Rect?)
    fun switchBridge(bridgeType: Int)
    fun switchMainRoad(roadType: Int)
    fun setTrafficEnabled(enable: Boolean)
    fun getNavigationMode(): Int?
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
}
