/*
 * Shows one order's details, opened through the "/order/detail" route with the order number
 * injected from an extra. initView builds the map controller. initData asks the presenter for the
 * order, and the presenter answers through the OrderDetailContract.View callbacks, above all
 * showOrderDetail, which fills the texts, starts navigation and draws by order status. Map drawing
 * that needs a loaded map is queued in pendingActions and run when onMapLoaded fires. Cancelling
 * goes through four steps: handleCancelRuleResult arms the status text, a tap picks the free
 * cancel or the counted cancel, showCancelCountResult confirms, and handleCancelOrderResult leaves
 * the screen.
 */
package com.dorrenor.ordermodule

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenrano.api.DialogManager
import com.fenrano.api.OnMapLoadedListener
import com.fenrano.api.Router
import com.fenrano.api.RouteCallback
import com.fenrano.api.UserSession
import com.fenrano.api.formatDate
import com.fenrano.api.formatTime
import com.fenrano.api.onClick
import com.fenrano.api.showToast
import com.torsavio.library.dmap.DMapController
import com.torsavio.library.dmap.entity.NavType
import com.torsavio.library.dmap.entity.NaviParams
import com.torsavio.library.dmap.entity.OrderSource
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.library.map.entity.RouteLine
import com.torsavio.module.basecommon.base.BaseMvpKoinActivity
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.module.basecommon.extens.checkOrderNo
import com.torsavio.module.basecommon.extens.colorOf
import com.torsavio.module.basecommon.extens.formatDistance
import com.torsavio.module.basecommon.extens.formatMoney
import com.torsavio.module.basecommon.extens.toRecordName
import com.torsavio.module.basecommon.lifecycle.MapViewLifeCycle
import com.torsavio.module.basecommon.response.order.CancelOrderResponse
import com.torsavio.module.basecommon.response.order.CancelRuleCountResponse
import com.torsavio.module.basecommon.response.order.CancelRuleResponse
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.response.order.OrderReportResponse
import com.torsavio.module.basecommon.response.order.OrderTrackResponse
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.contract.OrderDetailContract
import com.dorrenor.ordermodule.presenter.OrderDetailPresenter
import com.dorrenor.ordermodule.presenter.operate.DistanceUtil
import com.dorrenor.ordermodule.presenter.operate.RelayOrderViewControl
import com.dorrenor.ordermodule.ui.UpdateCancelReasonActivity
import com.dorrenor.widget.dialog.BottomDialog
import com.dorrenor.widget.dialog.TitleMsgDialog
import com.dorrenor.widget.dialog.loading.SkioAlertDialog
import com.dorrenor.widget.toast.SkioToast
import com.dorrenor.widget.viewgroup.ReBoundFrameLayout
import com.venus.arch.mvp.RequiresPresenter
import com.venus.library.baselibrary.base.BaseApplication
import com.venus.library.baselibrary.cache.CommonCacheModel
import com.venus.library.baselibrary.utils.JumpUtil
import com.venus.library.baselibrary.utils.UmengUtil
import com.venus.library.http.util.VenusTimeManager
import com.venus.library.log.LogUtil
import com.venus.library.order.report.entity.ReportListItemBean
import com.venus.library.recoder.AudioRecorderManager
import com.venus.library.tts.SpeechManager
import com.venus.library.tts.config.Scene
import com.venus.library.util.app.AppHelper
import com.venus.library.util.base.ClipboardUtil
import com.venus.library.util.base.ConvertHelper
import com.venus.library.util.base.StringUtil
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

/**
 * 订单详情
 */
