/*
 * Exercises DMapController under Robolectric as it puts a MapView into a FrameLayout and later a
 * DNaviView beside it. The DiMap arrives through a callback posted on the main looper, so the
 * tests call resetCamera through init and then idle the looper before anything that needs the map.
 * Calls made before that are expected to do nothing. Navigation must be started with
 * initNavigation on a loaded map before route plans, full navigation, best view and padding take
 * effect. The tests read modes from getNavigationMode (null browsing, 1 light, 2 full) and check
 * results on the navigation view's presenter and on the DiMap itself.
 */
package com.torsavio.library.dmap

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.fenrano.api.OnMapLoadedListener
import com.fenrano.api.RouteCallback
import com.fenrano.api.maps.DiMap
import com.fenrano.api.maps.MapView
import com.fenrano.api.maps.model.CameraPosition
import com.fenrano.api.maps.model.LatLng
import com.fenrano.api.nav.DNaviView
import com.fenrano.api.nav.utils.DNaviScreenHelper
import com.fenrano.api.BaseMapController
import com.fenrano.api.CameraChangeListener
import com.fenrano.api.MapClickListener
import com.torsavio.library.dmap.entity.NavType
import com.torsavio.library.dmap.entity.NaviParams
import com.torsavio.library.dmap.entity.OrderSource
import com.torsavio.library.map.entity.CameraState
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.library.map.entity.Pos
import com.torsavio.library.map.entity.RouteLine
import com.torsavio.module.basecommon.lifecycle.MapViewLifeCycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DMapControllerTest {
    /**
     * setup() drives the activity to resumed so that views created for it can be attached and
     * measured.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val root = FrameLayout(activity)
    /**
     * The controller adds its views to root; the helpers below expect the MapView to be root's
     * first child.
     */
    private val controller = DMapController(activity, root)
    private val start = LatLon(39.90, 116.40)
    private val end = LatLon(39.91, 116.40) // 0.01° north: 1112 m
    /**
     * The navigation test reads back d1 as the driver id, p1 as the order id, o1 as the order
     * extra and 4 as the order status, with order type 0; the other arguments are not checked.
     */
    private val bundle = NaviParams.buildBundle("d1", "Li", "p1", "o1", 4, OrderSource.DIDI, NavType.NavTypeNormal)
    /**
     * Counts onMapLoaded calls; a single load must raise it exactly once.
     */
    private var loads = 0

    /**
     * Records each success and failure in arrival order, null values included, so tests can check
     * both the count and the content.
     */
    private class Routes : RouteCallback {
        val routes = mutableListOf<NavRoute?>()
        val fails = mutableListOf<String?>()
        override fun onSuccess(navRoute: NavRoute?) { routes += navRoute }
        override fun onFail(msg: String?) { fails += msg }
    }

    /**
     * Runs every task queued on the paused main looper; map delivery and route results only happen
     * here.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Casts child 0, so it throws ClassCastException if the map view is not the first child.
     */
    private fun mapView(group: FrameLayout = root) = group.getChildAt(0) as MapView
    /**
     * single() fails on zero or several navigation views, so each call also checks that exactly
     * one is attached.
     */
    private fun naviView() = (0 until root.childCount).map(root::getChildAt).filterIsInstance<DNaviView>().single()

    /**
     * getMap answers through a callback, so the looper is idled before reading; the !! throws if
     * the callback never ran.
     */
    private fun map(group: FrameLayout = root): DiMap {
        var map: DiMap? = null
        mapView(group).getMap { map = it }
        idle()
        return map!!
    }

    /**
     * The listener is set before resetCamera so the posted load reaches it; resetCamera is the
     * call these tests use to set up the map view.
     */
    private fun init() {
        controller.setMapLoadedListener(object : OnMapLoadedListener {
            override fun onMapLoaded() { loads++ }
        })
        controller.resetCamera()
    }

    private fun load() = init().also { idle() }

    /**
     * Leaves a loaded map with navigation started and its view attached next to the map.
     */
    private fun navigate() {
        load()
        assertTrue(controller.initNavigation(bundle))
    }

    @Test
    fun mapLoadsAfterInitAndTellsListener() {
        init()
        assertEquals(0, loads) // the map arrives posted on the main looper
        idle()
        assertEquals(1, loads)
        assertEquals(CameraPosition(LatLng(39.908, 116.397), 11f, 0f, 0f), map().cameraPosition) // SDK default
        // A second controller on its own container shows that initMapView(start) centres on the
        // given point at zoom 17, unlike the SDK default reached through resetCamera.
        val other = FrameLayout(activity)
        DMapController(activity, other).initMapView(start)
        assertEquals(CameraPosition(LatLng(39.90, 116.40), 17f, 0f, 0f), map(other).cameraPosition)
    }

    @Test
    fun navigationStartsOnlyFromReadableBundleAfterMapLoaded() {
        controller.resetCamera()
        assertFalse(controller.initNavigation(bundle)) // map not loaded yet
        idle()
        // After the load, an empty bundle and a null bundle are both still refused.
        assertFalse(controller.initNavigation(Bundle()))
        assertFalse(controller.initNavigation(null))
        assertTrue(controller.initNavigation(bundle))
        val options = naviView().presenter.options
        assertEquals("d1", options.driver.driverId)
        assertEquals(listOf<Any?>("p1", 4, 0, "o1"), options.order.run { listOf(orderId, orderStatus, orderType, orderExtra) })
        // The presenter must drive the same DiMap that the map view delivers.
        assertEquals(map(), naviView().presenter.map)
        assertTrue(map().uiSettings.isRotateGesturesEnabled)
    }

    @Test
    fun routePlanSwitchesToLightNavigationAndReportsEmptyRouteAsFailure() {
        val callback = Routes()
        controller.showRoutePlan(start, end, callback) // refused before load
        navigate()
        // Keeps the last remaining distance and time that the navigation listener reports.
        var left: Pair<Int, Int>? = null
        controller.navListener = object : BaseMapController.NavListener {
            override fun onLeftDistanceAndTime(leftDistance: Int, leftTime: Int) { left = leftDistance to leftTime }
        }
        // Idling shows that the refused early plan never produced a callback and that the mode
        // stays browsing.
        idle()
        assertTrue(callback.routes.isEmpty())
        assertNull(controller.getNavigationMode())

        controller.showRoutePlan(start, end, callback)
        idle()
        val route = callback.routes.single()!!
        // For the 0.01° northward leg the route carries 1112 m, a time of 3, the formatted
        // description, and exactly the start and end points.
        assertEquals(listOf<Any?>(1112, 3, "1.1公里", listOf(start, end)), listOf(route.distance, route.time, route.description, route.points))
        assertEquals(1, controller.getNavigationMode())
        assertEquals(1112 to 3, left) // the started route reports through the navigation listener
        assertEquals(3, controller.getRemainingTime())

        // Identical start and end produce no route, so the failure goes to onFail with the
        // calculation's message and no second success is added.
        controller.showRoutePlan(start, start, callback)
        idle()
        assertEquals(listOf("calculateRoutes failed !!!"), callback.fails)
    }

    @Test
    fun fullNavigationOnlyFromLightAndBackAndPresenterGetsBestView() {
        controller.autoScaleNavViewToBestVisual(mutableListOf(start)) // no navigation yet: nothing happens
        navigate()
        var backToLight = 0
        controller.navListener = object : BaseMapController.NavListener {
            override fun onBackToLightNav() { backToLight++ }
        }
        controller.startNavigation() // browse mode: refused
        controller.exitFullNavigation() // not in full navigation: nothing
        assertNull(controller.getNavigationMode())
        val callback = Routes()
        controller.showRoutePlan(start, end, callback)
        idle()
        // Leaving full navigation while only in light mode changes nothing and does not fire
        // onBackToLightNav.
        controller.exitFullNavigation()
        assertEquals(1, controller.getNavigationMode())
        assertEquals(0, backToLight)

        // startNavigation is accepted only from light mode and also switches the presenter into
        // full navigation.
        controller.startNavigation()
        assertEquals(2, controller.getNavigationMode())
        assertTrue(naviView().presenter.fullNav)
        controller.showRoutePlan(start, end, callback) // route plan refused in full navigation
        controller.requestRoute(start, end, callback) // a plain calculation is not, and keeps the mode
        idle()
        // One route came from the earlier light plan and one from requestRoute; the refused plan
        // added none.
        assertEquals(2, callback.routes.size)
        assertEquals(2, controller.getNavigationMode())

        // Leaving full navigation fires onBackToLightNav exactly once and turns the presenter's
        // full flag off.
        controller.exitFullNavigation()
        assertEquals(1, controller.getNavigationMode())
        assertFalse(naviView().presenter.fullNav)
        assertEquals(1, backToLight)

        controller.autoScaleNavViewToBestVisual(mutableListOf(start, end)) // best view and padding go to the presenter
        controller.setNavPadding(Rect(10, 20, 30, 40))
        with(naviView().presenter) {
            assertEquals(listOf(LatLng(39.90, 116.40), LatLng(39.91, 116.40)), bestView)
            // Only the top and bottom of Rect(10, 20, 30, 40) reach the presenter, giving 20 and
            // 40.
            assertEquals(20 to 40, topMargin to bottomMargin)
        }
        controller.stopNavigation()
        assertNull(controller.getNavigationMode()) // stopped: back to browsing
    }

    @Test
    fun cameraScrollsZoomsFitsPointsAndTellsListeners() {
        load()
        val map = map()
        val states = mutableListOf<CameraState>()
        val clicks = mutableListOf<LatLon>()
        controller.setCameraChangeListener(object : CameraChangeListener {
            override fun onCameraChange(state: CameraState) { states += state }
        })
        controller.setMapClickListener(object : MapClickListener {
            override fun clickedPosition(pos: LatLon) { clicks += pos }
        })
        // Calling the map's click listener directly checks the LatLng-to-LatLon conversion: 39.91,
        // 116.40 arrives as end.
        map.clickListener!!.onMapClick(LatLng(39.91, 116.40))
        assertEquals(listOf(end), clicks)
        // A 1000 by 1000 layout gives the map view a real size for the screen-distance calls
        // below.
        val spec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY)
        root.measure(spec, spec)
        root.layout(0, 0, 1000, 1000)
        controller.moveCamera(start, false)
        assertEquals(CameraPosition(LatLng(39.90, 116.40), 17f, 0f, 0f), map.cameraPosition)
        assertEquals(CameraState(start, 0f), states.single()) // converted for the camera listener
        // Each scroll starts again from start, so all four directions are measured from the same
        // point.
        fun scrolled(dir: Pos): LatLng {
            controller.moveCamera(start, false)
            controller.scrollBy(100f, dir)
            return map.cameraPosition.target
        }
        assertTrue(scrolled(Pos.LEFT).longitude < 116.40) // LEFT negates the distance
        assertTrue(scrolled(Pos.RIGHT).longitude > 116.40)
        assertTrue(scrolled(Pos.TOP).latitude < 39.90) // screen y grows southwards
        assertTrue(scrolled(Pos.BOTTOM).latitude > 39.90) // BOTTOM negates the distance

        // Zoom in and out step by one from 17 (18, 17, 16), and zoomTo sets 12 absolutely.
        val zooms = listOf({ controller.zoomIn() }, { controller.zoomOut() }, { controller.zoomOut() }, { controller.zoomTo(12f) })
        assertEquals(listOf(18f, 17f, 16f, 12f), zooms.map { it(); map.cameraPosition.zoom })

        // With 100 px padding on every side, the camera centres on the midpoint latitude (39.90 +
        // 39.91) / 2 = 39.905 and zooms in past 16 to fit the roughly 1.1 km span.
        controller.autoScaleNavView(listOf(start, end), Rect(100, 100, 100, 100))
        assertEquals(39.905, map.cameraPosition.target.latitude, 1e-9)
        assertTrue(map.cameraPosition.zoom > 16f)
        controller.setTrafficEnabled(true)
        assertTrue(map.trafficOn)
    }

    @Test
    fun overlaysNeedTheMapAndStopNavigationRemovesRouteLines() {
        val icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // The bitmap is 4 by 4 ARGB_8888, enough to serve as an icon.
        controller.addMarker(start, icon) // no map yet: nothing drawn
        navigate()
        controller.addMarker(start, icon)
        // The single colour index 0 has to come out as exactly one colour on the drawn line.
        controller.addRouteLine(RouteLine(listOf(start, end), 30.0, listOf(0)))
        val map = map()
        assertEquals(LatLng(39.90, 116.40), map.markers.single().position)
        assertEquals(listOf(0xFF34B36B.toInt()), map.lines.single().colors)
        // stopNavigation removes the route lines and the navigation view but keeps the markers;
        // only clearMap removes those.
        controller.stopNavigation()
        assertTrue(map.lines.isEmpty())
        assertEquals(1, root.childCount) // the navigation view is gone, the map stays
        controller.clearMap()
        assertTrue(map.markers.isEmpty())
    }

    @Test
    fun lifecycleReachesMapViewAndNavigation() {
        navigate()
        // A hand-driven LifecycleRegistry; ON_RESUME from the initial state delivers ON_CREATE,
        // ON_START and ON_RESUME to observers in that order.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle() = registry
        }
        // MapViewLifeCycle relays each lifecycle event from the registry to the controller.
        owner.registry.addObserver(MapViewLifeCycle(controller))
        val mapView = mapView()
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        val screen = DNaviScreenHelper.getInstance(activity)
        assertEquals("resumed", mapView.state)
        // While resumed, the wake lock is held and the navigation map is visible; pause hides the
        // map, and stop releases the lock.
        assertTrue(screen.isWakeLockHeld && naviView().mapVisible)
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        assertEquals("paused", mapView.state)
        assertFalse(naviView().mapVisible)
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertEquals("stopped", mapView.state)
        assertFalse(screen.isWakeLockHeld)
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        assertEquals("destroyed", mapView.state)
        // After destroy the controller no longer hands out a map view and reports itself
        // destroyed.
        assertNull(controller.getMapView())
        assertTrue(controller.isMapDestroyed())
    }
}
