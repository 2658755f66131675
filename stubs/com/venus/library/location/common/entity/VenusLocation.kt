// Stand-in for the maker's location SDK: one located position.
package com.venus.library.location.common.entity

class VenusLocation(
    var latitude: Double,
    var longitude: Double,
    var locationTime: Long,
    var deviceTime: Long = System.currentTimeMillis(),
    var cityCode: String? = null,
    var coordType: String = "wgs84"
)
