// Stand-in for the maker's activity library: opens an operations activity's page.
package com.venus.library.activity.utils

import com.venus.library.activity.entity.ActivityDetail
import com.venus.library.baselibrary.utils.JumpUtil

object Utils {
    fun jumpActivityDetail(detail: ActivityDetail) {
        detail.url?.let { JumpUtil.gotoWebview(it) }
    }
}
