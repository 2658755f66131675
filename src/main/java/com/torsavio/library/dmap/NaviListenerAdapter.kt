/*
 * Subclasses override only the DMapNavListener callbacks they care about, since each callback
 * declared here has an empty body; a zoom change reports both whether the view is zoomed and the
 * current level.
 */
package com.torsavio.library.dmap

import com.fenrano.api.nav.DMapNavListener
import com.fenrano.api.nav.model.DiDiTtsText
import com.fenrano.api.nav.model.ParallelRoadInfo

/** The SDK's navigation listener with every event ignored; override the ones wanted. */
open class NaviListenerAdapter : DMapNavListener {
    override fun onArriveDestination() {}
    override fun onNaviViewClose() {}
    override fun onZoomStatusChange(isZoomed: Boolean, currentLevel: Int) {}
    override fun onParallelRoad(parallelRoadInfo: ParallelRoadInfo?) {}
    override fun onLeftDistanceAndTime(leftDistance: Int, leftTime: Int) {}
    override fun onTtsCallback(ttsText: DiDiTtsText?) {}
}
