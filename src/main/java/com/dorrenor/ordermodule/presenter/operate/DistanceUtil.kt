/*
 * Distance in metres between two points given longitude first, in degrees, on a sphere of radius
 * 6,371,000 m.
 */
package com.dorrenor.ordermodule.presenter.operate

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object DistanceUtil {
    /** Great-circle distance in metres (haversine). */
    fun distance(lon1: Double, lat1: Double, lon2: Double, lat2: Double): Double {
        val rad = Math.PI / 180
        val h = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lon2 - lon1) * rad / 2).pow(2)
        // asin gives half the central angle in radians.
        return 2 * 6371000 * asin(sqrt(h))
    }
}
