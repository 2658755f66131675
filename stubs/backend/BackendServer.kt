// Stand-in for the driver backend: HTTP for LxApi and the recorder's report API, TCP for the push link.
package backend

import com.squareup.moshi.JsonClass
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.torsavio.module.basecommon.request.*
import com.torsavio.module.basecommon.response.driver.*
import com.torsavio.module.basecommon.response.message.SystemMessage
import com.torsavio.module.basecommon.response.order.*
import com.torsavio.module.basecommon.response.order.OrderTrackResponse.TrackPoint
import com.torsavio.module.basecommon.response.wallet.*
import com.venus.library.activity.entity.ActivityDetail
import com.venus.library.baselibrary.cache.CommonCacheModel
import com.venus.library.baselibrary.config.EnvConfigManager
import com.venus.library.baselibrary.entity.UserEntity
import com.venus.library.netty.data.NettyMsgEntity
import com.venus.library.netty.data.NettyMsgEntity.Companion.TYPE_ACK
import com.venus.library.netty.data.NettyMsgEntity.Companion.TYPE_AUTH
import com.venus.library.netty.data.NettyMsgEntity.Companion.TYPE_PING
import com.venus.library.util.json.MoshiFactory
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * The backend's data. The data file's times lie around [anchor], the midnight of its "today"; on
 * load every time moves by the same amount, so that this midnight becomes today's.
 */
@JsonClass(generateAdapter = true)
class State(
    var anchor: Long,
    var brandNo: String, // the brand of the apps this backend serves
    var driver: UserEntity,
    var codes: MutableMap<String, String>, // login code by mobile
    var online: Boolean = false,
    var onlineSince: Long = 0,
    var onlineMinutes: Int = 0, // today's online time before the current stint
    var currentOrderNo: String? = null, // the order in service
    var healthReport: Int? = null, // 102006/102007/102008: what start work answers
    var cancelBlocked: Boolean = false, // a cancel answers code 1000024
    var clientId: String? = null,
    var orders: MutableList<OrderDetail>,
    var tracks: Map<String, List<TrackPoint>>,
    var bills: MutableList<Bill>,
    var billConfig: BillConfig,
    var messages: MutableList<SystemMessage>,
    var tools: List<QueryToolsResponse>,
    var ads: Map<Int, List<AdResponse>>, // by ad type
    var cancelRule: CancelRuleResponse,
    var cancelCount: CancelRuleCountResponse,
    var protocols: Map<Int, DriverProtocolResponse>,
    var healthRule: HealthReportRuleResponse,
    var noOtherNavCities: List<String>, // city codes where only in-app navigation is allowed
    var config: CommonCacheModel.CommonConfig,
    var sts: StsResponse,
    var audit: AuditResultResponse,
    var activities: List<ActivityDetail>,
    var cancelReasons: MutableMap<String, String> = mutableMapOf(), // why the driver cancelled, by order
    var orderReports: MutableMap<String, Int> = mutableMapOf(), // the report made for an order, by order
    var recordings: MutableMap<String, MutableList<String>> = mutableMapOf() // recording urls by order
)

object BackendServer {
    private const val HOST = "127.0.0.1"
    private val moshi = MoshiFactory.build()
    private val msgAdapter = moshi.adapter(NettyMsgEntity::class.java)
    private var http: HttpServer? = null
    private var tcp: ServerSocket? = null
    private var env: EnvConfigManager.Env? = null
    @Volatile private var client: Socket? = null

    lateinit var state: State

    // App messages the client sent, and the ids of pushed messages it acked
    val received = CopyOnWriteArrayList<NettyMsgEntity>()
    val acked = CopyOnWriteArrayList<String>()

    /** Starts both servers once (seeding the state) and tells where they are. */
    @Synchronized
    fun start(): EnvConfigManager.Env = env ?: run {
        reset()
        val h = HttpServer.create(InetSocketAddress(HOST, 0), 0)
        h.createContext("/") { handle(it) }
        h.start()
        val t = ServerSocket(0, 50, InetAddress.getByName(HOST))
        thread(isDaemon = true, name = "backend-tcp") {
            while (!t.isClosed) runCatching { t.accept() }.onSuccess { s -> thread(isDaemon = true) { serve(s) } }
        }
        http = h
        tcp = t
        EnvConfigManager.Env("http://$HOST:${h.address.port}/", HOST, t.localPort).also { env = it }
    }

    @Synchronized
    fun stop() {
        http?.stop(0)
        tcp?.close()
        client?.close()
        http = null
        tcp = null
        env = null
    }

    /** Seeds the state from the data file again and forgets the link's messages. */
    @Synchronized
    fun reset() {
        // -Dbackend.data, else the source tree seen from the app module (or from the project)
        val file = listOfNotNull(System.getProperty("backend.data"), "../stubs/backend/data.json", "stubs/backend/data.json")
            .map(::File).first { it.exists() }
        val s = moshi.adapter(State::class.java).fromJson(file.readText())!!
        val shift = dayStart() - s.anchor
        s.anchor += shift
        s.bills.forEach { it.createTime = it.createTime!! + shift }
        s.messages.forEach { it.messageTime = it.messageTime!! + shift }
        s.orders.forEach { o ->
            o.orderBelongTime = o.orderBelongTime?.let { (it.toLong() + shift).toString() }
            o.driverArriveTime = o.driverArriveTime?.let { (it.toLong() + shift).toString() }
        }
        state = s
        received.clear()
        acked.clear()
    }