@RequiresPresenter(OrderDetailPresenter::class)
@Route(path = "/order/detail")
class OrderDetailActivity : BaseMvpKoinActivity<OrderDetailContract.View, OrderDetailPresenter>(),
    OrderDetailContract.View {

    // 可取消
    private var cancelAllowed = false
    /**
     * Last order passed to showOrderDetail; the click handlers, report, drawing and navigation
     * retry all read it, so they do nothing useful before the first load.
     */
    private var orderDetail: OrderDetail? = null
    /**
     * Set only when a rule response has enable == 1; a later disabled response leaves the earlier
     * rule in place.
     */
    private var cancelRule: CancelRuleResponse? = null

    override fun statusBarColor(): Int {
        return R.color.colorPrimary.colorOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so orderNo and other @Autowired fields are already
        // set when the base class's creation code runs.
        Router.getInstance().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The relay control is a shared instance, so it is bound again on every resume to point at
        // this screen.
        relayOrderViewControl.bind(this)
    }

    /**
     * Filled by Router injection from the "ORDER_NO_EXTRA" extra; dealIntent finishes the screen
     * when it is null or empty.
     */
    @Autowired(name = "ORDER_NO_EXTRA")
    @JvmField
    var orderNo: String? = null

    /**
     * Route list given to the last drawRouteWithPoints call; stored even when the map is not yet
     * loaded.
     */
    private var routeLocations: List<LatLon>? = null

    /**
     * Becomes true once in onMapLoaded; until then drawing is queued or skipped.
     */
    private var mapLoaded = false
    /**
     * Built on the first menu tap and reused; dismissed and cleared in onDestroy.
     */
    private var operateDialog: BottomDialog? = null
    /**
     * Cancel confirmation; rebuilt unless showing, and closed when an OrderCancelledEvent arrives.
     */
    private var alertDialog: SkioAlertDialog? = null
    override fun dealIntent(intent: Intent) {
        // TextUtils.isEmpty is true for both null and "", so either case shows the error and
        // finishes.
        if (TextUtils.isEmpty(orderNo)) {
            SkioToast.show(getString(R.string.str_order_id_empty_error))
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail
    }

    override fun isBarDarkMode(): Boolean {
        return true
    }

    override fun getBarTitle(): String? {
        return getString(R.string.str_travel_detail)
    }

    override fun getMenuText(): String? {
        return "更多"
    }

    override fun getMenuListener(): (() -> Unit)? {
        return {
            // The "更多" menu item opens the operate sheet with customer service, report and copy
            // actions.
            showOperateDialog()
        }
    }

    override fun getNavigationIcon(): Int? {
        return R.drawable.ic_white_back
    }

    override fun getNavigationListener(): (() -> Unit)? {
        return {
            closeActivity()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Paired with unregister in onDestroy; while registered, OrderCancelledEvent reaches
        // onOrderCancelledReceived on the main thread.
        EventBus.getDefault().register(this)
        // With no order number nothing is fetched, and showOrderDetail never runs.
        orderNo?.let { presenter?.fetchOrderDetail(it) }
    }

    override fun initView() {
        presenter?.bind(bindTarget())
        val map = findViewById<RelativeLayout>(R.id.mapView)
        // The controller wraps the mapView container; all later map calls go through it with safe
        // calls.
        mapController = DMapController(this, map)
        mapController?.resetCamera()

        // The observer hands the activity lifecycle to the map controller.
        lifecycle.addObserver(MapViewLifeCycle(mapController))
        mapController?.setMapLoadedListener(object : OnMapLoadedListener {
            override fun onMapLoaded() {
                mapLoaded = true
                // Runs the drawing that showOrderDetail queued while the map was still loading.
                runPendingActions()
            }
        })
        updateReboundHeight()
    }

    private var mapController: DMapController? = null

    override fun registerListener() {
        // The status text doubles as the cancel button; taps do nothing until
        // handleCancelRuleResult has set cancelAllowed.
        tv_order_status?.onClick {
            if (!cancelAllowed) return@onClick
            // Falls back to the session's current order, and stops when neither has a number.
            val orderNoLocal = orderNo ?: UserSession.getInstance().order?.orderNo ?: return@onClick
            // Unless the rule is marked unaccountable, the tap goes straight to the cancel count
            // request, whose answer reaches showCancelCountResult.
            if (cancelRule?.unaccountable != 1) {
                presenter?.requestCancelRule(cancelRule?.ruleId.toString())
                return@onClick
            }
            // With no arrival time the start falls back to the server time, giving 0 waited
            // seconds. Example: arrival at 10:00:00 and server time 10:06:00 gives differSeconds =
            // 360.
            val startTimestamp = ConvertHelper.str2Long(orderDetail?.driverArriveTime, VenusTimeManager.INSTANCE.serverTime)
            val endTimestamp = VenusTimeManager.INSTANCE.serverTime
            val differSeconds = (endTimestamp - startTimestamp) / 1000
            // The rule's limit is in minutes; 5 becomes 300 seconds, so the 360 seconds above
            // exceed it.
            val maxWaitingTime = (cancelRule?.unaccountableRule?.maxWaitingTime ?: 0) * 60L
            // Distance between the order's start point and the driver's last known location; any
            // missing coordinate counts as 0.0.
            val distance = DistanceUtil.distance(
                orderDetail?.startLon?.toDouble() ?: 0.0,
                orderDetail?.startLat?.toDouble() ?: 0.0,
                UserSession.getInstance().location?.longitude ?: 0.0,
                UserSession.getInstance().location?.latitude ?: 0.0
            )
            // Both conditions must hold: waited past the limit and within the rule's distance, or
            // 100 when the rule has none. The driver then confirms a cancel with initiative 1,
            // which handleCancelOrderResult routes to the main page.
            if (differSeconds > maxWaitingTime && distance < (cancelRule?.unaccountableRule?.maxWaitingDistance ?: 100)) {
                DialogManager.instance.showCustomConfirm(
                    this,
                    message = getString(R.string.str_waiting_time_limit, cancelRule?.unaccountableRule?.maxWaitingTime),
                    cancel = getString(R.string.str_btn_cancel_think),
                    confirm = getString(R.string.str_btn_confirm),
                    cancelListener = {},
                    confirmListener = { presenter?.cancelOrder(orderNoLocal, 1) }
                )
                return@onClick
            }
            // Waited too little or too far away: falls back to the normal counted cancel flow.
            presenter?.requestCancelRule(cancelRule?.ruleId.toString())
        }
        // The listener goes on every view the group references, so a tap on any part of the amount
        // block opens the bill.
        group_amount_detail?.setAllOnClickListener {
            UmengUtil.stat(R.string.umeng_click_income_detail)
            BillDetailActivity.start(this, orderNo)
        }
        iv_phone?.onClick {
            // Calling the passenger only works after the detail has loaded.
            orderDetail?.let {
                //联系乘客
                AppHelper.callPage(this@OrderDetailActivity, it.passengerMobile)
            }
        }

    }

    private val relayOrderViewControl = RelayOrderViewControl.getInstance()
    override fun showOrderDetail(data: OrderDetail) {
        // Stored before anything else, so a navigation retry and later handlers see this order
        // even when the method returns early.
        orderDetail = data
        data.passengerName?.let {
            // The passenger name is shown only for statuses 3 to 7; any other or missing status
            // (treated as -1) shows "****".
            tv_phone_num?.text = if ((data.orderStatus ?: -1) in 3..7) it else "****"
        }
        tv_start_address?.text = data.startAddr
        tv_end_address?.text = data.endAddr
        tv_order_amount?.text = BigDecimal(data.driverTotalAmount).formatMoney()
        data.orderBelongTime?.let {
            // orderBelongTime is read as epoch milliseconds and shown as date then time.
            tv_order_date_time?.text = "${formatDate(it.toLong())} ${formatTime(it.toLong())}"
        }

        // The price tag is always visible; only its background and text switch on isOneTimePrice.
        tv_marker_one_time_price?.visibility = View.VISIBLE
        if (data.isOneTimePrice) {
            tv_marker_one_time_price?.background = ContextCompat.getDrawable(this, R.drawable.shape_bg_one_time_price)
            tv_marker_one_time_price?.text = getString(R.string.str_one_time_price)
        } else {
            tv_marker_one_time_price?.background = ContextCompat.getDrawable(this, R.drawable.shape_bg_real_time_price)
            tv_marker_one_time_price?.text = getString(R.string.str_real_time_order)
        }

        data.orderStatus?.let {
            // The no-load tag is set only for statuses 5, 6 and 7; for other statuses it keeps
            // whatever visibility the layout gave it.
            if (it in listOf(5, 6, 7)) {
                tag_no_load?.visibility = if (data.isDeduct) View.VISIBLE else View.GONE
            }
        }
        // Status 3 uses navigation type 4 and every other status 1; source 1 picks the first
        // OrderSource value and anything else, including null, picks THIRD.
        val navType = if (orderDetail?.orderStatus == 3) 4 else 1
        val source = if ((orderDetail?.source
                ?: -1) == 1
        ) OrderSource.DIDI else OrderSource.THIRD
        // The cached user's uid fills both of the first two parameters.
        val bundle = NaviParams.buildBundle(
            UserSession.getInstance().cachedUser.uid,
            UserSession.getInstance().cachedUser.uid,
            orderDetail?.providerOrderNo, orderDetail?.orderNo, navType, source, NavType.NavTypeNormal
        )
        val isSuccess = initDDNavigation(bundle)
        // If navigation init fails, nothing below runs: no status text, no markers, no route. A
        // retry from the error dialog runs this method again.
        if (isSuccess != true) {
            return
        }
        when (data.orderStatus) {
            // Statuses 0 to 3 hide the status, divider and amount block and show the estimate and
            // phone button; statuses 1 and 2 also fetch the track, which later arrives in
            // showOrderTrack.
            0, 1, 2, 3 -> {
                if (data.orderStatus == 1 || data.orderStatus == 2) {
                    presenter?.fetchOrderTrack(orderNo ?: "")
                }
                divider?.visibility = View.GONE
                tv_order_status?.visibility = View.GONE
                group_amount_detail?.visibility = View.GONE
                tv_itinerary_estimation_info?.visibility = View.VISIBLE
                iv_phone?.visibility = View.VISIBLE

                // Missing coordinates become 0.0 instead of stopping the draw.
                val start = LatLon(data.startLat?.toDouble() ?: 0.0, data.startLon?.toDouble() ?: 0.0)
                val end = LatLon(data.endLat?.toDouble() ?: 0.0, data.endLon?.toDouble() ?: 0.0)
                // Before the map loads the markers and route request are queued; the return is
                // harmless because these statuses skip the final drawing step anyway.
                if (!mapLoaded) {
                    pendingActions.offer { drawRouteMarkers(start, end) }
                    return
                } else {
                    drawRouteMarkers(start, end)
                }
            }
            4 -> {
                // Statuses 4 to 7 all report the order as finished to the presenter and switch the
                // end address to the actual trip end.
                orderNo?.let { presenter?.finishOrder(it) }
                tv_end_address?.text = data.tripEndAddr
                setOrderStatusText(getString(R.string.str_order_state_receive_payment), R.color.orange)
                group_amount_detail?.visibility = View.GONE
            }
            6, 7 -> {
                orderNo?.let { presenter?.finishOrder(it) }
                setOrderStatusText(getString(R.string.str_order_state_complete), R.color.text_green)
                tv_end_address?.text = data.tripEndAddr
                group_amount_detail?.visibility = View.VISIBLE

            }
            5 -> {
                orderNo?.let { presenter?.finishOrder(it) }
                setOrderStatusText(getString(R.string.str_order_state_unpaid), R.color.text_dark)
                tv_end_address?.text = data.tripEndAddr
                group_amount_detail?.visibility = View.VISIBLE
            }
            9 -> {
                setOrderStatusText(getString(R.string.str_order_state_canceled), R.color.color_withdraw_fail)
                group_amount_detail?.visibility = View.GONE
                // The same deferral applies to cancelled orders. Status 9 skips the
                // drawRouteWithPoints call below, which would add the markers again.
                if (!mapLoaded) {
                    pendingActions.offer { drawStartEndPoints() }
                    return
                } else {
                    drawStartEndPoints()
                }
            }
            else -> {
                // Unknown statuses show the server's own status text and keep the current text
                // color.
                group_amount_detail?.visibility = View.GONE
                setOrderStatusText(data.orderStatusShow, null)
            }
        }

        // Only statuses outside 0–3, 5–7 and 9 reach this step, such as 4 and unknown values.
        // drawRouteWithPoints returns without drawing when the map is not loaded, and this call is
        // not queued.
        if (data.orderStatus !in listOf(5, 6, 7, 0, 1, 2, 3, 9)) {
            val start = LatLon(data.startLat?.toDouble() ?: 0.0, data.startLon?.toDouble() ?: 0.0)
            val end = LatLon(data.endLat?.toDouble() ?: 0.0, data.endLon?.toDouble() ?: 0.0)
            drawRouteWithPoints(start, end)
        }

    }

    /**
     * The sheet is built once; later taps only show it again.
     */
    private fun showOperateDialog() {
        if (null == operateDialog) {
            operateDialog = BottomDialog(this)
            val dialogView = View.inflate(this, R.layout.dialog_order_detail_operate, null)
            operateDialog?.setContentView(dialogView)
            // Each sheet entry runs its action and then dismisses the sheet.
            dialogView.findViewById<LinearLayout>(R.id.ll_contact_customer_service).setOnClickListener {
                // 联系客服
                this.dialCustomerService()
                operateDialog?.dismiss()
            }
            dialogView.findViewById<LinearLayout>(R.id.ll_order_report).setOnClickListener {
                // The presenter's answer comes back in handleOrderReportResult.
                presenter?.reportOrder(orderDetail?.orderNo)
                operateDialog?.dismiss()
            }
            dialogView.findViewById<LinearLayout>(R.id.ll_copy_order_no).setOnClickListener {
                showCopyOrderNoDialog()
                operateDialog?.dismiss()
            }
        }
        operateDialog?.show()
    }

    /**
     * Category 0 reads as "today" and anything else as "this week". A count of 2 puts a red "2" in
     * the HTML confirm message; a count of 0 or less shows the limit toast. A null response or
     * count does nothing.
     */
    override fun showCancelCountResult(status: Boolean, response: CancelRuleCountResponse?, errorMsg: String?) {
        if (status) {
            response?.let {
                it.count?.let { cancelCount ->
                    val category = getString(if (it.category == 0) R.string.str_today else R.string.str_this_week)
                    if (cancelCount.toInt() > 0) {
                        val message = String.format(
                            getString(R.string.str_cancel_order_hint),
                            category,
                            "<font color=red>${cancelCount.toInt()}</font>"
                        )
                        showCancelConfirmDialog(message)
                    } else {
                        val message = String.format(getString(R.string.str_cancel_times_limit), category)
                        showErrorToast(message)
                    }
                }
            }
        } else {
            showErrorToast(errorMsg)
        }
    }

    /**
     * Keeps the route clear of the info text on top and the rebound panel below, with 100 px
     * margins. Example: info height 60 and panel height 400 give top 160 and bottom 500. Both
     * heights read 0 before layout.
     */
    private fun computeMapPadding(): Rect {
        val titleBottom = findViewById<TextView>(R.id.tv_itinerary_estimation_info).height + 100
        val bottomHeight = findViewById<ReBoundFrameLayout>(R.id.mReboundLayout).height + 100
        return Rect(100, titleBottom, 100, bottomHeight)
    }

    /**
     * Only status 1 counts as success; otherwise the status is passed as the error code, which
     * changes how showErrorToast presents the message.
     */
    override fun handleCancelOrderResult(response: CancelOrderResponse?, cancelInitiative: Int) {
        if (response?.status != 1) {
            showErrorToast(response?.msg, response?.status)
        } else {
            // On success the session is reset and the recording named after this order is stopped.
            // A driver-initiated cancel (0) then asks for a reason; the no-fault cancel (1)
            // returns to the main page.
            UserSession.getInstance().setUnknownInitiative()
            AudioRecorderManager.getInstance().stopRecorder(orderNo.toRecordName())
            if (cancelInitiative == 0) {
                UpdateCancelReasonActivity.start(this, orderNo)
            } else {
                JumpUtil.gotoMainActivity()
            }
        }
    }

    /**
     * Any response without enable == 1 leaves the status text and the cancel tap as they were.
     */
    override fun handleCancelRuleResult(response: CancelRuleResponse?) {
        if (response?.enable == 1) {
            cancelAllowed = true
            setOrderStatusText(getString(R.string.str_cancel_order_route), R.color.text_dark)
            cancelRule = response
        }
    }

    /**
     * A null response or an empty reportNo means no report exists yet, so the edit page opens;
     * otherwise the existing report is shown.
     */
    override fun handleOrderReportResult(response: OrderReportResponse?) {
        if (response != null) {
            if (response.reportNo.isNullOrEmpty()) {
                gotoReportEdit()
            } else {
                gotoReportDetail(response.reportNo)
            }
        } else {
            gotoReportEdit()
        }
    }

    private fun gotoReportEdit() {
        // A malformed orderBelongTime is logged and leaves the time null instead of blocking the
        // report.
        val time = try {
            orderDetail?.orderBelongTime?.let {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(it.toLong()))
            }
        } catch (e: Exception) {
            LogUtil.e(e)
            null
        }
        // Positional arguments: order number, time, then start and end addresses, with null in the
        // two other slots.
        val data = ReportListItemBean(
            orderDetail?.orderNo,
            time,
            null,
            orderDetail?.startAddr,
            null,
            orderDetail?.endAddr
        )
        JumpUtil.gotoPath("/report/edit", extras = mapOf("EXTRA_ORDER_DATA" to data))
    }

    private fun gotoReportDetail(reportNo: String?) {
        JumpUtil.gotoPath("/report/detail", extras = mapOf("EXTRA_REPORT_DATA" to reportNo))
    }

    /**
     * 联系客服
     */
    private fun dialCustomerService() {
        UmengUtil.stat(R.string.umeng_click_service_trip)
        // The number comes from the cached common config.
        AppHelper.callPage(this, CommonCacheModel.getInstance().commonConfig.supportPhone)
    }

    /**
     * 显示复制订单编号
     */
    private fun showCopyOrderNoDialog() {
        // The message is HTML so the order number shows in its own color; the dialog can only
        // close through its buttons.
        TitleMsgDialog.Builder(this)
            .setTitle(getString(R.string.str_order_no))
            .setMessage("订单编号为<font color='#333333'>$orderNo</font>，是否需要复制？")
            .setCancelText("取消")
            .setCancelColor(Color.parseColor("#07AFFF"))
            .setConfirmText("复制")
            .setOnConfirmListener(TitleMsgDialog.Listener { _, _ ->
                ClipboardUtil.setContent(this, orderNo)
                SkioToast.show("复制成功")
            })
            .setCancelable(false)
            .build()
            .show()
    }

    /**
     * Each id in referencedIds is looked up from the root view, and all of them get the same
     * listener.
     */
    fun Group.setAllOnClickListener(listener: (() -> Unit)?) {
        referencedIds.forEach { id ->
            rootView.findViewById<View>(id).onClick { listener?.invoke() }
        }
    }

    // 布局完成后，把可回弹区域的内容高度设为分隔线以下的高度
    private fun updateReboundHeight() {
        // The listener is never removed, so the content height is recomputed after every layout
        // pass: measured height minus the divider's y offset.
        mReboundLayout.viewTreeObserver.addOnGlobalLayoutListener {
            mReboundLayout?.setContentHeight(mReboundLayout.measuredHeight - divider.y)
        }
    }

    /**
     * Needs orderDetail with all four coordinates present. It fits the camera to the two points
     * with the standard padding, then adds the start and end markers.
     */
    private fun drawStartEndPoints() {
        val start = LatLon(orderDetail!!.startLat!!.toDouble(), orderDetail!!.startLon!!.toDouble())
        val end = LatLon(orderDetail!!.endLat!!.toDouble(), orderDetail!!.endLon!!.toDouble())

        val padding = computeMapPadding()
        mapController?.autoScaleNavView(listOf(start, end), padding)

        val startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_location_passenger_point)
        mapController?.addMarker(start, startBitmap)

        val endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_location_ending_point)
        mapController?.addMarker(end, endBitmap)
    }

    /**
     * The route is stored first, but nothing is drawn before the map loads. A line is drawn only
     * for more than 2 points; a 2-point list gives just the markers, while the camera still scales
     * to the list.
     */
    private fun drawRouteWithPoints(start: LatLon?, end: LatLon?, routeList: List<LatLon>? = null) {
        this.routeLocations = routeList
        if (!mapLoaded) {
            return
        }
        if (!routeList.isNullOrEmpty() && routeList.size > 2) {
            drawRouteLine(routeList)
        }
        drawEndpoints(start, end)
        start?.let {
            mapController?.moveCamera(it)
        }
        val padding = computeMapPadding()
        // With no route the camera fits the endpoints that are not null; one point or none is
        // passed on as is.
        if (routeList.isNullOrEmpty()) {
            val points = arrayListOf<LatLon>()
            start?.let { points.add(it) }
            end?.let { points.add(it) }
            mapController?.autoScaleNavView(points, padding)
        } else {
            mapController?.autoScaleNavView(routeList, padding)
        }
    }

    private fun drawRouteLine(lineLatLon: List<LatLon>?) {
        lineLatLon?.let {
            // The width and the list argument go to RouteLine unchanged.
            val routeLine = RouteLine(it, 30.0, listOf(0))
            mapController?.addRouteLine(routeLine)
        }
    }

    private fun drawEndpoints(start: LatLon?, end: LatLon?) {
        start?.let {
            val startBitmap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.ic_location_passenger_point
            )
            mapController?.addMarker(it, startBitmap)
        }
        end?.let {
            val endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_location_ending_point)
            mapController?.addMarker(it, endBitmap)
        }
    }

    private fun drawRouteMarkers(start: LatLon, end: LatLon) {
        // Leaves fullscreen so the window and its layout include the status bar area.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_location_passenger_point)
        mapController?.addMarker(start, startBitmap)

        val endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_location_ending_point)
        mapController?.addMarker(end, endBitmap)
        // The taller marker bitmap sets the extra top padding, so markers are not cut off at the
        // edge.
        val top = Math.max(startBitmap.height, endBitmap.height)

        mapController?.requestRoute(start, end, object : RouteCallback {

            // On success the route line and the distance and time estimate are shown, and the
            // camera is fitted 500 ms later, reading the text and panel heights only then.
            override fun onSuccess(navRoute: NavRoute?) {
                navRoute?.points?.let {
                    val routeLine = RouteLine(it, 30.0, listOf(0))
                    mapController?.addRouteLine(routeLine)
                    val distance = BigDecimal(navRoute.distance).formatDistance()
                    val html = getString(
                        R.string.placeholder_itinerary_estimation_info,
                        StringUtil.wrapHtmlFont(distance.toString(), "black"),
                        StringUtil.wrapHtmlFont(navRoute.time.toString(), "black")
                    )
                    tv_itinerary_estimation_info?.text = Html.fromHtml(html)

                    mReboundLayout?.postDelayed({
                        // Example: marker height 80 and info height 60 give a top padding of 240.
                        val top = top + tv_itinerary_estimation_info.height + 100
                        val bottom = mReboundLayout.height + 100
                        val padding = Rect(100, top, 100, bottom)
                        mapController?.autoScaleNavView(it, padding)
                    }, 500)
                }
            }

            // A failed route leaves the markers on the map and only dismisses the loading and
            // shows the error toast.
            override fun onFail(msg: String?) {
                dismissLoading()
                SkioToast.showWithType("路线信息获取异常", 3)
            }
        })
    }

    /**
     * A null controller yields null, which the caller treats like a failure.
     */
    private fun initDDNavigation(bundle: Bundle?): Boolean? {
        // The value returned is from this first attempt. A retry from the dialog runs later and
        // shows the order again, which starts navigation anew.
        val isSuccess = mapController?.initNavigation(bundle)
        if (isSuccess != true) {
            DialogManager.instance.showCustom(this, "导航异常", getString(R.string.btn_retry)) {
                orderDetail?.let { showOrderDetail(it) }
            }
        }
        return isSuccess
    }

    /**
     * Called by the presenter. Needs both start and end coordinates, and draws only the endpoints,
     * since no route list is given.
     */
    override fun drawRoute() {
        orderDetail?.let {
            val start = LatLon(it.startLat!!.toDouble(), it.startLon!!.toDouble())
            val end = LatLon(it.endLat!!.toDouble(), it.endLon!!.toDouble())
            drawRouteWithPoints(start, end)
        }
    }

    /**
     * Every track point and both trip endpoints must carry coordinates; the points become the
     * route handed to drawRouteWithPoints.
     */
    override fun showOrderTrack(data: OrderTrackResponse) {
        val points = mutableListOf<LatLon>()
        data.location?.forEach {
            points.add(LatLon(it.lat!!.toDouble(), it.lon!!.toDouble()))
        }
        val start = LatLon(data.tripStartLat!!.toDouble(), data.tripStartLon!!.toDouble())
        val end = LatLon(data.tripEndLat!!.toDouble(), data.tripEndLon!!.toDouble())
        drawRouteWithPoints(start, end, points)
    }

    /**
     * Shows the divider with the status; a null color keeps the text's current color.
     */
    private fun setOrderStatusText(text: String?, @ColorRes color: Int?) {
        divider?.visibility = View.VISIBLE
        tv_order_status?.visibility = View.VISIBLE
        tv_order_status?.text = text
        if (color != null) {
            tv_order_status?.setTextColor(ContextCompat.getColor(this, color))
        }
    }

    /**
     * An empty or null message falls back to the default string. Work is posted with runOnUiThread
     * so the presenter can call this from any thread; code 1000024 gets a blocking dialog instead
     * of a toast.
     */
    override fun showErrorToast(msg: String?, code: Int?) {
        val message = if (msg.isNullOrEmpty()) BaseApplication.getAppContext()
            .getString(R.string.str_exception_default) else msg
        runOnUiThread {
            if (code == 1000024) {
                DialogManager.instance.showCustomInfoNonCancelable(
                    this,
                    message = message,
                    buttonText = getString(R.string.str_i_known)
                ) {}
            } else {
                SkioToast.showWithType(message, 3)
            }
        }
    }

    /**
     * Unregistering first stops events from reaching the activity while it is being destroyed.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        operateDialog?.dismiss()
        operateDialog = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderCancelledReceived(event: OrderCancelledEvent) {
        // Another path has cancelled the order, so the pending confirm is closed.
        if (alertDialog?.isShowing == true) {
            alertDialog?.dismiss()
        }
    }

    private fun showCancelConfirmDialog(message: String) {
        // The dialog is built again unless it is showing, so each count shows its own message.
        if (alertDialog?.isShowing != true) {
            // Confirming blocks navigation speech, resolves the order number as the status tap
            // does, and cancels with initiative 0. checkOrderNo's second branch closes the dialog
            // and shows the no-network toast.
            alertDialog = SkioAlertDialog.Builder(this)
                .setMessage(message)
                .setMessageColor(ContextCompat.getColor(this, R.color.dialog_gray))
                .setConfirmText(getString(R.string.str_btn_confirm))
                .setCancelText(getString(R.string.str_btn_cancel_think))
                .setOnConfirmListener(SkioAlertDialog.Listener { _, _ ->
                    SpeechManager.setBarrierForScene(Scene.Navigation)
                    val cancelOrderNo: String? = orderNo ?: UserSession.getInstance().order?.orderNo
                    checkOrderNo(cancelOrderNo, {
                        presenter?.cancelOrder(it, 0)
                    }, {
                        alertDialog?.dismiss()
                        showToast(this, getString(R.string.str_no_network))
                    })
                })
                .setCancelable(false)
                .build()
        }
        alertDialog?.show()
    }

    /**
     * Filled by showOrderDetail while the map is loading and drained once by runPendingActions.
     */
    private val pendingActions: Queue<() -> Unit> = LinkedBlockingQueue()
    private fun runPendingActions() {
        // Runs actions in the order they were queued; the emptiness check keeps remove from
        // throwing.
        while (pendingActions.isNotEmpty()) {
            pendingActions.remove().invoke()
        }
    }

    companion object {
        const val ACTION_DEFAULT = 0
        const val ACTION_ALTERNATE = 1
    }
}
