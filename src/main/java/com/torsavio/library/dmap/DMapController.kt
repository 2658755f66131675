/*
 * Wraps a map view and its navigation presenter behind IMapController, converting between the
 * app's LatLon, NavRoute and CameraState types and the map library's LatLng, DNavRoute and
 * CameraPosition types. initMapView must run first: it adds a MapView to the root view, and once
 * the library reports the map ready it stores the DiMap and builds the polygon manager, after
 * which initNavigation can create the navigation view and its presenter. A private mode field
 * tracks browsing, light navigation and full navigation: a successful showRoutePlan enters light
 * mode, startNavigation moves to full, exitFullNavigation and closing the navigation view drop
 * back to light, and stopNavigation returns to browsing. Lifecycle calls are forwarded to the
 * MapView and the navigation view, and map and navigation events reach navListener, cameraListener
 * and clickListener in the app's own types.
 */
package com.torsavio.library.dmap

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.ViewGroup
import com.fenrano.api.maps.DiMap
import com.fenrano.api.maps.MapOptions
import com.fenrano.api.maps.MapView
import com.fenrano.api.maps.OnMapReadyCallback
import com.fenrano.api.maps.model.CameraPosition
import com.fenrano.api.maps.model.CameraUpdateFactory
import com.fenrano.api.maps.model.LatLng
import com.fenrano.api.maps.model.Polygon
import com.fenrano.api.nav.DNavOptions
import com.fenrano.api.nav.DNavRoute
import com.fenrano.api.nav.DNavType
import com.fenrano.api.nav.DNaviContract
import com.fenrano.api.nav.DNaviView
import com.fenrano.api.nav.model.DNaviDriverInfo
import com.fenrano.api.nav.model.DNaviOrderInfo
import com.fenrano.api.nav.model.DiDiTtsText
import com.fenrano.api.nav.model.ParallelRoadInfo
import com.fenrano.api.nav.route.IGetRoutesCallback
import com.fenrano.api.nav.utils.DNaviScreenHelper
import com.fenrano.api.BaseMapController
import com.fenrano.api.CameraChangeListener
import com.fenrano.api.Converter
import com.fenrano.api.IMapController
import com.fenrano.api.ListConverter
import com.fenrano.api.MapClickListener
import com.fenrano.api.MapLogger
import com.fenrano.api.MapLoggerFactory
import com.fenrano.api.RouteCallback
import com.torsavio.library.dmap.entity.NaviParams
import com.torsavio.library.map.entity.CameraState
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.library.map.entity.ParallelRoadState
import com.torsavio.library.map.entity.Pos

