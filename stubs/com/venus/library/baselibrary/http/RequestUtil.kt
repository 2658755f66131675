// Stand-in for the maker's base SDK: a JSON request body from a map.
package com.venus.library.baselibrary.http

import com.venus.library.util.json.MoshiFactory
import okhttp3.MediaType
import okhttp3.RequestBody

object RequestUtil {
    fun create(params: Map<String, Any?>, mediaType: MediaType?): RequestBody = RequestBody.create(
        mediaType ?: MediaType.get("application/json; charset=utf-8"),
        MoshiFactory.build().adapter(Map::class.java).toJson(params)
    )
}
