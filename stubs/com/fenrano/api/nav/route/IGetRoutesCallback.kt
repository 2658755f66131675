// Stand-in for the navigation SDK (route calculation callback).
package com.fenrano.api.nav.route

import com.fenrano.api.nav.DNavRoute

interface IGetRoutesCallback {
    fun onFail(message: String)
    fun onSuccess(routes: List<DNavRoute>)
}
