// Stand-in for the map SDK (map object: camera, overlays and listeners kept as state).
package com.fenrano.api.maps

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import com.fenrano.api.maps.model.CameraPosition
import com.fenrano.api.maps.model.CameraUpdate
import com.fenrano.api.maps.model.LatLng
import com.fenrano.api.maps.model.Marker
import com.fenrano.api.maps.model.Polyline

class UiSettings {
    var isRotateGesturesEnabled = false
}

class DiMap internal constructor(private val view: View, camera: CameraPosition) {
    interface CancelableCallback {
        fun onCancel()
        fun onFinish()
    }

    interface OnCameraChangeListener {
        fun onChange(position: CameraPosition?)
    }

    interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    var cameraPosition = camera
        private set
    val uiSettings = UiSettings()
    val markers = mutableListOf<Marker>()
    val lines = mutableListOf<Polyline>()
    var trafficOn = false
        private set
    var cameraListener: OnCameraChangeListener? = null
        private set
    var clickListener: OnMapClickListener? = null
        private set

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.apply(cameraPosition, view.width, view.height)
        cameraListener?.onChange(cameraPosition)
    }

    // The camera is set at once; the callback finishes when the animation would have.
    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        moveCamera(update)
        Handler(Looper.getMainLooper()).postDelayed({ callback?.onFinish() }, durationMs.toLong())
    }

    fun addMarker(position: LatLng, icon: Bitmap) = Marker(position, icon).also { markers += it }

    fun addPolyline(points: List<LatLng>, width: Float, colors: List<Int>) =
        Polyline(this, points, width, colors).also { lines += it }

    fun clear() {
        markers.clear()
        lines.clear()
    }

    fun setTrafficEnabled(enable: Boolean) { trafficOn = enable }
    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) { cameraListener = listener }
    fun setOnMapClickListener(listener: OnMapClickListener?) { clickListener = listener }
}
