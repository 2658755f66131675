package com.fenrano.api

import com.torsavio.library.map.entity.CameraState

/** Told when the map camera changes. */
interface u3407 {
    fun 䱮(state: CameraState)
}
