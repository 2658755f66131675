package com.fenrano.api

import com.torsavio.library.map.entity.LatLon

/** Told where the map was clicked. */
interface u3dd9 {
    fun clickedPosition(pos: LatLon)
}
