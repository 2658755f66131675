package com.torsavio.module.basecommon.response.message

import com.squareup.moshi.JsonClass

/**
 * A missing list stays null, so readers go through ?. as MainActivity.showMessageList does.
 */
@JsonClass(generateAdapter = true)
class PageResponse<T>(var list: List<T>? = null, var pageNum: Int? = null, var pages: Int? = null)

/**
 * A system message. type 1 is plain, 2 an activity (activityId, activityDate), 3 an audit result.
 */
@JsonClass(generateAdapter = true)
class SystemMessage(
    var messageNo: String? = null,
    var title: String? = null,
    var content: String? = null,
    var type: Int? = null,
    var read: Boolean? = null,
    var messageTime: Long? = null,
    var activityId: String? = null,
    var activityDate: String? = null
)
