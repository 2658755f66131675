package com.torsavio.module.basecommon.response.order

import com.squareup.moshi.JsonClass

/**
 * orderStatus: 0 dispatched, 1 driving to the pickup, 2 waiting, 3 in trip, 4 arrived (to be
 * paid), 5 unpaid, 6 paid, 7 finished, 9 cancelled.
 */
@JsonClass(generateAdapter = true)
class OrderEntity(
    var orderNo: String? = null,
    var orderStatus: Int? = null,
    var startAddr: String? = null,
    var endAddr: String? = null,
    var startLat: Double? = null,
    var startLon: Double? = null,
    var endLat: Double? = null,
    var endLon: Double? = null
)

/**
 * driverTotalAmount and the two flags default when absent and are never null; orderStatus 9 is the
 * cancelled status that CheckOrderStatusIntentService checks. The times arrive as text and must be
 * parsed before use.
 */
@JsonClass(generateAdapter = true)
class OrderDetail(
    var orderNo: String? = null,
    var providerOrderNo: String? = null,
    var orderStatus: Int? = null,
    var orderStatusShow: String? = null,
    var passengerName: String? = null,
    var passengerMobile: String? = null,
    var startAddr: String? = null,
    var endAddr: String? = null,
    var tripEndAddr: String? = null,
    var startLat: Double? = null,
    var startLon: Double? = null,
    var endLat: Double? = null,
    var endLon: Double? = null,
    // yuan
    var driverTotalAmount: Double = 0.0,
    // milliseconds, as text
    var orderBelongTime: String? = null,
    var driverArriveTime: String? = null,
    var isOneTimePrice: Boolean = false,
    var isDeduct: Boolean = false,
    var source: Int? = null
)

/**
 * The track points come as a list apart from the trip start and end, which may be null on their
 * own even when points exist.
 */
@JsonClass(generateAdapter = true)
class OrderTrackResponse(
    var location: List<TrackPoint>? = null,
    var tripStartLat: Double? = null,
    var tripStartLon: Double? = null,
    var tripEndLat: Double? = null,
    var tripEndLon: Double? = null
) {
    @JsonClass(generateAdapter = true)
    class TrackPoint(var lat: Double? = null, var lon: Double? = null)
}

/**
 * enable 1: the order may be cancelled; unaccountable 1: a free cancel is possible after the
 * driver has waited maxWaitingTime minutes within maxWaitingDistance metres of the pickup.
 */
@JsonClass(generateAdapter = true)
class CancelRuleResponse(
    var enable: Int? = null,
    var ruleId: Long? = null,
    var unaccountable: Int? = null,
    var unaccountableRule: UnaccountableRule? = null
) {
    /**
     * Both limits may be null even when unaccountable is 1, so readers must supply a fallback.
     */
    @JsonClass(generateAdapter = true)
    class UnaccountableRule(var maxWaitingTime: Int? = null, var maxWaitingDistance: Int? = null)
}

/**
 * The cancels left: category 0 counts today, any other value this week.
 */
@JsonClass(generateAdapter = true)
class CancelRuleCountResponse(var count: Int? = null, var category: Int? = null)

@JsonClass(generateAdapter = true)
class CancelOrderResponse(var status: Int? = null, var msg: String? = null)

@JsonClass(generateAdapter = true)
class OrderReportResponse(var reportNo: String? = null)
