// Stand-in for the maker's base SDK: route lookups, handed on to the app's Router.
package com.venus.library.baselibrary.utils

import com.fenrano.api.Router

object RouterUtil {
    fun getPostcard(path: String): Router.Postcard = Router.getInstance().build(path)
}
