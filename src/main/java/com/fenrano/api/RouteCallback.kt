package com.fenrano.api

import com.torsavio.library.map.entity.NavRoute

interface RouteCallback : u4717 {
    fun onSuccess(navRoute: NavRoute?)

    override fun 䱮(route: NavRoute?) = onSuccess(route)
}
