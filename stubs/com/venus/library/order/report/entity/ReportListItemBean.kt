// Stand-in for the maker's order report library: the order a report is written for.
package com.venus.library.order.report.entity

import java.io.Serializable

class ReportListItemBean(
    val orderNo: String?,
    val orderTime: String?,
    val startCity: String?,
    val startAddr: String?,
    val endCity: String?,
    val endAddr: String?
) : Serializable
