/*
 * Fetches the driver's data synchronously on the IntentService worker thread and saves it into
 * UserSession each time start() launches the service.
 */
package com.torsavio.module.basecommon.service

import android.app.IntentService
import android.content.Intent
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.LxApi
import com.venus.library.baselibrary.base.BaseApplication
import com.venus.library.log.LogUtil

/**
 * Reloads the driver's data from the backend and keeps it in the session.
 */
class GetUserInfoIntentService : IntentService("GetUserInfoIntentService") {
    @Deprecated("IntentService")
    override fun onHandleIntent(intent: Intent?) {
        try {
            val result = LxApi.instance.getDriverInfo().blockingGet()
            // A failed response, a response without data, or any thrown error logged below leaves
            // the stored user unchanged.
            result.data?.takeIf { result.isSuccess }?.let { UserSession.getInstance().saveUser(it, false) }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    companion object {
        fun start() {
            val context = BaseApplication.getAppContext()
            context.startService(Intent(context, GetUserInfoIntentService::class.java))
        }
    }
}
