package com.torsavio.module.business.service

import android.app.IntentService
import android.content.Intent
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.venus.library.baselibrary.base.BaseApplication
import com.venus.library.log.LogUtil
import org.greenrobot.eventbus.EventBus

/**
 * After the push link is (re)bound, asks the backend about the order in service, since a cancel
 * pushed while the link was down was missed; a cancelled order is posted as OrderCancelledEvent.
 */
class CheckOrderStatusIntentService : IntentService("CheckOrderStatusIntentService") {
    /**
     * Runs on the service's worker thread, so the blocking call below is allowed.
     */
    @Deprecated("IntentService")
    override fun onHandleIntent(intent: Intent?) {
        // No order in service means there is nothing to check.
        val orderNo = UserSession.getInstance().order?.orderNo ?: return
        try {
            // A missing body ends the check without posting.
            val detail = LxApi.instance.orderDetail(orderNo).blockingGet().data ?: return
            // 9 is the cancelled status, as listed on OrderEntity; any other status posts nothing.
            if (detail.orderStatus == 9) {
                EventBus.getDefault().post(OrderCancelledEvent(orderNo, null, detail.orderStatus))
            }
        } catch (e: Exception) {
            // Errors are only logged; a missed cancel is found on the next check.
            LogUtil.e(e)
        }
    }

    companion object {
        fun startService() {
            val context = BaseApplication.getAppContext()
            context.startService(Intent(context, CheckOrderStatusIntentService::class.java))
        }
    }
}
