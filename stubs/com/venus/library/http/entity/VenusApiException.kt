// Stand-in for the maker's http library: an answer whose code is not success.
package com.venus.library.http.entity

class VenusApiException(val code: Int, val msg: String?) : RuntimeException(msg)