    /** Pushes a message to the connected client; returns its id, or null with no client. */
    fun push(type: Int, body: String?, confirm: Boolean): String? {
        val s = client ?: return null
        val msg = NettyMsgEntity(confirm = confirm, type = type, body = body, time = System.currentTimeMillis())
        return msg.id.takeIf { send(s, msg) }
    }

    // ---- TCP: the auth line, then acks for the client's messages and records of its acks

    private fun serve(socket: Socket): Unit = socket.use {
        val reader = it.getInputStream().bufferedReader()
        val auth = reader.readLine()?.split("@") ?: return
        val ok = auth == listOf(state.brandNo, state.driver.token, state.driver.uid)
        send(it, NettyMsgEntity(type = TYPE_AUTH, body = if (ok) "ok" else "error"))
        if (!ok) return
        client = it
        runCatching { // ends at the end of the stream or a reset
            while (true) {
                val msg = msgAdapter.fromJson(reader.readLine() ?: break) ?: break
                when (msg.type) {
                    TYPE_ACK -> acked += msg.id
                    TYPE_PING -> {}
                    else -> {
                        received += msg
                        send(it, NettyMsgEntity(msg.id, type = TYPE_ACK))
                    }
                }
            }
        }
        if (client == it) client = null
    }

    private fun send(socket: Socket, msg: NettyMsgEntity) = runCatching {
        synchronized(socket) { socket.getOutputStream().run { write("${msgAdapter.toJson(msg)}\n".toByteArray()); flush() } }
    }.isSuccess

    // ---- HTTP: every answer is {code, msg, data}

    private class Reply(val code: Int, val msg: String, val data: Any?)

    private fun ok(data: Any? = null) = Reply(0, "success", data)

    private fun fail(code: Int, msg: String) = Reply(code, msg, null)

