// Stand-in for the navigation SDK (driver, order, voice and parallel road models).
package com.fenrano.api.nav.model

class DNaviDriverInfo(val driverId: String, val driverName: String?)

class DNaviOrderInfo(val orderId: String?, val orderStatus: Int, val orderType: Int, val orderExtra: String?)

class DiDiTtsText(val text: String?)

class ParallelRoadInfo(val roadType: Int, val isShow: Boolean)
