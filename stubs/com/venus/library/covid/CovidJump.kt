// Stand-in for the maker's health report pages (not written): their routes.
package com.venus.library.covid

import com.venus.library.baselibrary.utils.JumpUtil

fun JumpUtil.gotoReportEdit(again: Boolean, brandName: String) =
    gotoPath("/covid/report/edit", extras = mapOf("EXTRA_AGAIN" to again, "EXTRA_BRAND_NAME" to brandName))

fun JumpUtil.gotoReportResult() = gotoPath("/covid/report/result")
