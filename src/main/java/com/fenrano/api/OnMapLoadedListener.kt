/*
 * Map-loaded callback; BaseMapController stores one through setMapLoadedListener.
 */
package com.fenrano.api

interface OnMapLoadedListener {
    fun onMapLoaded()
}
