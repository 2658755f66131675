package com.fenrano.api

import android.graphics.Rect
import android.os.Bundle
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.Pos

/** The map operations a map controller implements. */
interface u3656 {
    fun 䱮(cameraPos: LatLon?)
    fun 䱮(bundle: Bundle?): Boolean
    fun प()
    fun α(start: LatLon, end: LatLon, callback: u4717?)
    fun 䱮(start: LatLon, end: LatLon, callback: u4717?)
    fun 㺅()
    fun α()
    fun ඤ()
    fun 䱮(disX: Float, dir: Pos)
    fun 䱮(pos: LatLon, animate: Boolean)
    fun 䱮(zoom: Float)
    fun 䪧()
    fun 㿤()
    fun 䱮(points: MutableList<LatLon>?)
    fun 䱮(points: MutableList<LatLon>, padding: Rect?)
    fun 䱮(padding: Rect?)
    fun switchBridge(bridgeType: Int)
    fun switchMainRoad(roadType: Int)
    fun setTrafficEnabled(enable: Boolean)
    fun Ⲩ(): Int?
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
}