    private fun handle(ex: HttpExchange) {
        val q = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val path = ex.requestURI.path.removePrefix("/")
        val reply = try {
            synchronized(this) { answer(path, q, body, ex.requestHeaders.getFirst("token")) }
        } catch (e: Exception) {
            fail(500, e.toString())
        }
        val json = moshi.adapter(Any::class.java).toJson(mapOf("code" to reply.code, "msg" to reply.msg, "data" to reply.data))
        val bytes = json.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private inline fun <reified T> parse(body: String): T = moshi.adapter(T::class.java).fromJson(body)!!

    private fun answer(path: String, q: Map<String, String>, body: String, token: String?): Reply {
        val s = state
        if (path == "login") {
            val r = parse<LoginRequest>(body)
            return if (r.mobile == s.driver.mobile && s.codes[r.mobile] == r.code) ok(s.driver) else fail(1, "验证码错误")
        }
        if (!path.startsWith("config/") && token != s.driver.token) return fail(401, "登录已过期，请重新登录")
        val order = s.orders.find { it.orderNo == q["orderNo"] }
        val noOrder = fail(1, "订单不存在")
        return when (path) {
            "config/common" -> ok(s.config)
            "config/sts" -> ok(s.sts)
            "driver/info" -> ok(s.driver)
            "driver/protocol" -> ok(s.protocols)
            "driver/work/status" -> ok(current()?.run {
                DriverWorkStatusResponse(2, orderNo, orderStatus, startAddr, endAddr, startLat, startLon, endLat, endLon)
            } ?: DriverWorkStatusResponse(if (s.online) 1 else 0))
            "driver/work/start" -> when (s.healthReport) {
                102006 -> fail(102006, "请先完成今日健康上报")
                102007 -> fail(102007, "健康上报未通过，请重新上报")
                102008 -> fail(102008, "今日已上报，请查看上报结果")
                else -> ok().also { setOnline(true) }
            }
            "driver/work/stop" -> ok().also { setOnline(false) }
            "driver/client" -> ok().also { s.clientId = parse<UpdateDriverClientRequest>(body).clientId }
            "driver/health/rule" -> ok(s.healthRule)
            "driver/navigation" -> ok(NavigationEnableResponse(q["cityCode"] !in s.noOtherNavCities))
            "driver/summary/today" -> {
                val today = dayStart()..dayStart() + 86_399_999
                val count = s.orders.count { it.orderBelongTime?.toLong() in today && it.orderStatus in 6..7 }
                val income = s.bills.filter { it.createTime in today && it.inOut == 1 }.sumOf { it.amount!! }
                val stint = if (s.online) ((System.currentTimeMillis() - s.onlineSince) / 60_000).toInt() else 0
                ok(TodaySummaryResponse(count, income, s.onlineMinutes + stint))
            }
            "driver/tools" -> ok(s.tools)
            "driver/ads" -> ok(s.ads[q["type"]?.toInt()].orEmpty())
            "driver/audit" -> ok(s.audit)
            "message/list" -> {
                val n = q["pageNum"]!!.toInt()
                val size = q["pageSize"]!!.toInt()
                val list = s.messages.sortedByDescending { it.messageTime }
                ok(mapOf("list" to list.page(n, size), "pageNum" to n, "pages" to pages(list.size, size)))
            }
            "message/read/all" -> ok().also { s.messages.forEach { it.read = true } }
            "activity/detail" -> s.activities.find { it.activityId == q["activityId"] }?.let(::ok) ?: fail(1, "活动不存在")
            "file/presigned" -> ok(parse<GeneratePresignedUrlRequest>(body).keys.map {
                "${env!!.baseUrl}oss/${s.sts.bucketName}/$it?expires=${System.currentTimeMillis() + 3_600_000}"
            })
            "order/current" -> ok(current()?.run {
                OrderEntity(orderNo, orderStatus, startAddr, endAddr, startLat, startLon, endLat, endLon)
            })
            "order/detail" -> order?.let(::ok) ?: noOrder
            "order/track" -> order?.let {
                val points = s.tracks[it.orderNo].orEmpty()
                val (first, last) = points.firstOrNull() to points.lastOrNull()
                ok(OrderTrackResponse(points, first?.lat, first?.lon, last?.lat, last?.lon))
            } ?: noOrder
            "order/cancel/rule" -> order?.let { ok(s.cancelRule) } ?: noOrder
            "order/cancel/count" ->
                if (q["ruleId"] == s.cancelRule.ruleId.toString()) ok(s.cancelCount) else fail(1, "取消规则不存在")
            "order/cancel" -> cancel(parse(body))
            "order/cancel/reason" -> parse<CancelReasonRequest>(body).let { r ->
                s.orders.find { it.orderNo == r.orderNo }?.let { s.cancelReasons[it.orderNo!!] = r.reason; ok() } ?: noOrder
            }
            "order/report" -> order?.let { ok(OrderReportResponse(s.orderReports[it.orderNo]?.let { n -> "R${it.orderNo}-$n" })) } ?: noOrder
            "wallet/bill/config" -> ok(s.billConfig)
            "wallet/bill/list" -> bills(q)
            "wallet/bill/detail" -> s.bills.find { it.transNo == q["transNo"] }?.let(::ok) ?: fail(1, "账单不存在")
            "recorder/report" -> ok().also {
                val url = parse<Map<String, String?>>(body)["tape"]
                s.recordings.getOrPut(q["orderId"].orEmpty()) { mutableListOf() } += url.orEmpty()
            }
            else -> fail(404, "no such path: $path")
        }
    }

    private fun current() = state.orders.find { it.orderNo == state.currentOrderNo }

    private fun setOnline(on: Boolean) = with(state) {
        val now = System.currentTimeMillis()
        if (on && !online) onlineSince = now
        if (!on && online) onlineMinutes += ((now - onlineSince) / 60_000).toInt()
        online = on
    }

    // Initiative 0 is a counted cancel, 1 the free cancel after waiting
    private fun cancel(r: CancelOrderRequest): Reply {
        val s = state
        val order = s.orders.find { it.orderNo == r.orderNo } ?: return fail(1, "订单不存在")
        val left = s.cancelCount.count ?: 0
        return when {
            s.cancelBlocked -> fail(1000024, "您的取消次数异常，请联系客服")
            r.cancelInitiative == 0 && left <= 0 -> ok(CancelOrderResponse(0, "取消次数已用完"))
            else -> {
                if (r.cancelInitiative == 0) s.cancelCount.count = left - 1
                order.orderStatus = 9
                order.orderStatusShow = "已取消"
                if (s.currentOrderNo == order.orderNo) s.currentOrderNo = null
                ok(CancelOrderResponse(1, null))
            }
        }
    }

    // Filters by time range (ms), inOut (0 all, 1 income, 2 expense), types and categories
    // (comma-separated codes); the totals are over the whole filtered range
    private fun bills(q: Map<String, String>): Reply {
        fun codes(key: String) = q[key].orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }
        val range = q["startDate"]!!.toLong()..q["endDate"]!!.toLong()
        val inOut = q["inOut"]!!.toInt()
        val (types, categories) = codes("types") to codes("categories")
        val list = state.bills.filter {
            it.createTime in range && (inOut == 0 || it.inOut == inOut) &&
                (types.isEmpty() || it.type in types) && (categories.isEmpty() || it.category in categories)
        }.sortedByDescending { it.createTime }
        val income = list.filter { it.inOut == 1 }.sumOf { it.amount!! }
        val expense = list.filter { it.inOut == 2 }.sumOf { it.amount!! }
        val size = q["pageSize"]!!.toInt()
        return ok(BillListResponse(list.page(q["pageNum"]!!.toInt(), size), BillMonthly(income, income - expense), pages(list.size, size)))
    }

    private fun <T> List<T>.page(n: Int, size: Int) = drop((n - 1) * size).take(size)

    private fun pages(count: Int, size: Int) = (count + size - 1) / size

    private fun dayStart() = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
