// Stand-in for the map SDK (map view; the renderer is not rebuilt).
package com.fenrano.api.maps

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.fenrano.api.maps.model.CameraPosition
import com.fenrano.api.maps.model.LatLng

fun interface OnMapReadyCallback {
    fun onMapReady(map: DiMap?)
}

class MapOptions {
    var camera: CameraPosition? = null
        private set

    fun cameraPosition(position: CameraPosition): MapOptions = apply { camera = position }
}

class MapView(context: Context, options: MapOptions?) : FrameLayout(context) {
    // Without options the map opens over Beijing, as the SDK does.
    private val map = DiMap(this, options?.camera ?: CameraPosition(LatLng(39.908, 116.397), 11f, 0f, 0f))
    var state = "created"
        private set

    fun getMap(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    fun onStart() { state = "started" }
    fun onResume() { state = "resumed" }
    fun onPause() { state = "paused" }
    fun onStop() { state = "stopped" }
    fun onDestroy() { state = "destroyed" }
}
