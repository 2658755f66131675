package com.fenrano.api

import com.torsavio.library.map.entity.LatLon

/** Told where the map was clicked. */
interface MapClickListener {
    /**
     * Given the map coordinate that was clicked.
     */
    fun clickedPosition(pos: LatLon)
}
