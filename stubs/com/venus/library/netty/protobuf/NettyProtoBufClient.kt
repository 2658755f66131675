// Stand-in for the maker's TCP SDK: the push link client, JSON lines over a socket to the backend
// stand-in (line shapes in NettyMsgEntity). The link's callbacks arrive on the main looper; send
// results on the link's threads, as Netty's future listeners do (callers touch the database there).
package com.venus.library.netty.protobuf

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.venus.library.netty.callback.NettyMsgSendCallback
import com.venus.library.netty.data.NettyMsgEntity
import com.venus.library.util.json.MoshiFactory
import java.io.EOFException
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class NettyProtoBufClient private constructor(
    private val debug: Boolean, private val auth: String, private val host: String, private val port: Int,
    private val heartbeatSeconds: Int
) {
    class Builder {
        private var debug = false
        private var auth = ""
        private var host = ""
        private var port = 0
        private var heartbeat = 5

        fun enableDebug(debug: Boolean) = apply { this.debug = debug }
        fun setAuthContent(auth: String) = apply { this.auth = auth }
        fun setHost(host: String, port: Int) = apply { this.host = host; this.port = port }
        fun setHeartbeatInterval(seconds: Int) = apply { heartbeat = seconds }
        fun build() = NettyProtoBufClient(debug, auth, host, port, heartbeat)
    }

    class Listener {
        internal var onBindSuccess = {}
        internal var onBindFail = {}
        internal var onAuthError = {}
        internal var onMessage: (NettyMsgEntity) -> Unit = {}
        internal var onClose = {}

        fun bindSuccess(f: () -> Unit) { onBindSuccess = f }
        fun bindFail(f: () -> Unit) { onBindFail = f }
        fun authError(f: () -> Unit) { onAuthError = f }
        fun messageReceived(f: (NettyMsgEntity) -> Unit) { onMessage = f }
        fun close(f: () -> Unit) { onClose = f }
    }

    private val main = Handler(Looper.getMainLooper())
    private val adapter = MoshiFactory.build().adapter(NettyMsgEntity::class.java)
    private val socket = Socket()
    private val pending = ConcurrentHashMap<String, NettyMsgSendCallback>()
    @Volatile private var connected = false

    fun isConnected() = connected

    // Connects, authenticates, then reads lines until the link ends
    fun bind(context: Context, block: Listener.() -> Unit) {
        val listener = Listener().apply(block)
        thread(isDaemon = true, name = "netty-client") {
            var authFailed = false
            try {
                socket.connect(InetSocketAddress(host, port), 5000)
                val reader = socket.getInputStream().bufferedReader()
                write(auth)
                authFailed = read(reader.readLine()).body != "ok"
                if (!authFailed) {
                    connected = true
                    main.post(listener.onBindSuccess)
                    thread(isDaemon = true) {
                        while (connected) {
                            Thread.sleep(heartbeatSeconds * 1000L)
                            if (connected) write(adapter.toJson(NettyMsgEntity(type = NettyMsgEntity.TYPE_PING)))
                        }
                    }
                    while (true) {
                        val msg = read(reader.readLine())
                        if (msg.type == NettyMsgEntity.TYPE_ACK) pending.remove(msg.id)?.done(true, msg.id)
                        else main.post { listener.onMessage(msg) }
                    }
                }
            } catch (e: IOException) {
                if (debug) Log.d(TAG, "link ended", e)
            }
            val end = if (authFailed) listener.onAuthError else if (connected) listener.onClose else listener.onBindFail
            connected = false
            socket.close()
            pending.keys.forEach { id -> pending.remove(id)?.done(false, "closed") }
            main.post(end)
        }
    }

    fun unBind(context: Context) = socket.close()

    // resend: the SDK's flag to resend after a reconnect; callers pass false
    fun sendMsg(msg: NettyMsgEntity, resend: Boolean, callback: (NettyMsgSendCallback.() -> Unit)?) {
        val cb = NettyMsgSendCallback().apply { callback?.invoke(this) }
        if (!connected) return cb.done(false, "not connected")
        pending[msg.id] = cb
        thread(isDaemon = true) {
            if (!write(adapter.toJson(msg))) pending.remove(msg.id)?.done(false, "send failed")
        }
    }

    fun sendAck(id: String, callback: NettyMsgSendCallback.() -> Unit) {
        val cb = NettyMsgSendCallback().apply(callback)
        thread(isDaemon = true) {
            cb.done(connected && write(adapter.toJson(NettyMsgEntity(id, type = NettyMsgEntity.TYPE_ACK))), id)
        }
    }

    private fun read(line: String?): NettyMsgEntity {
        if (debug) Log.d(TAG, "<- $line")
        return adapter.fromJson(line ?: throw EOFException()) ?: throw EOFException()
    }

    private fun write(line: String) = try {
        if (debug) Log.d(TAG, "-> $line")
        synchronized(socket) { socket.getOutputStream().run { write("$line\n".toByteArray()); flush() } }
        true
    } catch (e: IOException) {
        false
    }

    private companion object {
        const val TAG = "NettyClient"
    }
}
