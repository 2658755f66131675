// Stand-in for the maker's http library: a request that got no usable answer.
package com.venus.library.http.entity

class VenusHttpError(val errorCode: Int, val msg: String?)
