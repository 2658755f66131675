// Stand-in for the maker's audio recorder library: its backend service on the configured backend.
package com.venus.library.recoder.http

import com.venus.library.baselibrary.http.LxHttpUtil

object ApiManager {
    fun createReportApi(): ReportApi? = LxHttpUtil.create(ReportApi::class.java)
}
