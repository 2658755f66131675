package com.fenrano.api

import com.torsavio.library.map.entity.NavRoute

/** Gets the calculated route or the reason it failed. */
interface RouteCallback {
    /**
     * The route may be null even on success.
     */
    fun onSuccess(navRoute: NavRoute?)
    fun onFail(msg: String?)
}
