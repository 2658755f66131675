package com.fenrano.api

import com.torsavio.library.map.entity.CameraState

/** Told when the map camera changes. */
interface CameraChangeListener {
    /**
     * Given the camera's new target and its bearing in degrees.
     */
    fun onCameraChange(state: CameraState)
}
