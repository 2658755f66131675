// Stand-in for the maker's TCP SDK: one message of the push link, also the JSON line it travels as.
package com.venus.library.netty.data

import com.squareup.moshi.JsonClass
import java.util.UUID

/**
 * Every line of the link is this JSON, except the client's first: the auth text brand@token@uid.
 * Link types: TYPE_AUTH the server's auth answer (body "ok" or "error"), TYPE_ACK an ack of the
 * message with the same id, TYPE_PING the client's heartbeat; other types are the app's messages.
 */
@JsonClass(generateAdapter = true)
data class NettyMsgEntity(
    var id: String = UUID.randomUUID().toString(),
    var confirm: Boolean = false,
    var type: Int? = null,
    var body: String? = null,
    var time: Long? = null
) {
    companion object {
        const val TYPE_AUTH = -1
        const val TYPE_ACK = -2
        const val TYPE_PING = -3
    }
}
