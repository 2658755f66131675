/*
 * Packs the driver, the order and the navigation type into a Bundle under fixed keys and reads
 * them back. buildBundle takes the app's OrderSource and NavType and stores them as an ordinal and
 * a name. fromBundle turns those into an integer order type and the SDK's DNavType.
 */
package com.torsavio.library.dmap.entity

import android.os.Bundle
import com.fenrano.api.nav.DNavType

/** The driver and order a navigation is started for, carried in a Bundle. */
class NaviParams(
    val driverId: String,
    val driverName: String?,
    val orderId: String?,
    val orderStatus: Int,
    val orderType: Int,
    val orderExtra: String?,
    val navType: DNavType
) {
    companion object {
        private const val DRIVER_ID = "navi_driver_id"
        private const val DRIVER_NAME = "navi_driver_name"
        private const val ORDER_ID = "navi_order_id"
        private const val ORDER_EXTRA = "navi_order_extra"
        private const val ORDER_STATUS = "navi_order_status"
        private const val ORDER_TYPE = "navi_order_type"
        private const val NAV_TYPE = "navi_nav_type"

        /**
         * For example, OrderSource.THIRD is stored as 1 and NavType.NavTypeNormal as
         * "NavTypeNormal".
         */
        fun buildBundle(
            driverId: String?, driverName: String?, orderId: String?, orderExtra: String?,
            orderStatus: Int, source: OrderSource, navType: NavType
        ) = Bundle().apply {
            putString(DRIVER_ID, driverId)
            putString(DRIVER_NAME, driverName)
            putString(ORDER_ID, orderId)
            putString(ORDER_EXTRA, orderExtra)
            putInt(ORDER_STATUS, orderStatus)
            putInt(ORDER_TYPE, source.ordinal)
            putString(NAV_TYPE, navType.name)
        }

        /** Null when the bundle has no driver id or navigation type. */
        fun fromBundle(bundle: Bundle): NaviParams? {
            // A null driverId given to buildBundle makes the round trip yield null.
            val driverId = bundle.getString(DRIVER_ID) ?: return null
            val navType = bundle.getString(NAV_TYPE) ?: return null
            // Missing ints read back as 0, and a navigation type name that no NavType declares
            // makes valueOf throw IllegalArgumentException.
            return NaviParams(
                driverId, bundle.getString(DRIVER_NAME), bundle.getString(ORDER_ID), bundle.getInt(ORDER_STATUS),
                bundle.getInt(ORDER_TYPE), bundle.getString(ORDER_EXTRA), NavType.valueOf(navType).dNavType
            )
        }
    }
}
