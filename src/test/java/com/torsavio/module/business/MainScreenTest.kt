/*
 * Launches MainActivity against the local BackendServer and drives its work button, checking
 * outcomes through the status text, toasts, dialogs, spoken prompts and the server's state. setUp
 * signs in, clears the session's order, the spoken prompts and the protocol check flag, enables
 * GPS, and grants location, storage and audio permissions. As a result, only what a test changes
 * stands between a click and going online. This object listens for both cancel events on EventBus.
 * Tests recognise a page being opened by a toast that contains its path.
 */
package com.torsavio.module.business

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.event.MainAction
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.module.basecommon.event.OrderCancelledProcessingEvent
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.business.presenters.OrderRestoreClickListener
import com.venus.library.appupdate.AppUpdate
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.module.business.viewmodel.HandleWorkViewModel
import com.venus.library.baselibrary.entity.UserEntity.WorkStatus
import com.venus.library.permission.PermissionManager
import com.venus.library.tts.SpeechManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.AppTesting

/**
 * Jobs 2 to 4: start and stop work from the main screen's control, restoring an order in service
 * and an order cancelled while in service.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Reads whichever activity controller launch or the test itself built most recently.
     */
    private val main get() = controller.get()
    private val session = UserSession.getInstance()
    private val events = mutableListOf<Any>()

    @Subscribe
    fun onEvent(event: OrderCancelledEvent) {
        events.add(event)
    }

    @Subscribe
    fun onEvent(event: OrderCancelledProcessingEvent) {
        events.add(event)
    }

    @Before
    fun setUp() {
        AppTesting.startBackend()
        AppTesting.signIn()
        session.clearOrder()
        SpeechManager.spoken.clear()
        // The flag is static, so it is reset so that every test meets the protocol check again.
        HandleWorkViewModel.protocolChecked = false
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
        )
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        // Every test must build controller, or this lateinit access throws.
        controller.pause().stop().destroy()
    }

    /**
     * The default is the same status text the tests wait for after going offline.
     */
    private fun launch(status: String = "已收车") {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppTesting.waitUntil("status $status") { workText() == status }
        // Clicks are made only once the screen shows the expected status and its presenter listens
        // for MainAction.
        AppTesting.waitUntil("the presenter's events") { EventBus.getDefault().hasSubscriberForEvent(MainAction::class.java) }
    }

    private fun workText() = main.findViewById<TextView>(R.id.tv_work_status).text.toString()

    private fun clickWork() = main.findViewById<TextView>(R.id.btn_work).performClick()

    /**
     * Returns null when there is no dialog or when the latest one has been dismissed.
     */
    private fun latestDialogText() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { AppTesting.visibleText(it.window!!.decorView) }

    @Test
    fun startAndStopWork() {
        launch()
        clickWork()
        AppTesting.waitUntil("online") { workText() == "听单中" }
        assertTrue(BackendServer.state.online)
        assertEquals(WorkStatus.ONLINE, session.workStatus)
        // Going online speaks exactly one prompt.
        assertEquals(listOf(app.getString(R.string.prompt_protect_covid_19_when_start_work)), SpeechManager.spoken)

        clickWork()
        AppTesting.waitUntil("offline") { workText() == "已收车" }
        assertFalse(BackendServer.state.online)
        assertEquals(app.getString(R.string.str_stop_order), SpeechManager.spoken.last())

        // A stop that fails leaves the driver online and shows the error
        session.setOnline()
        // The session and server are marked online, and then the server is stopped so the stop
        // request fails with an error toast.
        BackendServer.state.online = true
        BackendServer.stop()
        clickWork()
        AppTesting.waitUntil("the error") { ShadowToast.getTextOfLatestToast()?.contains("127.0.0.1") == true }
        assertEquals(WorkStatus.ONLINE, session.workStatus)
    }

    @Test
    fun startWorkGoesOnlineWithTheMicrophoneRefused() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        // The list is cleared so the wait below only sees this test's request.
        PermissionManager.getInstance().requested.clear()
        launch()
        clickWork()
        AppTesting.waitUntil("the permission request") { Manifest.permission.RECORD_AUDIO in PermissionManager.getInstance().requested }
        // Answering the pending request with the microphone still denied must not block going
        // online, and it speaks the recorder permission description.
        PermissionManager.getInstance().answer()
        AppTesting.waitUntil("online") { workText() == "听单中" }
        assertTrue(BackendServer.state.online)
        assertTrue(app.getString(R.string.str_desc_of_recorder_permission) in SpeechManager.spoken)
    }

    @Test
    fun startWorkStopsAtTheProtocolAnOrderOrTheHealthReport() {
        launch()
        // With protocol 101 unsigned, the click opens the protocol page instead of going online.
        BackendServer.state.protocols[101]!!.signStatus = 0
        clickWork()
        AppTesting.waitUntil("the protocol page") { ShadowToast.getTextOfLatestToast()?.contains("/app/secure_protocol") == true }
        assertFalse(BackendServer.state.online)

        BackendServer.state.protocols[101]!!.signStatus = 1
        // A current order on the server turns the click into the restore dialog and sets
        // ON_SERVICE without going online.
        BackendServer.state.currentOrderNo = "O1003"
        clickWork()
        AppTesting.waitUntil("the restore dialog") { latestDialogText()?.contains(app.getString(R.string.str_restore_on_service)) == true }
        assertEquals(WorkStatus.ON_SERVICE, session.workStatus)
        assertFalse(BackendServer.state.online)
        // Dismissed so that later dialog checks cannot match this stale dialog.
        ShadowDialog.getLatestDialog().dismiss()

        BackendServer.state.currentOrderNo = null
        // Each health report code shows its paired prompt and keeps the driver offline.
        for ((code, prompt) in listOf(102006 to R.string.prompt_daily_health_report, 102007 to R.string.prompt_daily_health_report_repeat)) {
            BackendServer.state.healthReport = code
            clickWork()
            AppTesting.waitUntil("prompt $code") { latestDialogText()?.contains(app.getString(prompt)) == true }
            assertFalse(BackendServer.state.online)
        }
        // This code opens the report result page instead of a prompt.
        BackendServer.state.healthReport = 102008
        clickWork()
        AppTesting.waitUntil("the report result") { ShadowToast.getTextOfLatestToast()?.contains("/covid/report/result") == true }
    }

    @Test
    fun anOrderInServiceIsRestoredAfterPermission() {
        BackendServer.state.currentOrderNo = "O1003"
        // Cleared so that the final wait sees only checks made after the restore.
        AppUpdate.instance().checks.clear()
        // Built without launch because its status wait is not needed here; the restore dialog is
        // what matters.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppTesting.waitUntil("the restore dialog") { latestDialogText()?.contains(app.getString(R.string.str_restore_on_service)) == true }
        assertEquals("O1003", session.order?.orderNo)
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // the tap goes through the click aspect
        assertTrue(shadowOf(button).onClickListener is OrderRestoreClickListener)
        button.performClick()
        AppTesting.waitUntil("the operation page") { ShadowToast.getTextOfLatestToast()?.contains("/order/operation") == true }
        assertFalse(dialog.isShowing)
        // The update check must follow the restore.
        AppTesting.waitUntil("the update check") { AppUpdate.instance().checks.isNotEmpty() }
    }

    @Test
    fun anOrderNoLongerActiveIsPostedAsCancelled() {
        BackendServer.state.currentOrderNo = "O1003"
        // Status 9 on the server for the current order makes the restore path post it as
        // cancelled.
        BackendServer.state.orders.first { it.orderNo == "O1003" }.orderStatus = 9
        // The loading status text is the one shown when launch waits here.
        launch("状态获取中")
        AppTesting.waitUntil("the cancel") { events.isNotEmpty() }
        val event = events.first() as OrderCancelledEvent
        assertEquals("O1003" to 9, event.orderNo to event.orderStatus)
    }

    @Test
    fun aCancelOfTheOrderInServiceRestartsDriving() {
        launch()
        val order = OrderEntity("O1003", 1)
        session.startService(order)
        EventBus.getDefault().post(OrderCancelledEvent("O9999", "other", 9))
        // A cancel for another order, or for this order with status 2, leaves the service running
        // and posts no processing event.
        EventBus.getDefault().post(OrderCancelledEvent("O1003", "still going", 2))
        assertEquals(WorkStatus.ON_SERVICE, session.workStatus)
        assertTrue(events.none { it is OrderCancelledProcessingEvent })

        EventBus.getDefault().post(OrderCancelledEvent("O1003", "尾号1234的乘客取消了订单", 9))
        assertNull(session.order)
        assertTrue(events.any { it is OrderCancelledProcessingEvent && it.orderNo == "O1003" })
        // The cancel message is spoken with its digits rewritten.
        assertEquals("尾号幺二三四的乘客取消了订单", SpeechManager.spoken.first())
        // After the cancel, the driver goes back online on the server.
        AppTesting.waitUntil("driving again") { BackendServer.state.online }
    }
}
