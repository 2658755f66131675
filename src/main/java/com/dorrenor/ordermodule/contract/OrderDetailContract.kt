/*
 * Callbacks an order-detail screen implements so OrderDetailPresenter can deliver its results: the
 * detail, cancel rule and count, cancel and report outcomes, a track or a plain route, and errors.
 */
package com.dorrenor.ordermodule.contract

import com.torsavio.module.basecommon.response.order.CancelOrderResponse
import com.torsavio.module.basecommon.response.order.CancelRuleCountResponse
import com.torsavio.module.basecommon.response.order.CancelRuleResponse
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.response.order.OrderReportResponse
import com.torsavio.module.basecommon.response.order.OrderTrackResponse

interface OrderDetailContract {
    interface View {
        fun showOrderDetail(data: OrderDetail)
        /**
         * On failure status is false, the response is null and errorMsg holds the message.
         */
        fun showCancelCountResult(status: Boolean, response: CancelRuleCountResponse?, errorMsg: String?)
        fun handleCancelOrderResult(response: CancelOrderResponse?, cancelInitiative: Int)
        fun handleCancelRuleResult(response: CancelRuleResponse?)
        fun handleOrderReportResult(response: OrderReportResponse?)
        fun drawRoute()
        fun showOrderTrack(data: OrderTrackResponse)
        /**
         * code is given only for api errors.
         */
        fun showErrorToast(msg: String?, code: Int? = null)
    }
}
