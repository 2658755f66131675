// Stand-in for the navigation SDK (navigation view, presenter and a straight-line route engine).
package com.fenrano.api.nav

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fenrano.api.maps.DiMap
import com.fenrano.api.maps.MapView
import com.fenrano.api.maps.model.LatLng
import com.fenrano.api.nav.model.DNaviDriverInfo
import com.fenrano.api.nav.model.DNaviOrderInfo
import com.fenrano.api.nav.model.DiDiTtsText
import com.fenrano.api.nav.model.ParallelRoadInfo
import com.fenrano.api.nav.route.IGetRoutesCallback
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

enum class DNavType { NORMAL }

class DNavOptions(val driver: DNaviDriverInfo, val order: DNaviOrderInfo, val navType: DNavType, val simulate: Boolean)

/** [distance] in metres, [time] in minutes. */
class DNavRoute(val routePoints: List<LatLng>, val distance: Int, val time: Int) {
    val distanceInfo get() = "%.1f公里".format(distance / 1000.0)
}

interface DMapNavListener {
    fun onArriveDestination()
    fun onNaviViewClose()
    fun onZoomStatusChange(isZoomed: Boolean, currentLevel: Int)
    fun onParallelRoad(parallelRoadInfo: ParallelRoadInfo?)
    fun onLeftDistanceAndTime(leftDistance: Int, leftTime: Int)
    fun onTtsCallback(ttsText: DiDiTtsText?)
}

interface DNaviContract {
    interface INaviView {
        val presenter: INaviPresenter
        fun onDestroy()
        fun onMapVisibility(visible: Boolean)
        fun onWindowFocusChanged(hasFocus: Boolean)
    }

    interface INaviPresenter {
        fun initMap(map: DiMap?)
        fun setDMapNavListener(listener: DMapNavListener)
        fun calculateRoutes(from: LatLng, to: LatLng, wayPoints: List<LatLng>?, callback: IGetRoutesCallback)
        fun start(route: DNavRoute)
        fun stop()
        fun changeToLightNav()
        fun changeToFullNav()
        fun fullScreen(mode: Int)
        fun getRemainingTime(default: Int): Int
        fun getRemainingDistance(default: Int): Int
        fun zoomToBestView(route: DNavRoute?, points: List<LatLng>?, level: Int)
        fun topMarginChange(margin: Int, onChanged: Runnable?)
        fun bottomMarginChange(margin: Int, onChanged: Runnable?)
        fun switchBridge(bridgeType: Int)
        fun switchMainRoad(roadType: Int)
    }
}

/** The navigation panel: a view added over the map in the root view. */
class DNaviView(context: Context, val mapView: MapView?, private val root: ViewGroup, options: DNavOptions) :
    FrameLayout(context), DNaviContract.INaviView {
    override val presenter = DNaviPresenter(options)
    var mapVisible = true
        private set
    var focused = false
        private set

    init {
        root.addView(this)
    }

    override fun onDestroy() { root.removeView(this) }
    override fun onMapVisibility(visible: Boolean) { mapVisible = visible }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        focused = hasFocus
    }
}

class DNaviPresenter(val options: DNavOptions) : DNaviContract.INaviPresenter {
    private val main = Handler(Looper.getMainLooper())
    private var listener: DMapNavListener? = null
    var map: DiMap? = null
        private set
    var route: DNavRoute? = null
        private set
    var fullNav = false
        private set
    var screenMode = 1
        private set
    var bestView: List<LatLng>? = null
        private set
    var topMargin = 0
        private set
    var bottomMargin = 0
        private set
    var bridgeType = 0
        private set
    var roadType = 0
        private set

    override fun initMap(map: DiMap?) { this.map = map }
    override fun setDMapNavListener(listener: DMapNavListener) { this.listener = listener }

    /** A straight route through the points; identical points give no route. */
    override fun calculateRoutes(from: LatLng, to: LatLng, wayPoints: List<LatLng>?, callback: IGetRoutesCallback) {
        val points = listOf(from) + wayPoints.orEmpty() + to
        val distance = points.zipWithNext(::haversine).sum().roundToInt()
        // Time at 30 km/h (500 m a minute), in whole minutes.
        val routes = if (distance == 0) emptyList() else listOf(DNavRoute(points, distance, ceil(distance / 500.0).toInt()))
        main.post { callback.onSuccess(routes) }
    }

    override fun start(route: DNavRoute) {
        this.route = route
        main.post { listener?.onLeftDistanceAndTime(route.distance, route.time) }
    }

    override fun stop() { route = null }
    override fun changeToLightNav() { fullNav = false }
    override fun changeToFullNav() { fullNav = true }
    override fun fullScreen(mode: Int) { screenMode = mode }
    override fun getRemainingTime(default: Int) = route?.time ?: default
    override fun getRemainingDistance(default: Int) = route?.distance ?: default
    override fun zoomToBestView(route: DNavRoute?, points: List<LatLng>?, level: Int) { bestView = points ?: route?.routePoints }

    override fun topMarginChange(margin: Int, onChanged: Runnable?) {
        topMargin = margin
        onChanged?.run()
    }

    override fun bottomMarginChange(margin: Int, onChanged: Runnable?) {
        bottomMargin = margin
        onChanged?.run()
    }

    override fun switchBridge(bridgeType: Int) { this.bridgeType = bridgeType }
    override fun switchMainRoad(roadType: Int) { this.roadType = roadType }

    private fun haversine(a: LatLng, b: LatLng): Double {
        val rad = Math.PI / 180
        val h = sin((b.latitude - a.latitude) * rad / 2).pow(2) +
            cos(a.latitude * rad) * cos(b.latitude * rad) * sin((b.longitude - a.longitude) * rad / 2).pow(2)
        return 2 * 6371000 * asin(sqrt(h))
    }
}
