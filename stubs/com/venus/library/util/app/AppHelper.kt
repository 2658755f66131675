// Stand-in for the maker's base SDK: the dialer and the location switches.
package com.venus.library.util.app

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri

object AppHelper {
    fun callPage(context: Context, phone: String?) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.orEmpty())))
    }

    @JvmStatic
    fun getGpsState(context: Context) = locationManager(context).isProviderEnabled(LocationManager.GPS_PROVIDER)

    @JvmStatic
    fun getNetLocationState(context: Context) = locationManager(context).isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    private fun locationManager(context: Context) = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
}
