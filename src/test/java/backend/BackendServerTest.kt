package backend

import android.app.Application
import android.os.Looper
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.request.CoordinateRequest
import com.torsavio.module.basecommon.request.LoginRequest
import com.venus.library.baselibrary.cache.UserCacheModel
import com.venus.library.baselibrary.config.EnvConfigManager
import com.venus.library.netty.data.NettyMsgEntity
import com.venus.library.netty.protobuf.NettyProtoBufClient
import java.math.BigDecimal
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackendServerTest {
    private lateinit var app: Application

    @Before fun setUp() {
        app = RuntimeEnvironment.getApplication()
        EnvConfigManager.saveEnv(BackendServer.start())
        BackendServer.reset()
    }

    @Test fun httpAnswersFromState() {
        val api = LxApi.instance
        assertEquals(1, api.login(LoginRequest("13800000000", "0000")).blockingGet().code)
        val user = api.login(LoginRequest("13800000000", "1234")).blockingGet().data!!
        assertEquals("tok-7f3a9c", user.token)
        assertEquals(401, api.startWork(CoordinateRequest(116.4, 39.9, "gcj02")).blockingGet().code)
        UserCacheModel.getInstance().saveUser(user, true)
        assertEquals(0, api.startWork(CoordinateRequest(116.4, 39.9, "gcj02")).blockingGet().code)
        assertEquals(1, api.queryDriverWorkStatus().blockingGet().data!!.status)
        // order income over all time: 3560 + 4280 + 5100 fen, in two pages of two
        val bills = api.billList(0, Long.MAX_VALUE, 1, "1", "1,2", 2, 2).blockingGet().data!!
        assertEquals(BigDecimal(12940), bills.monthly!!.incomeMoneyTotal)
        assertEquals(listOf("B007"), bills.list!!.map { it.transNo })
        assertEquals(2, bills.pages)
    }

    @Test fun tcpAuthPushAndAck() {
        val env = BackendServer.start()
        fun client(token: String) = NettyProtoBufClient.Builder().setAuthContent("B1@$token@10086")
            .setHost(env.tcpHost, env.tcpPort).setHeartbeatInterval(1).build()
        val events = CopyOnWriteArrayList<String>()
        client("bad").bind(app) { authError { events += "authError" } }
        val c = client("tok-7f3a9c")
        c.bind(app) {
            bindSuccess { events += "bound" }
            messageReceived { m -> c.sendAck(m.id) { onResult { ok, _ -> if (ok) events += m.body!! } } }
        }
        waitFor { "authError" in events && "bound" in events }
        val id = BackendServer.push(5, "hello", true)
        waitFor { "hello" in events && id in BackendServer.acked }
        c.sendMsg(NettyMsgEntity(type = 1, body = "loc"), false) { onResult { ok, _ -> if (ok) events += "sent" } }
        waitFor { "sent" in events }
        assertEquals("loc", BackendServer.received.single().body)
        c.unBind(app)
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