class DMapController constructor(
    ctx: Context,
    rootView: ViewGroup
) : BaseMapController(), IMapController {
    private val context: Context
    private val rootView: ViewGroup
    /**
     * Holds one of the MODE_* constants; it starts as MODE_BROWSE and is changed only by the
     * navigation methods and the view-close callback.
     */
    private var mode: Int
    private var mapView: MapView? = null
    private var diMap: DiMap? = null
    private var naviPresenter: DNaviContract.INaviPresenter? = null
    /**
     * Becomes true only inside onMapReady, whereas mapInitialized is set as soon as initMapView
     * runs, so a map can be initialized but not yet loaded.
     */
    private var mapLoaded = false
    private var mapInitialized = false
    private var naviView: DNaviContract.INaviView? = null
    private var polygonManager: PolygonManager? = null
    /**
     * Set by onDestroy and never cleared; read through isMapDestroyed.
     */
    private var mapDestroyed = false

    /**
     * Does nothing until initNavigation has created a presenter.
     */
    fun enterFullScreen() {
        naviPresenter?.fullScreen(2)
    }

    fun exitFullScreen() {
        naviPresenter?.fullScreen(1)
    }

    /**
     * Returns null when no presenter exists, so callers must treat null as "not navigating" rather
     * than as zero time.
     */
    fun getRemainingTime(): Int? {
        return naviPresenter?.getRemainingTime(-1)
    }

    fun getRemainingDistance(): Int? {
        return naviPresenter?.getRemainingDistance(-1)
    }

    /**
     * Returns false in two cases: the map is not ready yet, because diMap is set only in
     * onMapReady, or NaviParams.fromBundle yields null. A null bundle is replaced by an empty one,
     * so fromBundle always receives a Bundle.
     */
    override fun initNavigation(bundle: Bundle?): Boolean {
        logDebug("DDMapController#initNavigation()")
        if (diMap == null) {
            logError("DDMapController#initNavigation() mDiMap == null !!!")
            return false
        }
        val navParams = NaviParams.fromBundle(bundle ?: Bundle())
        if (navParams != null) {
            // addNaviView must run before initMap below, because it is what creates naviPresenter;
            // reversing the order would call initMap on a null presenter and silently skip it.
            addNaviView(
                DNaviDriverInfo(navParams.driverId, navParams.driverName),
                DNaviOrderInfo(
                    navParams.orderId,
                    navParams.orderStatus,
                    navParams.orderType,
                    navParams.orderExtra
                ),
                navParams.navType
            )

            // 启用地图旋转手势
            enableRotateGesture(diMap)
            naviPresenter?.initMap(diMap)
            logDebug("DDMapController#initNavigation() - mNavPresenter?.initMap(${diMap}) ")
            return true
        }
        return false
    }

    private fun enableRotateGesture(map: DiMap?) {
        map?.uiSettings?.isRotateGesturesEnabled = true
    }

    /**
     * Each call builds a new DNaviView on top of mapView inside rootView and replaces naviView and
     * naviPresenter with it. The listener set here turns presenter events into navListener calls
     * using the app's own types.
     */
    private fun addNaviView(
        driver: DNaviDriverInfo,
        order: DNaviOrderInfo,
        navType: DNavType
    ) {
        logDebug("DDMapController# addOperatePanel() navType=$navType")
        val navOptions = DNavOptions(driver, order, navType, false)
        naviView =
            DNaviView(context.applicationContext, mapView, rootView, navOptions)
        logger?.log("startNavigation() - 初始化导航")
        naviPresenter = naviView?.presenter
        logDebug("DDMapController# addOperatePanel() mNavPresenter=$naviPresenter")
        naviPresenter?.setDMapNavListener(object : NaviListenerAdapter() {
            override fun onArriveDestination() {
                navListener?.onArriveDestination()
            }

            // Closing the navigation view has the same effect as exitFullNavigation, but without
            // its check that the mode is currently full.
            override fun onNaviViewClose() {
                mode = MODE_NAV_LIGHT
                naviPresenter?.changeToLightNav()
                navListener?.onBackToLightNav()
            }

            override fun onZoomStatusChange(isZoomed: Boolean, currentLevel: Int) {
                navListener?.onZoomLevelChange(currentLevel)
            }

            // A null road info is dropped, so navListener only ever receives a non-null
            // ParallelRoadState.
            override fun onParallelRoad(parallelRoadInfo: ParallelRoadInfo?) {
                parallelRoadInfo?.let {
                    navListener?.onParallelRoad(
                        ParallelRoadState(
                            it.roadType, it.isShow
                        )
                    )
                }
            }

            override fun onLeftDistanceAndTime(leftDistance: Int, leftTime: Int) {
                navListener?.onLeftDistanceAndTime(leftDistance, leftTime)
            }

            override fun onTtsCallback(ttsText: DiDiTtsText?) {
                // A null TTS object is passed on as a null text.
                navListener?.onTtsText(ttsText?.text)
            }
        })
    }

    /**
     * Assigns the fields declared without initializers above; the controller always starts in
     * browsing mode.
     */
    init {
        this.context = ctx
        this.rootView = rootView
        this.mode = MODE_BROWSE
    }

    /**
     * Until onMapReady fires, diMap is null, so map calls made in between, such as clearMap,
     * zoomTo or moveCamera, return without any effect.
     */
    override fun initMapView(cameraPos: LatLon?) {
        logDebug("DDMapController#initMapView position=$cameraPos")
        // A second call is reported and ignored, so the root view keeps its one MapView.
        if (mapInitialized) {
            logger?.error("DDMapController#didi map has already initialized ... return ")
            return
        }
        mapInitialized = true
        addMapToRoot(rootView, cameraPos)
        // The polygon manager is created before mapLoadedListener is notified, so a listener
        // reacting to the load can already use getPolygon.
        mapView?.getMap(object : OnMapReadyCallback {
            override fun onMapReady(map: DiMap?) {
                mapLoaded = true
                diMap = map
                createPolygonManager()
                mapLoadedListener?.onMapLoaded()
                logDebug("DDMapController#mMapView?.getMap MapLoaded - and $map")
            }
        })
    }

    override fun clearMap() {
        logDebug("DDMapController# clearMap()")
        diMap?.clear()
    }

    /**
     * Runs only from onMapReady; when the map is null no manager is created, and getPolygon then
     * returns null.
     */
    private fun createPolygonManager() {
        diMap?.let {
            val polygonConfig = PolygonConfig()
            polygonManager = PolygonManager(context.applicationContext, it, polygonConfig)
            polygonManager?.let { manager ->
                setOverlayManager(manager)
            }
        }
    }

    fun getPolygon(polygonId: String): Polygon? {
        return polygonManager?.getPolygon(polygonId)
    }

    /**
     * Only calculates a route: it neither changes mode nor starts guidance. Without a presenter
     * from initNavigation the request is never made and the callback is never called.
     */
    override fun requestRoute(start: LatLon, end: LatLon, callback: RouteCallback?) {
        naviPresenter?.calculateRoutes(LatLng(start.lat, start.lon),
            LatLng(end.lat, end.lon),
            null,
            object : IGetRoutesCallback {
                override fun onFail(message: String) {
                    callback?.onFail(message)
                }

                // Only the first route is used. An empty list is reported through onFail with a
                // fixed message, so callers see a single failure path.
                override fun onSuccess(routes: List<DNavRoute>) {
                    if (routes.isNotEmpty()) {
                        val route = routes[0]
                        val navRoute = NavRoute()
                        navRoute.distance = route.distance
                        navRoute.description = route.distanceInfo
                        navRoute.time = route.time
                        // Converts each LatLng to a LatLon field by field, latitude to lat and
                        // longitude to lon.
                        navRoute.points = ListConverter.convert(route.routePoints, object :
                            Converter<LatLng, LatLon> {
                            override fun convert(from: LatLng): LatLon {
                                return LatLon(from.latitude, from.longitude)
                            }
                        })
                        callback?.onSuccess(navRoute)
                    } else {
                        callback?.onFail("calculateRoutes failed !!!")
                    }
                }
            })
    }

    override fun stopNavigation() {
        logDebug("DDMapController# stopNavigation()")
        // The presenter is stopped and dropped before its view is destroyed; the mode goes back to
        // browsing.
        mode = MODE_BROWSE
        clearRouteLines()
        naviPresenter?.stop()
        naviPresenter = null
        naviView?.onDestroy()
        logger?.log("stopNavigation() - 销毁导航")
        naviView = null
    }

    /**
     * Only light navigation can become full. For example, calling this while browsing logs an
     * error and leaves the mode at MODE_BROWSE.
     */
    override fun startNavigation() {
        logDebug("DDMapController# startNavigation()")
        if (mode != MODE_NAV_LIGHT) {
            logError("DDMapController# startNavigation()mMode != MODE_NAV_LIGHT")
            logger?.error("state error, check it .")
            return
        }
        naviPresenter?.changeToFullNav()
        mode = MODE_NAV_FULL
    }

    /**
     * Returning from light or browsing mode is ignored, so navListener.onBackToLightNav fires only
     * on a real full-to-light switch.
     */
    override fun exitFullNavigation() {
        logDebug("DDMapController# exitFullNavigation()")
        if (mode != MODE_NAV_FULL) {
            logDebug("DDMapController# exitFullNavigation()Mode != MODE_NAV_FULL")
            return
        }
        mode = MODE_NAV_LIGHT
        naviPresenter?.changeToLightNav()
        navListener?.onBackToLightNav()
    }

    /**
     * Refused before the map has loaded and during full navigation. The mode changes to light only
     * inside the success callback, after the routes arrive. If initNavigation has not created a
     * presenter, nothing happens and the callback is never invoked.
     */
    override fun showRoutePlan(start: LatLon, end: LatLon, callback: RouteCallback?) {
        logDebug("DDMapController# showRoutePlan() start=$start  end=$end")
        if (!mapLoaded) {
            logError("DDMapController# showRoutePlan() mMapLoaded=false")
            logger?.error("showRoutePlan : should call init first !!!")
            return
        }
        if (mode == MODE_NAV_FULL) {
            logError("DDMapController# showRoutePlan() Mode == MODE_NAV_FULL")
            logger?.error("showRoutePlan : illegal state , return")
            return
        }
        naviPresenter?.calculateRoutes(LatLng(start.lat, start.lon),
            LatLng(end.lat, end.lon),
            null,
            object : IGetRoutesCallback {
                override fun onFail(message: String) {
                    logError("DDMapController# showRoutePlan()#calculateRoutes() onFail")
                    callback?.onFail(message)
                }

                override fun onSuccess(routes: List<DNavRoute>) {
                    logDebug("DDMapController# showRoutePlan()#calculateRoutes() success ${routes.size}")
                    if (routes.isNotEmpty()) {
                        // The switch to light mode and start(route) happen before the caller's
                        // callback, so the callback already sees light mode.
                        mode = MODE_NAV_LIGHT
                        naviPresenter?.changeToLightNav()
                        val route = routes[0]
                        naviPresenter?.start(route)
                        val navRoute = NavRoute()
                        navRoute.distance = route.distance
                        navRoute.description = route.distanceInfo
                        navRoute.time = route.time
                        navRoute.points = ListConverter.convert(route.routePoints, object :
                            Converter<LatLng, LatLon> {
                            override fun convert(from: LatLng): LatLon {
                                return LatLon(from.latitude, from.longitude)
                            }
                        })
                        callback?.onSuccess(navRoute)
                    } else {
                        logError("DDMapController# showRoutePlan()#calculateRoutes() onEmpty")
                        callback?.onFail("calculateRoutes failed !!!")
                    }
                }
            })
    }

    /**
     * disX is used as a distance on both axes, and its sign is set by the direction. For example,
     * disX = 100 with LEFT gives scrollBy(-100, 0), and with TOP gives scrollBy(0, 100). The when
     * is used as an expression, so it must cover every Pos value.
     */
    override fun scrollBy(disX: Float, dir: Pos) {
        when (dir) {
            Pos.LEFT -> CameraUpdateFactory.scrollBy(-disX, 0f)
            Pos.TOP -> CameraUpdateFactory.scrollBy(0f, disX)
            Pos.RIGHT -> CameraUpdateFactory.scrollBy(disX, 0f)
            Pos.BOTTOM -> CameraUpdateFactory.scrollBy(0f, -disX)
        }.also {
            diMap?.moveCamera(it)
        }
    }

    /**
     * The zoom is always reset to 17, whatever the current level. With animate set, the move takes
     * 800 ms and its finish and cancel callbacks are left empty.
     */
    override fun moveCamera(pos: LatLon, animate: Boolean) {
        val update = CameraUpdateFactory.newLatLngZoom(LatLng(pos.lat, pos.lon), 17f)
        if (animate) {
            diMap?.animateCamera(update, 800, object : DiMap.CancelableCallback {
                override fun onCancel() {
                }

                override fun onFinish() {
                }
            })
        } else {
            diMap?.moveCamera(update)
        }
    }

    override fun zoomTo(zoom: Float) {
        diMap?.moveCamera(CameraUpdateFactory.zoomTo(zoom))
    }

    override fun zoomIn() {
        diMap?.moveCamera(CameraUpdateFactory.zoomIn())
    }

    override fun zoomOut() {
        diMap?.moveCamera(CameraUpdateFactory.zoomOut())
    }

    /**
     * The first argument is null and the last is -1; both are passed straight to the presenter.
     */
    override fun autoScaleNavViewToBestVisual(points: MutableList<LatLon>?) {
        naviPresenter?.zoomToBestView(null, ListConverter.convert(points, object : Converter<LatLon, LatLng> {
            override fun convert(from: LatLon): LatLng {
                return LatLng(from.lat, from.lon)
            }
        }), -1)
    }

    @Deprecated("参考[autoScaleNavViewToBestVisual(points: List<LatLon>?)]")
    override fun autoScaleNavView(points: List<LatLon>, padding: Rect?) {
        if (!mapLoaded) {
            return
        }
        val latLngList = ListConverter.convert(points, object : Converter<LatLon, LatLng> {
            override fun convert(from: LatLon): LatLng {
                return LatLng(from.lat, from.lon)
            }
        })
        diMap?.animateCamera(
            CameraUpdateFactory.newLatLngBoundsRect(latLngList,
                padding?.left ?: 0,
                padding?.right ?: 0,
                padding?.top ?: 0,
                padding?.bottom ?: 0),
            500,
            object : DiMap.CancelableCallback {
                override fun onCancel() {
                    logger?.log("animateCamera onCancel()")
                }

                override fun onFinish() {
                    logger?.log("animateCamera onFinish()")
                }
            })
    }

    /**
     * Only the top and bottom of the Rect are used; its left and right are ignored. A null padding
     * sets both margins to 0.
     */
    override fun setNavPadding(padding: Rect?) {
        naviPresenter?.topMarginChange(padding?.top ?: 0, null)
        naviPresenter?.bottomMarginChange(padding?.bottom ?: 0, null)
    }

    override fun switchBridge(bridgeType: Int) {
        naviPresenter?.switchBridge(bridgeType)
    }

    override fun switchMainRoad(roadType: Int) {
        naviPresenter?.switchMainRoad(roadType)
    }

    override fun setTrafficEnabled(enable: Boolean) {
        diMap?.setTrafficEnabled(enable)
    }

    fun getMapView(): ViewGroup? {
        return mapView
    }

    /**
     * With a null cameraPos the options are null, so the MapView opens at its own default camera.
     * Otherwise it starts centered on cameraPos at zoom 17. The view fills the group, since -1 is
     * MATCH_PARENT for both sides.
     */
    private fun addMapToRoot(group: ViewGroup, cameraPos: LatLon?) {
        logDebug("addMapToRoot()")
        val options =
            cameraPos?.let {
                MapOptions().cameraPosition(
                    CameraPosition(
                        LatLng(
                            it.lat, it.lon),
                        17f,
                        0f,
                        0f))
            }
        mapView = MapView(context, options)
        group.addView(mapView, ViewGroup.LayoutParams(-1, -1))
    }

    /**
     * The map listener is registered only if diMap already exists when this is called. onMapReady
     * does not register it afterwards, so calling this before the map loads leaves the map without
     * a camera listener.
     */
    override fun setCameraChangeListener(listener: CameraChangeListener) {
        super.setCameraChangeListener(listener)
        diMap?.setOnCameraChangeListener(object : DiMap.OnCameraChangeListener {
            override fun onChange(position: CameraPosition?) {
                position?.let {
                    // Only the camera target and bearing are passed on; zoom and tilt are left out
                    // of CameraState.
                    val state = CameraState(LatLon(it.target.latitude, it.target.longitude),
                        it.bearing)
                    cameraListener?.onCameraChange(state)
                }
            }
        })
    }

    /**
     * Like the camera listener, this registers with the map only when diMap already exists.
     */
    override fun setMapClickListener(listener: MapClickListener) {
        super.setMapClickListener(listener)
        diMap?.setOnMapClickListener(object : DiMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                clickListener?.clickedPosition(LatLon(latLng.latitude, latLng.longitude))
            }
        })
    }

    /**
     * mapInitialized is not reset here, so a later initMapView returns early and no new MapView is
     * created.
     */
    override fun onDestroy() {
        logDebug("DDMapController# onDestroy()")
        mapView?.onDestroy()
        mapView = null
        diMap = null
        mapDestroyed = true
    }

    /**
     * Each call fetches the helper through getInstance(context), then unlocks the screen and takes
     * a wake lock; onStop releases that lock.
     */
    override fun onStart() {
        mapView?.onStart()
        logDebug("DDMapController# onStart()")
        DNaviScreenHelper.getInstance(context).unlockScreen()
        DNaviScreenHelper.getInstance(context).acquireWakeLock()
    }

    override fun onStop() {
        logDebug("DDMapController# onStop()")
        mapView?.onStop()
        DNaviScreenHelper.getInstance(context).releseWakeLock()
        DNaviScreenHelper.getInstance(context).destroy()
    }

    /**
     * Tells the navigation view the map is hidden; onResume reverses this. Both do nothing when no
     * navigation view exists.
     */
    override fun onPause() {
        logDebug("DDMapController# onPause()")
        mapView?.onPause()
        naviView?.onMapVisibility(false)
    }

    override fun onResume() {
        logDebug("DDMapController# onResume()")
        mapView?.onResume()
        naviView?.onMapVisibility(true)
    }

    // Light navigation is reported as 1, full navigation as 2, any other mode as null
    override fun getNavigationMode(): Int? {
        return when (mode) {
            MODE_NAV_LIGHT -> 1
            MODE_NAV_FULL -> 2
            else -> null
        }
    }

    /**
     * Does nothing unless initNavigation has created a navigation view.
     */
    fun notifyWindowFocusChanged(hasFocus: Boolean) {
        naviView?.onWindowFocusChanged(hasFocus)
    }

    /**
     * 此时DDMap对象是否释放
     */
    fun isMapDestroyed() = mapDestroyed

    /**
     * simpleName is null for anonymous classes, in which case the logger gets an empty tag.
     */
    override fun createLogger(): MapLogger? {
        return MapLoggerFactory.create(this::class.simpleName ?: "")
    }

    /**
     * These are internal mode values; getNavigationMode maps them to 1 for light and 2 for full navigation.
     */
    companion object {
        private const val MODE_BROWSE = 1
        private const val MODE_NAV_LIGHT = 2 //轻导航
        private const val MODE_NAV_FULL = 3 //全导航
    }
}
