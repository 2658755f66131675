// Stand-in for the maker's base SDK: page jumps, handed on to the app's Router.
package com.venus.library.baselibrary.utils

import android.os.Bundle
import android.os.Parcelable
import com.fenrano.api.Router
import java.io.Serializable

object JumpUtil {
    fun gotoPath(
        path: String,
        flag: Int? = null,
        flags: List<Int>? = null,
        bundle: Bundle? = null,
        bundleData: Map<String, Any?>? = null,
        extras: Map<String, Any?>? = null
    ) {
        val postcard = Router.getInstance().build(path).with(bundle)
        (listOfNotNull(flag) + flags.orEmpty()).forEach { postcard.withFlags(it) }
        (bundleData.orEmpty() + extras.orEmpty()).forEach { (key, value) ->
            when (value) {
                is String -> postcard.extras.putString(key, value)
                is Boolean -> postcard.extras.putBoolean(key, value)
                is Int -> postcard.extras.putInt(key, value)
                is Long -> postcard.extras.putLong(key, value)
                is Parcelable -> postcard.extras.putParcelable(key, value)
                is Serializable -> postcard.extras.putSerializable(key, value)
            }
        }
        postcard.navigation()
    }

    fun gotoWebview(url: String?) = Router.getInstance().build("/app/webview").withString("url", url).navigation()

    fun gotoMainActivity() = gotoPath("/app/main")
}
