// Stand-in for the maker's base SDK: build values, read from the application's meta-data.
package com.venus.library.baselibrary.cache

import android.content.pm.PackageManager
import com.venus.library.baselibrary.base.BaseApplication

class BuildInfoCacheModel private constructor() {
    fun getBuildInfo(key: String): String {
        val context = BaseApplication.getAppContext()
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(key)?.toString().orEmpty()
    }

    companion object {
        private val instance = BuildInfoCacheModel()

        @JvmStatic
        fun getInstance() = instance
    }
}
