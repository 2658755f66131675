/*
 * Event payloads posted on EventBus. OrderCancelledEvent has a generated Moshi adapter, which
 * ServiceEventReceiver uses to parse it from a pushed JSON body.
 */
package com.torsavio.module.basecommon.event

import com.squareup.moshi.JsonClass

class GetuiClientIdEvent(val clientId: String?)

@JsonClass(generateAdapter = true)
class OrderCancelledEvent(val orderNo: String?, val content: String?, val orderStatus: Int?)

class OrderCancelledProcessingEvent(val orderNo: String?, val content: String?, val orderStatus: Int?)

class UnreadMessageEvent
