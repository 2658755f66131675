package com.torsavio.library.map.entity

/** Where the camera looks and its bearing in degrees. */
data class CameraState(val target: LatLon, val bearing: Float)
