/*
 * The single instance is registered on EventBus when it is first created. When an order's cancel
 * is being processed, it stops the recording named record_ plus that order's number. release
 * unregisters and clears the instance, so the next getInstance builds and registers a fresh one.
 */
package com.torsavio.module.basecommon.tasks

import android.app.Activity
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.event.OrderCancelledProcessingEvent
import com.torsavio.module.basecommon.extens.toRecordName
import com.venus.library.recoder.AudioRecorderManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Stops the trip recording of an order once its cancel is being processed.
 */
class AudioRecorderMonitor private constructor(val api: LxApi, val activity: Activity) {
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderCancelled(event: OrderCancelledProcessingEvent) {
        AudioRecorderManager.getInstance().stopRecorder(event.orderNo.toRecordName())
    }

    companion object {
        private var instance: AudioRecorderMonitor? = null

        @Synchronized
        fun getInstance(api: LxApi, activity: Activity): AudioRecorderMonitor = instance ?: AudioRecorderMonitor(api, activity).also {
            instance = it
            EventBus.getDefault().register(it)
        }

        @Synchronized
        fun release() {
            instance?.let { EventBus.getDefault().unregister(it) }
            instance = null
        }
    }
}
