// Stand-in for the maker's base SDK: the envelope of every backend answer.
package com.venus.library.baselibrary.http

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class HttpResult<T>(val code: Int? = null, val msg: String? = null, var data: T? = null) {
    val isSuccess: Boolean
        get() = code == 0
}
