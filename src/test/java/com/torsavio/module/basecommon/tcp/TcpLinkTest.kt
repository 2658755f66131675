/*
 * Drives the TcpUtil link against a local BackendServer under Robolectric. Binding authenticates
 * with the signed-in session. Location changes fed through LocationHelper become reports whose
 * type follows the session's work status, and reports that cannot be sent are stored in the
 * database and resent after a later bind. Server pushes turn into EventBus events. setUp unbinds
 * the shared link and clears all tables so each test starts with no cache, and registers this
 * object and, if needed, ServiceEventReceiver on the default bus. Results arrive asynchronously,
 * so the tests poll until they appear.
 */
package com.torsavio.module.basecommon.tcp

import android.location.Location
import backend.BackendServer
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.db.AppDatabase
import com.torsavio.module.basecommon.event.UnreadMessageEvent
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.service.GetUserInfoIntentService
import com.torsavio.module.basecommon.service.ServiceEventReceiver
import com.torsavio.module.basecommon.service.ServiceEventReceiver.TYPE_UNREAD_MESSAGE
import com.torsavio.module.basecommon.utils.location.LocationHelper
import com.venus.library.baselibrary.entity.UserEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import testing.AppTesting

/** Job 5: the TCP link's auth, cached reports, pushes and location reports. */
@RunWith(RobolectricTestRunner::class)
class TcpLinkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val session = UserSession.getInstance()
    private val tcp = TcpUtil.getInstance()
    private val db = AppDatabase.getInstance(app)
    private val events = mutableListOf<Any>()
    /**
     * Remembers whether setUp registered the receiver, so tearDown leaves an existing registration
     * in place.
     */
    private var ownReceiver = false

    @Subscribe fun on(event: UnreadMessageEvent) { events += event }

    @Before fun setUp() {
        AppTesting.startBackend()
        AppTesting.signIn()
        session.ready = true
        // TcpUtil is a shared instance, so a link left bound by an earlier test is dropped first.
        tcp.unbind(app)
        // Room refuses to clear tables on the main thread, hence the IO dispatcher.
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        ownReceiver = !EventBus.getDefault().isRegistered(ServiceEventReceiver)
        if (ownReceiver) EventBus.getDefault().register(ServiceEventReceiver)
        EventBus.getDefault().register(this)
    }

    @After fun tearDown() {
        tcp.unbind(app)
        session.clearLocation()
        EventBus.getDefault().unregister(this)
        if (ownReceiver) EventBus.getDefault().unregister(ServiceEventReceiver)
    }

    /**
     * Only the fix time is set; tests use it to tell which report was cached or sent.
     */
    private fun report(time: Long) = LocationHelper.getInstance().onLocationChanged(Location("gps").also { it.time = time })
    private fun cached() = runBlocking(Dispatchers.IO) { db.tcpMsgDao().all.map { it.locationTime } }
    // Waits without running the main looper
    private fun spin(condition: () -> Boolean) = repeat(500) { if (!condition()) Thread.sleep(20) }.also { check(condition()) }

    @Test fun aRejectedAuthRefreshesTheUserAndFailedReportsInServiceAreResentAfterTheNextBind() {
        // The stale token makes the server reject the auth; the wait drains started services until
        // the user-info refresh service shows up.
        session.saveUser(UserEntity(BackendServer.state.driver.uid, "stale", driverStatus = 1), false)
        tcp.bind(app)
        AppTesting.waitUntil("the user info refresh") {
            generateSequence { shadowOf(app).nextStartedService }.any { it.component!!.className == GetUserInfoIntentService::class.java.name }
        }
        // The link is down: only the report in order status 3 is kept
        listOf(2, 3).forEach { session.startService(OrderEntity("O1003", it)); report(it * 1_000L) }
        AppTesting.waitUntil("the cached report") { cached().isNotEmpty() }
        // Reports were stamped 2000 and 3000 ms, and only the one made in status 3 was kept.
        assertEquals(listOf(3_000L), cached())

        tcp.unbind(app)
        AppTesting.signIn() // brand@token@uid with the driver's token
        tcp.bind(app)
        // The resend counts as done once the server has received it and the cache is empty again.
        AppTesting.waitUntil("the resend") { BackendServer.received.isNotEmpty() && cached().isEmpty() }
        val resent = BackendServer.received.single()
        assertEquals(NettyMsgFactory.TYPE_SERVICE to true, resent.type to resent.body!!.contains("\"orderNo\":\"O1003\""))
    }

    @Test fun pushesBecomeEventsAfterTheirAckAndReportsFollowTheWorkStatus() {
        tcp.bind(app)
        AppTesting.waitUntil("the link") { tcp.isConnected() }
        // Only the push sent with the confirm flag returns a message to look for among the acks.
        val confirmed = BackendServer.push(TYPE_UNREAD_MESSAGE, null, true)!!
        BackendServer.push(TYPE_UNREAD_MESSAGE, null, false)
        AppTesting.waitUntil("the events") { events.size == 2 && confirmed in BackendServer.acked }
        // The unconfirmed push still becomes an event but is never acked.
        assertEquals(listOf(confirmed), BackendServer.acked)

        // Online, offline, a cancelled order (none), unknown (none), in service
        listOf({ session.setOnline() }, { session.setOffline() }, { session.startService(OrderEntity("O1003", 9)) },
            { session.setUnknownInitiative() }, { session.startService(OrderEntity("O1003", 4)) })
            .forEachIndexed { i, status -> status(); report(i.toLong()) }
        AppTesting.waitUntil("the reports") { BackendServer.received.size >= 3 }
        // Sorting removes the dependence on arrival order; the three kept reports carry types 1, 2
        // and 3.
        assertEquals(listOf(1, 2, 3), BackendServer.received.map { it.type!! }.sorted())

        // A confirm message whose ack fails (the link ended before it was handled) is not posted
        events.clear()
        BackendServer.push(TYPE_UNREAD_MESSAGE, null, true)
        // Waits until handling of the push is queued on the main looper, then stops the server
        // before that handling can run.
        spin { !ShadowLooper.shadowMainLooper().isIdle }
        BackendServer.stop()
        spin { !tcp.isConnected() }
        ShadowLooper.idleMainLooper()
        // The looper is idled again after a pause so that late posts are also run before checking
        // that nothing was posted.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertTrue(events.isEmpty())
    }
}
