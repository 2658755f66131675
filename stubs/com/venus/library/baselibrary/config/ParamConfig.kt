// Stand-in for the maker's base SDK: request parameters taken from the build.
package com.venus.library.baselibrary.config

import com.venus.library.baselibrary.cache.BuildInfoCacheModel

object ParamConfig {
    fun getBrandNo() = BuildInfoCacheModel.getInstance().getBuildInfo("BRAND_NO_PRO").replace("\"", "")
}
