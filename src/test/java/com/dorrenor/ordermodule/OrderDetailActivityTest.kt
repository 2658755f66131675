/*
 * Drives the order detail screen against the in-memory BackendServer state. It covers an empty
 * order number, route and track drawing, status-driven texts, the more menu, and both cancel
 * paths. Each screen is opened by building the "/order/detail" route and then turning the next
 * started intent into a live activity with start(), so the route must be built before start() is
 * called. Many results arrive asynchronously, so tests poll with AppTesting.waitUntil, or sleep
 * and idle the main looper, before asserting.
 */
package com.dorrenor.ordermodule

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.dorrenor.ordermodule.presenter.operate.DistanceUtil
import com.dorrenor.ordermodule.ui.UpdateCancelReasonActivity
import com.fenrano.api.Router
import com.fenrano.api.UserSession
import com.fenrano.api.maps.DiMap
import com.fenrano.api.maps.MapView
import com.fenrano.api.maps.model.LatLng
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.module.basecommon.extens.formatDistance
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.response.order.OrderTrackResponse.TrackPoint
import com.torsavio.module.business.ui.activity.MainActivity
import com.venus.library.baselibrary.cache.CommonCacheModel
import com.venus.library.baselibrary.entity.UserEntity
import com.venus.library.location.common.entity.VenusLocation
import com.venus.library.recoder.AudioRecorderManager
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTesting
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class OrderDetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use reads BackendServer.state at that moment rather than once at
     * construction, before setUp has started the backend.
     */
    private val s get() = BackendServer.state

    @Before
    fun setUp() {
        AppTesting.startBackend()
        AppTesting.signIn()
        CommonCacheModel.getInstance().saveCommonConfig(s.config)
        // Clears the session location, because one test sets it and the session is shared between
        // tests.
        UserSession.getInstance().clearLocation()
    }

    /**
     * Throws if no order has that number. Tests change the returned entity in place to alter what
     * the backend serves on the next load.
     */
    private fun order(no: String) = s.orders.first { it.orderNo == no }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * nextStartedActivity consumes the intent, so successive calls take intents in launch order.
     * Checking the class first makes a wrong navigation fail here instead of building the wrong
     * screen.
     */
    private fun <T : Activity> start(c: Class<T>): T = Robolectric.buildActivity(c, shadowOf(app).nextStartedActivity.also {
        assertEquals(c.name, it.component?.className)
    }).setup().get()

    private fun open(no: String?): OrderDetailActivity {
        Router.getInstance().build("/order/detail").withString("ORDER_NO_EXTRA", no).navigation()
        return start(OrderDetailActivity::class.java)
    }

    /**
     * A non-empty start address is taken as the sign that the order details have loaded.
     */
    private fun shown(no: String) = open(no).also { a -> AppTesting.waitUntil { a.tv_start_address.text.isNotEmpty() } }

    /**
     * getMap answers through a callback; idle() runs any posted delivery, and the !! fails the
     * test if the map has still not arrived.
     */
    private fun map(a: OrderDetailActivity): DiMap {
        var map: DiMap? = null
        (a.findViewById<ViewGroup>(R.id.mapView).getChildAt(0) as MapView).getMap { map = it }
        idle()
        return map!!
    }

    /**
     * Both helpers act on the latest dialog and throw if none has been shown yet.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.widget_alert_message).text.toString()
    private fun clickDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.widget_alert_positive).performClick()

    @Test
    fun emptyOrderNumberToastsAndCloses() {
        assertTrue(open("").isFinishing)
        assertTrue(ShadowToast.showedToast(app.getString(R.string.str_order_id_empty_error)))
    }

    @Test
    fun orderBeforeTheTripDrawsRouteTrackAndEstimation() {
        // The first and last track points match the route's start and end, which also feed the
        // distance check below.
        s.tracks = mapOf("O1003" to listOf(TrackPoint(39.9834, 116.3162), TrackPoint(40.0, 116.4), TrackPoint(40.0522, 116.6103)))
        var a = shown("O1003") // status 1
        val map = map(a)
        AppTesting.waitUntil { map.lines.size == 2 } // the planned route, then the recorded track
        assertEquals("****", a.tv_phone_num.text.toString())
        assertEquals(4, map.markers.size) // start and end for the route, again for the track
        // DistanceUtil.distance takes longitude before latitude. (d + 499) / 500 rounds d / 500
        // up: for example, d = 1001 gives 3 and d = 1000 gives 2.
        val d = DistanceUtil.distance(116.3162, 39.9834, 116.6103, 40.0522).roundToInt()
        assertEquals("全程约${BigDecimal(d).formatDistance()}公里，预计${(d + 499) / 500}分钟", a.tv_itinerary_estimation_info.text.toString())
        assertEquals(View.VISIBLE, a.iv_phone.visibility)
        AppTesting.waitUntil { a.tv_order_status.text.toString() == app.getString(R.string.str_cancel_order_route) } // cancel rule, enable 1

        order("O1003").orderStatus = 3
        a = shown("O1003")
        AppTesting.waitUntil { a.tv_itinerary_estimation_info.text.isNotEmpty() }
        // The sleep and idle give late answers time to land, because the asserts below check that
        // a track and a cancel rule are absent, which waitUntil cannot wait for.
        Thread.sleep(300)
        idle()
        assertEquals("赵女士", a.tv_phone_num.text.toString())
        assertEquals(listOf(2, 1), map(a).run { listOf(markers.size, lines.size) }) // no track
        assertEquals(View.GONE, a.tv_order_status.visibility) // no cancel rule in the trip
    }

    @Test
    fun finishedAndCancelledOrdersShowStatusAmountAndPoints() {
        // A service is started on O1001 so the test can see that opening the finished order clears
        // the session order and stops that order's recording.
        UserSession.getInstance().startService(OrderEntity("O1001"))
        var a = shown("O1001") // 7
        assertEquals(listOf("李女士", "已完成", "35.60"), listOf(a.tv_phone_num, a.tv_order_status, a.tv_order_amount).map { it.text.toString() })
        assertEquals(View.VISIBLE, a.group_amount_detail.visibility)
        assertTrue("record_O1001" in AudioRecorderManager.getInstance().stopped)
        assertEquals(null, UserSession.getInstance().order)
        a.tv_order_amount.performClick()
        val bill = start(BillDetailActivity::class.java)
        AppTesting.waitUntil { bill.findViewById<TextView>(R.id.tv_bill_order_amount).text.toString() == "35.60" }

        // Each status needs a fresh screen, because the status is read when the order loads. The
        // triple holds the status, the expected status text and the expected amount-group
        // visibility.
        for ((status, text, group) in listOf(Triple(4, "待收款", View.GONE), Triple(5, "待支付", View.VISIBLE), Triple(6, "已完成", View.VISIBLE))) {
            order("O1004").orderStatus = status
            a = shown("O1004")
            assertEquals(text to group, a.tv_order_status.text.toString() to a.group_amount_detail.visibility)
        }

        a = shown("O1002") // 9
        assertEquals("已取消" to View.GONE, a.tv_order_status.text.toString() to a.group_amount_detail.visibility)
        // The markers are compared as a set, so their drawing order does not matter.
        assertEquals(setOf(LatLng(39.9087, 116.4605), LatLng(39.9334, 116.4551)), map(a).markers.map { it.position }.toSet())
    }

    @Test
    fun aRetryAfterNavigationFailedShowsTheOrder() {
        val detail = order("O1001")
        // The order is removed from the backend, so only the entity passed in by hand reaches the
        // screen. create() without setup() leaves the map not ready when showOrderDetail runs, and
        // that is the case that raises the dialog.
        s.orders.remove(detail)
        Router.getInstance().build("/order/detail").withString("ORDER_NO_EXTRA", "O1001").navigation()
        val a = Robolectric.buildActivity(OrderDetailActivity::class.java, shadowOf(app).nextStartedActivity).create().get()
        a.showOrderDetail(detail) // before the map is ready
        idle()
        assertEquals("导航异常", dialogText())
        // The positive button is the retry; afterwards the status label shows the handed-in
        // entity's finished status.
        clickDialog()
        assertEquals("已完成", a.tv_order_status.text.toString())
    }

    @Test
    fun moreMenuCallsServiceReportsAndCopiesOrderNumber() {
        val a = shown("O1001")
        fun menu(id: Int) {
            // Triggers menu item 0, which opens the more dialog; each call reopens it and clicks
            // one row by id.
            a.toolbar.menu.performIdentifierAction(0, 0)
            ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        }
        menu(R.id.ll_contact_customer_service)
        assertEquals("tel:4000000000", shadowOf(app).nextStartedActivity.data.toString())
        menu(R.id.ll_order_report)
        // The report entry is identified by the route path in the latest toast: the edit route
        // while no report exists, and the detail route once orderReports marks O1001.
        AppTesting.waitUntil { ShadowToast.getTextOfLatestToast()?.contains("[/report/edit]") == true } // no report yet
        s.orderReports["O1001"] = 1
        menu(R.id.ll_order_report)
        AppTesting.waitUntil { ShadowToast.getTextOfLatestToast()?.contains("[/report/detail]") == true }
        menu(R.id.ll_copy_order_no)
        clickDialog()
        assertEquals("O1001", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun cancelByCountWithItsErrorsAndCancelledEvent() {
        // With enable 0 there is no cancel rule. The sleep and idle let the rule request finish,
        // so the missing dialog is not a timing effect.
        s.cancelRule.enable = 0
        var a = shown("O1003")
        Thread.sleep(300)
        idle()
        a.tv_order_status.performClick() // no rule: nothing
        assertEquals(null, ShadowDialog.getLatestDialog())

        s.cancelRule.enable = 1
        a = shown("O1003")
        AppTesting.waitUntil { a.tv_order_status.text.toString() == "取消订单" }
        a.tv_order_status.performClick() // not waited long enough: the cancel count
        AppTesting.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val countDialog = ShadowDialog.getLatestDialog()
        assertEquals("今日还可取消3次，确定取消订单吗？", dialogText())
        // A blocked cancel answers the confirm with a second dialog, so the wait looks for a
        // dialog other than the count dialog.
        s.cancelBlocked = true
        clickDialog()
        AppTesting.waitUntil { ShadowDialog.getLatestDialog() != countDialog }
        assertEquals("您的取消次数异常，请联系客服", dialogText())
        s.cancelBlocked = false
        s.cancelCount.count = 0
        // The count dialog is clicked through its own reference, because the latest dialog is now
        // the error one.
        countDialog.findViewById<View>(R.id.widget_alert_positive).performClick()
        AppTesting.waitUntil { ShadowToast.getTextOfLatestToast() == "取消次数已用完" } // cancel status 0
        // The cancelled event for O1003 closes the count dialog without a click.
        EventBus.getDefault().post(OrderCancelledEvent("O1003", null, 9))
        assertFalse(countDialog.isShowing)
        a.tv_order_status.performClick()
        AppTesting.waitUntil { ShadowToast.getTextOfLatestToast() == "今日取消次数已用完" }

        // With three cancels left, a confirm cancels the order (status 9), lowers the count to 2,
        // changes the work status and opens the reason screen.
        s.cancelCount.count = 3
        a.tv_order_status.performClick()
        AppTesting.waitUntil { dialogText() == "今日还可取消3次，确定取消订单吗？" }
        clickDialog()
        AppTesting.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val reason = start(UpdateCancelReasonActivity::class.java)
        assertEquals(listOf<Any?>(9, 2, UserEntity.WorkStatus.UNKNOWN_INITIATIVE), listOf(order("O1003").orderStatus, s.cancelCount.count, UserSession.getInstance().workStatus))
        // Submitting stores the reason in the backend, then returns to MainActivity.
        reason.findViewById<View>(R.id.btn_submit_reason).performClick()
        AppTesting.waitUntil { reason.isFinishing }
        assertEquals("乘客要求取消", s.cancelReasons["O1003"])
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun freeCancelAfterWaitingNearPickup() {
        // Arriving six minutes ago and standing near the pickup select the free-cancel dialog
        // instead of the count dialog.
        order("O1003").driverArriveTime = (System.currentTimeMillis() - 6 * 60_000).toString()
        UserSession.getInstance().location = VenusLocation(39.9840, 116.3162, 0) // 67 m from the pickup
        val a = shown("O1003")
        AppTesting.waitUntil { a.tv_order_status.text.toString() == "取消订单" }
        a.tv_order_status.performClick()
        assertEquals("您已等待超过5分钟，可免责取消订单，确定取消吗？", dialogText())
        clickDialog()
        AppTesting.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertEquals(9 to 3, order("O1003").orderStatus to s.cancelCount.count) // a free cancel is not counted
        assertTrue("record_O1003" in AudioRecorderManager.getInstance().stopped)
    }
}
