// Stand-in for the maker's base SDK: the signed-in driver.
package com.venus.library.baselibrary.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UserEntity(
    var uid: String? = null,
    var token: String? = null,
    var name: String? = null,
    var mobile: String? = null,
    var carNo: String? = null,
    var auditStatus: Int? = null,
    var driverStatus: Int? = null,
    var driverStatusShow: String? = null
) {
    enum class WorkStatus { ONLINE, OFFLINE, ON_SERVICE, UNKNOWN_PASSIVE, UNKNOWN_INITIATIVE }

    enum class AuthStatus(val state: Int) { NO_AUTH(0), AUTH_PROCESSING(1), AUTH_SUCCESS(2), AUTH_FAIL(3) }

    enum class DriverStatus(val state: Int) { NORMAL(1), FROZEN(2) }
}
