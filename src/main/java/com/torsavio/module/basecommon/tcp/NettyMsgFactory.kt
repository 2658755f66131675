/*
 * Builds the location messages sent over the TCP link. Each public builder picks the type for the
 * driver's work status and delegates to build. build serializes uid, position, fix time and any
 * order fields into a JSON body and stamps it with the server time.
 */
package com.torsavio.module.basecommon.tcp

import android.content.Context
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.venus.library.baselibrary.entity.UserEntity
import com.venus.library.http.util.VenusTimeManager
import com.venus.library.location.common.entity.VenusLocation
import com.venus.library.netty.data.NettyMsgEntity
import com.venus.library.util.json.MoshiFactory

/**
 * The location reports of the TCP link: one type per work status, the body a JSON object with
 * uid, lat, lon, locationTime and, in service, orderNo and orderStatus.
 */
object NettyMsgFactory {
    const val TYPE_ONLINE = 1
    const val TYPE_OFFLINE = 2
    const val TYPE_SERVICE = 3

    fun buildOnlineMsg(context: Context, user: UserEntity, location: VenusLocation) = build(TYPE_ONLINE, user, location, null)

    fun buildOfflineMsg(context: Context, user: UserEntity, location: VenusLocation) = build(TYPE_OFFLINE, user, location, null)

    fun buildServiceMsg(context: Context, order: OrderEntity, user: UserEntity, location: VenusLocation) =
        build(TYPE_SERVICE, user, location, order)

    /**
     * Online and offline messages pass no order, so orderNo and orderStatus are null in the map.
     * Whether those keys appear as nulls or are left out depends on how the Moshi instance handles
     * nulls.
     */
    private fun build(type: Int, user: UserEntity, location: VenusLocation, order: OrderEntity?): NettyMsgEntity {
        val body = mapOf(
            "uid" to user.uid, "lat" to location.latitude, "lon" to location.longitude,
            "locationTime" to location.locationTime, "orderNo" to order?.orderNo, "orderStatus" to order?.orderStatus
        )
        return NettyMsgEntity(
            type = type,
            body = MoshiFactory.build().adapter(Map::class.java).toJson(body),
            time = VenusTimeManager.INSTANCE.serverTime
        )
    }
}
