package com.torsavio.module.basecommon.response.driver

import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.math.BigDecimal

/**
 * Every field has a default, so the generated adapter accepts a response missing any of them.
 */
@JsonClass(generateAdapter = true)
class QueryToolsResponse(
    var title: String? = null,
    var icon: String? = null,
    // The link that a tap on the tool opens
    var skipId: String? = null,
    var appCode: Int? = null
)

/**
 * Serializable so it can travel in an Intent or Bundle.
 */
@JsonClass(generateAdapter = true)
class DriverProtocolResponse(
    var protocolType: Int? = null,
    var title: String? = null,
    var url: String? = null,
    // 1 once the driver has signed this version
    var signStatus: Int? = null
) : Serializable {
    /**
     * A null or any other status counts as not signed.
     */
    fun hasGranted() = signStatus == 1
}

/**
 * status: 0 offline, 1 online, 2 in service (then the order fields describe the order).
 */
@JsonClass(generateAdapter = true)
class DriverWorkStatusResponse(
    var status: Int? = null,
    var orderNo: String? = null,
    var orderStatus: Int? = null,
    var startAddr: String? = null,
    var endAddr: String? = null,
    var startLat: Double? = null,
    var startLon: Double? = null,
    var endLat: Double? = null,
    var endLon: Double? = null
)

@JsonClass(generateAdapter = true)
class HealthReportRuleResponse(var enable: Boolean? = null)

/**
 * The property name is the JSON key the generated adapter reads; renaming it changes the key.
 */
@JsonClass(generateAdapter = true)
class NavigationEnableResponse(var otherNevigationSwitchEnable: Boolean? = null)

/**
 * Today's work: amounts in fen, online time in minutes.
 */
@JsonClass(generateAdapter = true)
class TodaySummaryResponse(
    var orderCount: Int? = null,
    var income: BigDecimal? = null,
    var onlineMinutes: Int? = null
)

@JsonClass(generateAdapter = true)
class AdResponse(var title: String? = null, var imageUrl: String? = null, var link: String? = null)

@JsonClass(generateAdapter = true)
class AuditResultResponse(var status: Int? = null)

@JsonClass(generateAdapter = true)
class StsResponse(var bucketName: String? = null, var endpoint: String? = null)
