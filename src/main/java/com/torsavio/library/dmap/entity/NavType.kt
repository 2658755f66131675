package com.torsavio.library.dmap.entity

import com.fenrano.api.nav.DNavType

/** The app's navigation types and the SDK type each one uses. */
enum class NavType(val dNavType: DNavType) {
    /**
     * Stored in bundles by name, so renaming a constant breaks the valueOf lookup.
     */
    NavTypeNormal(DNavType.NORMAL)
}
