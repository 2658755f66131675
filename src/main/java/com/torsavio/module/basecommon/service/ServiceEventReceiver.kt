/*
 * Converts each PushMsgEntity received on EventBus into an app event chosen by its type code, then
 * posts that event on the default bus on the main thread. Types 2 and 3 carry a JSON body parsed
 * with Moshi, type 6 carries an action name, and the rest carry nothing.
 */
package com.torsavio.module.basecommon.service

import com.torsavio.module.basecommon.entity.MessageEntity
import com.torsavio.module.basecommon.entity.PushMsgEntity
import com.torsavio.module.basecommon.event.HomePageDataEvent
import com.torsavio.module.basecommon.event.SystemMessageEvent
import com.torsavio.module.basecommon.event.ForceUpdateEvent
import com.torsavio.module.basecommon.event.MainAction
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.module.basecommon.event.UnreadMessageEvent
import com.venus.library.log.LogUtil
import com.venus.library.util.json.MoshiFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Turns the messages pushed over the TCP link into the app's events, by their type.
 */
object ServiceEventReceiver {
    /**
     * Type codes of pushed messages; a code outside 1 to 7 maps to no event.
     */
    const val TYPE_SYSTEM_MESSAGE = 1
    const val TYPE_LOCAL_MESSAGE = 2
    const val TYPE_ORDER_CANCELLED = 3
    const val TYPE_FORCE_UPDATE = 4
    const val TYPE_HOME_DATA = 5
    const val TYPE_MAIN_ACTION = 6
    const val TYPE_UNREAD_MESSAGE = 7

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushMsg(push: PushMsgEntity) {
        // A null body becomes empty text, which Moshi cannot parse, so a bodyless type 2 or 3 push
        // ends in the catch.
        val body = push.body.orEmpty()
        val event: Any? = try {
            when (push.type) {
                TYPE_SYSTEM_MESSAGE -> SystemMessageEvent()
                TYPE_LOCAL_MESSAGE -> MoshiFactory.build().adapter(MessageEntity::class.java).fromJson(body)
                TYPE_ORDER_CANCELLED -> MoshiFactory.build().adapter(OrderCancelledEvent::class.java).fromJson(body)
                TYPE_FORCE_UPDATE -> ForceUpdateEvent()
                TYPE_HOME_DATA -> HomePageDataEvent()
                TYPE_MAIN_ACTION -> MainAction(MainAction.Action.valueOf(body))
                TYPE_UNREAD_MESSAGE -> UnreadMessageEvent()
                else -> null
            }
        } catch (e: Exception) {
            // Any parse or lookup failure is logged, and the push is dropped rather than thrown to
            // the bus.
            LogUtil.e(e)
            null
        }
        event?.let { EventBus.getDefault().post(it) }
    }
}
