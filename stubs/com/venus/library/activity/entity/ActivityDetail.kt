// Stand-in for the maker's activity library: an operations activity's detail.
package com.venus.library.activity.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ActivityDetail(var activityId: String? = null, var title: String? = null, var url: String? = null)
