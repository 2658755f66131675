/*
 * Listens to GPS fixes from the platform LocationManager on the main looper. Each fix is converted
 * to a VenusLocation, stored as the session's location and reported through TcpUtil. One shared
 * instance is the listener, so stopLocation removes exactly what startLocation registered.
 */
package com.torsavio.module.basecommon.utils.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.venus.library.baselibrary.base.BaseApplication
import com.venus.library.location.common.entity.VenusLocation
import com.venus.library.log.LogUtil

/**
 * Follows the GPS position while the driver works: each fix becomes the session's location and
 * is reported over the TCP link.
 */
class LocationHelper private constructor() : LocationListener {
    /**
     * Looked up on each access rather than kept in a field.
     */
    private val manager: LocationManager
        get() = BaseApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @SuppressLint("MissingPermission")
    fun startLocation() {
        try {
            // Asks for fixes about every 3000 ms with a 0 m minimum distance. Without location
            // permission, the SecurityException is logged and no updates arrive.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000L, 0f, this, Looper.getMainLooper())
        } catch (e: SecurityException) {
            LogUtil.e(e)
        }
    }

    fun stopLocation() {
        manager.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        val venusLocation = VenusLocation(location.latitude, location.longitude, location.time)
        UserSession.getInstance().location = venusLocation
        TcpUtil.getInstance().reportLocation(venusLocation)
    }

    companion object {
        private val instance = LocationHelper()

        fun getInstance() = instance
    }
}
