package com.fenrano.api

import com.torsavio.library.map.entity.NavRoute

/** Gets the calculated route or the reason it failed. */
interface u4717 {
    fun 䱮(route: NavRoute?)
    fun onFail(msg: String?)
}
