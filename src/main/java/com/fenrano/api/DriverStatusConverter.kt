package com.fenrano.api

import com.torsavio.module.basecommon.response.driver.DriverWorkStatusResponse
import com.torsavio.module.basecommon.response.order.OrderEntity

/**
 * Fields are passed by position, so their order must match OrderEntity's constructor.
 */
object DriverStatusConverter {
    // The order that a work status in service describes
    fun toOrderEntity(status: DriverWorkStatusResponse) = OrderEntity(
        status.orderNo, status.orderStatus, status.startAddr, status.endAddr,
        status.startLat, status.startLon, status.endLat, status.endLon
    )
}
