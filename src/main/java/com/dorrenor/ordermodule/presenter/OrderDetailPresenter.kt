package com.dorrenor.ordermodule.presenter

import androidx.lifecycle.LifecycleOwner
import com.dorrenor.ordermodule.contract.OrderDetailContract
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.extens.toRecordName
import com.torsavio.module.basecommon.request.CancelOrderRequest
import com.venus.library.baselibrary.http.HttpResult
import com.venus.library.baselibrary.http.LxHttpUtil
import com.venus.library.recoder.AudioRecorderManager
import io.reactivex.Single

class OrderDetailPresenter(private val api: LxApi) {
    /**
     * bind must run before any request, or the lateinit view throws.
     */
    private lateinit var view: OrderDetailContract.View

    fun bind(view: OrderDetailContract.View) {
        this.view = view
    }

    // Api errors reach the view with their code, request errors with their message only
    private fun <T> call(single: Single<HttpResult<T>>, onNext: (T?) -> Unit) =
        LxHttpUtil.exec(single, view as? LifecycleOwner, onNext, { view.showErrorToast(it.msg) }, { view.showErrorToast(it.msg, it.code) })

    /**
     * A null detail shows nothing and skips the cancel rule.
     */
    fun fetchOrderDetail(orderNo: String) = call(api.orderDetail(orderNo)) { detail ->
        detail ?: return@call
        view.showOrderDetail(detail)
        // Only before the trip starts (dispatched, on the way, waiting) may the order be cancelled
        if (detail.orderStatus in 0..2) call(api.cancelRule(orderNo)) { view.handleCancelRuleResult(it) }
    }

    // A track without points leaves the plain route from start to end
    fun fetchOrderTrack(orderNo: String) = call(api.orderTrack(orderNo)) {
        // A null track counts as having no points, so the else branch only ever sees a non-null
        // one.
        if (it?.location.isNullOrEmpty()) view.drawRoute() else view.showOrderTrack(it!!)
    }

    // A finished order is no longer recorded nor held as the order in service
    fun finishOrder(orderNo: String) {
        // The recording is found by a name derived from the order number.
        AudioRecorderManager.getInstance().stopRecorder(orderNo.toRecordName())
        // The session order is cleared only if it is this order, so another order in service
        // stays.
        if (UserSession.getInstance().order?.orderNo == orderNo) UserSession.getInstance().clearOrder()
    }

    /**
     * Either kind of error reports failure with its message, and the code is dropped.
     */
    fun requestCancelRule(ruleId: String) = LxHttpUtil.exec(api.cancelRuleCount(ruleId), view as? LifecycleOwner,
        { view.showCancelCountResult(true, it, null) }, { view.showCancelCountResult(false, null, it.msg) },
        { view.showCancelCountResult(false, null, it.msg) })

    fun cancelOrder(orderNo: String, initiative: Int) =
        call(api.cancelOrder(CancelOrderRequest(orderNo, initiative))) { view.handleCancelOrderResult(it, initiative) }

    fun reportOrder(orderNo: String?) {
        // A null order number sends nothing.
        call(api.orderReport(orderNo ?: return)) { view.handleOrderReportResult(it) }
    }
}
