package com.torsavio.module.basecommon.tcp

import com.squareup.moshi.JsonClass

// A TCP message as cached in the database for a later resend
@JsonClass(generateAdapter = true)
class TcpMsgJson(val id: String?, val confirm: Boolean, val type: Int?, val body: String?, val time: Long?)
